// Pay channel stand-in (see README): the outside pay channel can't be had here, so this small server on
// loopback does a refund's real work on what it is sent. Start it with its port: PayChannelServer <port>
package paychannel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PayChannelServer {

    /**
     * Refuses a refund without transaction_id, or whose refund_fee is not above 0 or is above total_fee. A refund
     * whose out_refund_no was already refunded is not paid again: the earlier answer is given back.
     */
    public static HttpServer start(int port) throws IOException {
        Map<String, JSONObject> refunds = new ConcurrentHashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/refund", exchange -> {
            JSONObject request = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            long refundFee = request.getLongValue("refund_fee");
            String refundNo = String.valueOf(request.getString("out_refund_no"));
            JSONObject answer = new JSONObject();
            if (refunds.containsKey(refundNo)) {
                answer = refunds.get(refundNo);
            } else if (request.getString("transaction_id") == null || request.getString("transaction_id").isEmpty()) {
                answer.put("reason", "no transaction_id");
            } else if (refundFee <= 0 || refundFee > request.getLongValue("total_fee")) {
                answer.put("reason", "refund_fee must be above 0 and at most total_fee");
            } else {
                answer.put("refund_fee", refundFee);
                answer.put("refund_id", UUID.randomUUID().toString());
                refunds.put(refundNo, answer);
            }
            answer.put("pay_status", answer.containsKey("reason") ? "FAIL" : "SUCCESS");
            byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("pay channel listening on http://127.0.0.1:" + server.getAddress().getPort() + "/refund");
    }
}
