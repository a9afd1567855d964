/*
 * Runs each status-checking plug-in of kd.occ.ocolmm.opplugin.tpl on four bills, one for each
 * state, over an empty store. It then compares the list of bills that were saved for each
 * operation key. A bill refused by a validator is not saved and adds one message, so passed also
 * checks that refused bills and messages match in number. The expected lists show, for example,
 * that VerifyOrdersStatusOp lets only the saved bill be cancelled and lets every bill through on
 * save.
 */
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class StatusValidatorsTest {

    /** Saved and open, audited and open, audited and closed, cancelled. */
    private static final String BILLS = """
            [{"billno": "saved", "billstatus": "A", "closestatus": "A", "cancelstatus": "A"},
             {"billno": "audited", "billstatus": "C", "closestatus": "A", "cancelstatus": "A"},
             {"billno": "closed", "billstatus": "C", "closestatus": "B", "cancelstatus": "A"},
             {"billno": "cancelled", "billstatus": "A", "closestatus": "A", "cancelstatus": "B"}]
            """;

    /** Runs the operation on the four bills and gives back those that went on to be saved. */
    private static String passed(String plugIn, String entity, String operationKey) throws Exception {
        // The store is empty, so every bill that load finds afterwards was saved by this
        // operation.
        List<String> messages = Example.run(JSON.parseObject("{\"store\": {}, \"bills\": {\"" + entity + "\": " + BILLS + "}}"),
                "kd.occ.ocolmm.opplugin.tpl." + plugIn, entity, operationKey);
        List<String> saved = new ArrayList<>();
        // The expected strings rely on load giving the bills back in BILLS order.
        for (DynamicObject bill : BusinessDataServiceHelper.load(entity, "billno", new QFilter[0])) {
            saved.add(bill.getString("billno"));
        }
        // There must be exactly one message per refused bill: with 3 of 4 saved, 1 message is
        // expected, and a bill given two messages would fail here.
        assertEquals(4 - saved.size(), messages.size());
        return String.join(",", saved);
    }

    @Test
    public void afterSalesBillsAreRefusedWhereTheirStatusForbidsTheOperation() throws Exception {
        assertEquals("saved,audited,cancelled", passed("VerifyBizStatusOp", "ocolmm_aftersales", "unaudit"));
        assertEquals("audited", passed("VerifyBizStatusOp", "ocolmm_aftersales", "bizclose"));
        assertEquals("closed", passed("VerifyBizStatusOp", "ocolmm_aftersales", "bizunclose"));
        // For after-sales bills, delete lets all four through, while for orders it refuses the
        // cancelled bill.
        assertEquals("saved,audited,closed,cancelled", passed("VerifyBizStatusOp", "ocolmm_aftersales", "delete"));
    }

    @Test
    public void ordersAreRefusedWhereTheirStatusForbidsTheOperation() throws Exception {
        assertEquals("saved,audited,closed", passed("VerifyOrdersStatusOp", "ocolmm_orders", "delete"));
        assertEquals("saved,audited,closed", passed("VerifyOrdersStatusOp", "ocolmm_orders", "submit"));
        assertEquals("saved,audited,cancelled", passed("VerifyOrdersStatusOp", "ocolmm_orders", "unaudit"));
        assertEquals("audited", passed("VerifyOrdersStatusOp", "ocolmm_orders", "bizclose"));
        assertEquals("closed", passed("VerifyOrdersStatusOp", "ocolmm_orders", "bizunclose"));
        assertEquals("saved", passed("VerifyOrdersStatusOp", "ocolmm_orders", "cancel"));
        assertEquals("saved,audited,closed,cancelled", passed("VerifyOrdersStatusOp", "ocolmm_orders", "save"));
    }
}
