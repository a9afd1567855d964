/*
 * Tests OrderRefundTask against a local HTTP pay channel from PayChannelServer, which is started
 * before each test and stopped after it. Each test builds its store from JSON fragments. refund
 * gives a refund bill and its after-sales bill, order gives the order, and receipt gives the
 * received receipt together with pay config 40, whose refundurl points at the channel. The run
 * helper merges these fragments per entity and runs the task through Example.run. The checks then
 * load the records back: a paid refund changes the refund bill, order and after-sales statuses and
 * adds a receipt for the refund. A refund that is refused or cannot be sent changes none of them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocolmm.opplugin.order.OrderRefundTask;
import paychannel.PayChannelServer;

public class OrderRefundTaskTest {

    /**
     * Static, because the static fragment builders read its port; a new server replaces it before
     * every test.
     */
    private static HttpServer payChannel;

    @Before
    public void startPayChannel() throws Exception {
        // Port 0 lets the system choose a free port, and receipt reads the real port back through
        // getAddress.
        payChannel = PayChannelServer.start(0);
    }

    @After
    public void stopPayChannel() {
        payChannel.stop(0);
    }

    /** Refund bill n of order 10 + n and after-sales bill 20 + n, whose refund entry is 12.34 paid by pay type 3. */
    private static String refund(int n, int collectionType) {
        // The order and after-sales ids are made by putting 1 or 2 in front of n. n = 1 gives 11
        // and 21, but n = 10 would give 110, so n must be a single digit. A collection type other
        // than the receipt's pay type 3 leaves no entry for that pay type.
        return """
                "ocolmm_refundbill": [{"id": %1$d, "billstatus": "C", "refundstatus": 1, "orderid": {"id": 1%1$d}, "aftersalesid": {"id": 2%1$d}}],
                "ocolmm_aftersales": [{"id": 2%1$d, "billstatus": "C",
                    "ocolmm_asrefundentry": [{"collectiontype": {"id": %2$d}, "realrefundamount": 12.34}]}]
                """.formatted(n, collectionType);
    }

    private static String order(int n) {
        // Every order is in status 4 with apamount 12.34, equal to the refund, and all orders
        // share the billno SO.
        return """
                "ocolmm_orders": [{"id": 1%d, "billno": "SO", "orderstatus": 4, "memberid": {"id": 5}, "billsettlecurrid": {"id": 1}, "apamount": 12.34}]
                """.formatted(n);
    }

    /** A received receipt of order 10 + n, paid by pay type 3 under the given pay config. */
    private static String receipt(int n, int payConfig) {
        // Always stores config 40, so a payConfig of 41 points the receipt at a config that does
        // not exist. Two calls in one run store config 40 twice, because run appends records and
        // does not merge them by id.
        return """
                "ocolmm_receipts": [{"id": %1$d, "orderid": {"id": 1%1$d}, "isreceipt": true, "paytypeid": {"id": 3}, "payconfigid": {"id": %2$d}, "outtradeno": "T-%1$d"}],
                "ocbase_payconfig": [{"id": 40, "paytypeid": {"id": 3}, "refundurl": "http://127.0.0.1:%3$d/refund"}]
                """.formatted(n, payConfig, payChannel.getAddress().getPort());
    }

    /** Stores the records of all parts, those of one entity together, and runs the task. */
    private static void run(String... parts) throws Exception {
        // Each fragment is wrapped in braces so it parses as one object. The records of an entity
        // that appears in several fragments are appended in argument order, so refund bills 1 and
        // 2 end up in one array.
        JSONObject store = new JSONObject();
        for (String part : parts) {
            JSON.parseObject("{" + part + "}").forEach((entity, records) ->
                    ((JSONArray) store.computeIfAbsent(entity, k -> new JSONArray())).addAll((JSONArray) records));
        }
        // There are no bills, so Example.run takes the task path with user 100.
        Example.run(new JSONObject(Map.of("userid", "100", "store", store)),
                "kd.occ.ocolmm.opplugin.order.OrderRefundTask", null, null);
    }

    private static DynamicObject stored(String entity, long id) {
        // Gives null when no record has the id, so a chained getString fails with
        // NullPointerException, not an assertion error.
        return BusinessDataServiceHelper.loadSingle(id, entity);
    }

    @Test
    public void auditedRefundIsPaidOutAndWrittenBack() throws Exception {
        run(refund(1, 3), order(1), receipt(1, 40));

        DynamicObject refundBill = stored("ocolmm_refundbill", 1);
        assertEquals("3", refundBill.getString("refundstatus"));
        // Receipt 1 is already stored, and the test expects the task's new receipt under id 2,
        // with the refund amount, isreceipt false and the refund bill's outtradeno.
        DynamicObject receipt = stored("ocolmm_receipts", 2);
        assertEquals(new BigDecimal("12.34"), receipt.get("payamount"));
        assertEquals("0", receipt.getString("isreceipt"));
        assertEquals(refundBill.getString("outtradeno"), receipt.getString("outtradeno"));
        assertEquals("8", stored("ocolmm_orders", 11).getString("orderstatus"));
        assertEquals("G", stored("ocolmm_aftersales", 21).getString("billstatus"));
    }

    @Test
    public void billsOfOneRunGetTheirOwnRefundsAndABillRetriedAfterItsWriteBackIsLostIsNotPaidAgain() throws Exception {
        // Two refunds in one run must get different outtradeno values and different receipt bill
        // numbers.
        run(refund(1, 3), order(1), receipt(1, 40), refund(2, 3), order(2), receipt(2, 40));
        DynamicObject first = stored("ocolmm_refundbill", 1);
        assertNotEquals(first.getString("outtradeno"), stored("ocolmm_refundbill", 2).getString("outtradeno"));
        assertNotEquals(stored("ocolmm_receipts", 3).getString("billNo"), stored("ocolmm_receipts", 4).getString("billNo"));
        // the refund bill's write-back is lost, and the next run comes a second later
        first.set("refundstatus", 1);
        SaveServiceHelper.saveOperate("ocolmm_refundbill", new DynamicObject[] { first });
        // The retry runs at least a second after the first run, yet the bill must keep its first
        // outtradeno, so it is not paid out again under a new number.
        Thread.sleep(1000);
        // Calls the task directly, not through Example.run, so the store keeps the first run's
        // records and statuses.
        new OrderRefundTask().execute(RequestContext.get(), new HashMap<>());
        assertEquals(first.getString("outtradeno"), stored("ocolmm_refundbill", 1).getString("outtradeno"));
    }

    @Test
    public void withoutReceiptOrPayConfigOrWhenRefusedNothingIsWrittenBackAndAMissingOrderEndsTheBill() throws Exception {
        // no received receipt
        run(refund(1, 3), order(1));
        // The bill keeps status 1, unlike a missing order, which moves it to 2.
        assertEquals("1", stored("ocolmm_refundbill", 1).getString("refundstatus"));
        // missing order
        run(refund(1, 3), receipt(1, 40));
        // Each run starts over from its own fragments, so this case sees none of the previous
        // case's records.
        assertEquals("2", stored("ocolmm_refundbill", 1).getString("refundstatus"));
        // no pay config
        run(refund(1, 3), order(1), receipt(1, 41));
        // No pay config 41 is stored, so the config lookup finds nothing.
        assertNothingWrittenBack();
        // no refund entry of the receipt's pay type: the channel refuses a refund of 0
        run(refund(1, 9), order(1), receipt(1, 40));
        assertNothingWrittenBack();
    }

    private static void assertNothingWrittenBack() {
        // Everything must stay as the fragments made it: refund status 1, only receipt 1, order
        // status 4 and after-sales status C; counting the receipts shows that no refund receipt
        // was added.
        assertEquals("1", stored("ocolmm_refundbill", 1).getString("refundstatus"));
        assertEquals(1, BusinessDataServiceHelper.load("ocolmm_receipts", "id", new QFilter[0]).length);
        assertEquals("4", stored("ocolmm_orders", 11).getString("orderstatus"));
        assertEquals("C", stored("ocolmm_aftersales", 21).getString("billstatus"));
    }
}
