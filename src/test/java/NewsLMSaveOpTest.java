/*
 * Runs the NewsLMSaveOp save plug-in on two ocolmm_newslm bills: one has the stored id 1 and the
 * other has no id. It then checks what was stored. The stored bill must come out with status C and
 * keep its stored isleaf of false. The new bill, found under id 2, must also get status C but keep
 * its own isleaf of true.
 */
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class NewsLMSaveOpTest {

    @Test
    public void savedColumnsGetStatusCAndTheStoredIsleafWhileANewColumnKeepsItsOwn() throws Exception {
        Example.run(JSON.parseObject("""
                {"store": {"ocolmm_newslm": [{"id": 1, "isleaf": false, "status": "A"}]},
                 "bills": {"ocolmm_newslm": [{"id": 1, "isleaf": true, "status": "A"}, {"isleaf": true, "status": "A"}]}}
                """), "kd.occ.ocolmm.opplugin.mall.NewsLMSaveOp", "ocolmm_newslm", "save");

        DynamicObject stored = BusinessDataServiceHelper.loadSingle(1, "ocolmm_newslm");
        assertEquals("C", stored.getString("status"));
        assertEquals(false, stored.get("isleaf"));
        DynamicObject added = BusinessDataServiceHelper.loadSingle(2, "ocolmm_newslm");
        assertEquals("C", added.getString("status"));
        assertEquals(true, added.get("isleaf"));
    }
}
