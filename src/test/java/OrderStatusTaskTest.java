/*
 * Runs OrderStatusTask through Example.run over four malls and a list of olmm_orders, then reads
 * back each order's orderstatus. Malls 3 and 4 are enabled with auto-cancel and a span of 30. Mall
 * 1 is disabled, and mall 2 has auto-cancel off. The tests expect unpaid orders (status 1) of
 * malls 3 and 4 that were created long ago to become 8. Every other order must keep its status.
 */
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OrderStatusTaskTest {

    /**
     * Malls 3 and 4 share the same settings, so the first test shows that every qualifying mall is
     * handled, not only the first one found.
     */
    private static final String MALLS = """
            "olmm_mallinfo": [{"id": 1, "enable": 0, "autocancle": true, "cancletimespan": 30},
                              {"id": 2, "enable": 1, "autocancle": false, "cancletimespan": 30},
                              {"id": 3, "enable": 1, "autocancle": true, "cancletimespan": 30},
                              {"id": 4, "enable": 1, "autocancle": true, "cancletimespan": 30}]
            """;

    private static String orderStatus(long id) {
        return BusinessDataServiceHelper.loadSingle(id, "olmm_orders").getString("orderstatus");
    }

    private static void run(String orders) throws Exception {
        // The orders string must be JSON objects separated by commas, because it is pasted into an
        // array beside MALLS.
        Example.run(JSON.parseObject("{\"store\": {" + MALLS + ", \"olmm_orders\": [" + orders + "]}}"),
                "kd.occ.ocolmm.opplugin.order.OrderStatusTask", null, null);
    }

    @Test
    public void overdueUnpaidOrdersOfEachEnabledAutoCancelMallAreCancelledAndABadCreatetimeIsSkipped() throws Exception {
        // Order 1 differs from order 2 only in its createtime, which has a date but no time of
        // day.
        run("""
                {"id": 1, "mallid": {"id": 3}, "orderstatus": 1, "createtime": "2026-01-01"},
                {"id": 2, "mallid": {"id": 3}, "orderstatus": 1, "createtime": "2026-01-01 10:00:00"},
                {"id": 3, "mallid": {"id": 4}, "orderstatus": 1, "createtime": "2026-01-01 10:00:00"}
                """);
        assertEquals("1", orderStatus(1));
        assertEquals("8", orderStatus(2));
        assertEquals("8", orderStatus(3));
    }

    @Test
    public void ordersNotYetOverdueNotUnpaidOrOfAnotherMallAreKept() throws Exception {
        // Created now, order 1 is well inside the span of 30, so it must stay unpaid.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        run("""
                {"id": 1, "mallid": {"id": 3}, "orderstatus": 1, "createtime": "%s"},
                {"id": 2, "mallid": {"id": 3}, "orderstatus": 2, "createtime": "2026-01-01 10:00:00"},
                {"id": 3, "mallid": {"id": 1}, "orderstatus": 1, "createtime": "2026-01-01 10:00:00"},
                {"id": 4, "mallid": {"id": 2}, "orderstatus": 1, "createtime": "2026-01-01 10:00:00"}
                """.formatted(now));
        assertEquals("1", orderStatus(1));
        assertEquals("2", orderStatus(2));
        assertEquals("1", orderStatus(3));
        assertEquals("1", orderStatus(4));
    }
}
