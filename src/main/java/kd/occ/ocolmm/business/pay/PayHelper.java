/*
 * Looks up one pay config record and posts a refund request to the URL it holds. getPayConfig
 * filters ocbase_payconfig by both the config id and the pay type id and returns a map that holds
 * at most the refundurl entry. tradeRefund takes that map and sends the refund data, as JSON, to
 * its refundurl. A caller must check that the map is not empty before it sends a refund.
 */
package kd.occ.ocolmm.business.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 支付帮助类: reads a pay config and sends a refund to the pay channel it names.
 */
public class PayHelper {

	private static final String P_ocbase_payconfig = "ocbase_payconfig";
	/**
	 * 退款地址
	 */
	private static final String F_refundurl = "refundurl";

	/**
	 * The settings of the pay config of this pay type, or an empty map when there is none.
	 */
	public static Map<String, String> getPayConfig(Long payConfigId, Long payTypeId) {
		Map<String, String> payConfig = new HashMap<>();
		// Both conditions must match: for example, config 40 asked for with pay type 9, when it
		// belongs to pay type 3, gives an empty map.
		QFilter qf = new QFilter("id", "=", payConfigId);
		qf.and("paytypeid", "=", payTypeId);
		DynamicObject dyPayConfig = QueryServiceHelper.queryOne(P_ocbase_payconfig, F_refundurl, qf.toArray());
		if (dyPayConfig != null) {
			payConfig.put(F_refundurl, dyPayConfig.getString(F_refundurl));
		}
		return payConfig;
	}

	/**
	 * Posts the refund data as JSON to the pay channel and returns its answer: pay_status,
	 * refund_fee in cents and refund_id. A channel that can't be reached is an IOException.
	 */
	public static JSONObject tradeRefund(Long payTypeId, Map<String, String> payConfig,
			HashMap<String, String> refundData) throws IOException {
		// With an empty config map the URL is null and URI.create throws NullPointerException, so
		// getPayConfig's empty case has to be handled first.
		HttpURLConnection conn = (HttpURLConnection) URI.create(payConfig.get(F_refundurl)).toURL().openConnection();
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/json");
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(JSON.toJSONString(refundData).getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws IOException on an HTTP error status, so a channel that refuses the
		// refund gives an exception, not a JSON answer.
		try (InputStream in = conn.getInputStream()) {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
