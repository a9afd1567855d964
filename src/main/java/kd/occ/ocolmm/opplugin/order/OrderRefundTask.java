/*
 * Scheduled task that pays out audited e-commerce refund bills still at refundstatus 1. For each
 * bill it loads the after-sales bill, the order's receipted finance flow and the order. It builds
 * a refund request in cents from the after-sales refund entry whose payment type matches the
 * flow's, and sends it through PayHelper with the flow's payment config. Only when the channel
 * reports TradeStatus.SUCCESS does it write back a new finance flow, refund bill status 3, order
 * status 8 and after-sales status G. A missing order sets the refund bill to 2, and a missing flow
 * leaves the bill for the next run.
 */
package kd.occ.ocolmm.opplugin.order;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.config.client.util.JSONUtils;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.pay.config.TradeStatus;
import kd.occ.ocolmm.business.pay.PayHelper;
import kd.occ.ocolmm.common.util.DateUtil;

public class OrderRefundTask extends AbstractTask {

	private static final String P_ocolmm_receipts = "ocolmm_receipts";
	/** 是否收款 */
	private static final String F_isreceipt = "isreceipt";
	/**
	 * 外部交易单号
	 */
	private static final String F_outtradeno = "outtradeno";
	/**
	 * 支付配置
	 */
	private static final String F_payconfigid = "payconfigid";

	/**
	 * 支付方式
	 */
	private static final String F_paytypeid = "paytypeid";
	private static final Log logger = LogFactory.getLog(OrderRefundTask.class);

	@Override
	public void execute(RequestContext ctx, Map<String, Object> params) throws KDException {

		// Progress messages go to the error level, so they are written wherever error logging is
		// on.
		if (logger.isErrorEnabled()) {
			logger.error("电商退款单自动退款任务计划开始执行！");
		}
		QFilter qf = new QFilter("refundstatus", "=", "1");// 退款状态-未退款
		QFilter qf1 = new QFilter("billstatus", "=", "C");// 单据状态为已审核
		QFilter[] qfarr = { qf, qf1 };
		if (logger.isErrorEnabled()) {
			logger.error("获取待退款的电商退款单！");
		}
		// Only bills matching both filters are loaded, with the columns from refundFields; once a
		// bill is set to 2 or 3 it no longer matches and is not refunded again.
		DynamicObject[] dycoll = BusinessDataServiceHelper.load("ocolmm_refundbill", refundFields(), qfarr);
		if (logger.isErrorEnabled()) {
			logger.error("待退款单据数量：！" + dycoll.length);
		}
		if (dycoll.length > 0) {// 存在需要退款的数据

			for (int i = 0; i < dycoll.length; i++) {
				// orderid and aftersalesid are reference fields, so get returns the referenced
				// object and its id is read from it.
				long orderId = ((DynamicObject) dycoll[i].get("orderid")).getLong("id");// 订单ID
				long refundId = dycoll[i].getLong("id");// 退款单ID
				long aftersalesId = ((DynamicObject) dycoll[i].get("aftersalesid")).getLong("id");// 售后单ID
				QFilter aftersalesQF = new QFilter("id", "=", aftersalesId);
				if (logger.isErrorEnabled()) {
					logger.error("获取待退款的售后单！");
				}
				// Loading by id brings the whole after-sales bill, including the
				// ocolmm_asrefundentry rows read below; the same object is later saved with
				// billstatus G.
				DynamicObject dyaftersales = BusinessDataServiceHelper.loadSingle(aftersalesId, "ocolmm_aftersales");
				QFilter qfReceipts = new QFilter("orderid", "=", orderId);// 查询订单下已收款的财务流水
				qfReceipts.and(F_isreceipt, "=", Boolean.TRUE);
				if (logger.isErrorEnabled()) {
					logger.error("获取待退款的财务流水！");
				}
				// Only a flow for this order with isreceipt true is loaded; its payment type,
				// config and outtradeno identify the original payment that the refund goes back
				// to.
				DynamicObject dyReceipts = BusinessDataServiceHelper.loadSingle(P_ocolmm_receipts, receiptsFields(),
						qfReceipts.toArray());
				// With no receipted flow the bill keeps refundstatus 1 and is picked up again on
				// the next run.
				if (ObjectUtils.isEmpty(dyReceipts)) {
					continue;
				}
				Long payTypeId = ((DynamicObject) dyReceipts.get(F_paytypeid)).getLong("id");// 支付方式ID
				Long payConfigId = ((DynamicObject) dyReceipts.get(F_payconfigid)).getLong("id");// 支付配置ID
				String outtradeno = dyReceipts.getString(F_outtradeno);// 入账外部交易单号
				Long realrefundamount = 0L;
				DynamicObjectCollection asrefundentryDYCOLL = dyaftersales.getDynamicObjectCollection("ocolmm_asrefundentry");
				// Each entry whose collectiontype equals the flow's payment type overwrites
				// realrefundamount, so with several matches the last one wins and with none the
				// amount stays 0. The yuan amount becomes cents: 12.34 times 100 is 1234, and
				// longValue drops any further digits, so 12.345 also gives 1234.
				for (DynamicObject entry : asrefundentryDYCOLL) {
					Long collectiontypeID = ((DynamicObject) entry.get("collectiontype")).getLong("id");// 支付方式ID

					if (payTypeId.compareTo(collectiontypeID) == 0) {
						realrefundamount = entry.getBigDecimal("realrefundamount").multiply(new BigDecimal(100))
								.longValue();
					}
				}
				HashMap<String, String> refundData = new HashMap<>();
				// The operator is the user of the current request context, parsed from its string
				// id.
				long operatorId = Long.parseLong(RequestContext.get().getUserId());
				QFilter orderQF = new QFilter("id", "=", orderId);
				if (logger.isErrorEnabled()) {
					logger.error("获取待退款的订单！");
				}
				DynamicObject dyOrders = BusinessDataServiceHelper.loadSingle("ocolmm_orders",
						"billsettlecurrid,billno,orderstatus,memberid,apamount", orderQF.toArray());
				// A missing order ends this bill before any channel call: it is set to
				// refundstatus 2 and skipped.
				if (ObjectUtils.isEmpty(dyOrders)) {
					// 订单不存在时将退款单状态置为2
					DynamicObject dyrefund = BusinessDataServiceHelper.loadSingle(refundId, "ocolmm_refundbill");
					dyrefund.set("refundstatus", 2);
					OperationResult refundResult = SaveServiceHelper.saveOperate("ocolmm_refundbill", new DynamicObject[] { dyrefund });
					if (!refundResult.isSuccess() && logger.isErrorEnabled()) {
						logger.error("电商退款单反写失败！退款单id：" + refundId);
					}
					continue;
				}
				Long fid = dyOrders.getLong("id");// 订单ID
				String billno = dyOrders.getString("billno");// 订单号
				Long memberId = ((DynamicObject) dyOrders.get("memberid")).getLong("id");// 会员ID
				Long billsettlecurrId = ((DynamicObject) dyOrders.get("billsettlecurrid")).getLong("id");// 结算币别ID
				Long apamount = dyOrders.getBigDecimal("apamount").multiply(new BigDecimal(100)).longValue();
				String operaTime = DateUtil.getFormatterNewDate("yyyyMMddHHmmss");// 操作时间
				// The billNo key carries the order's id, not its billno.
				refundData.put("billNo", String.valueOf(orderId));// 原订单号
				refundData.put("operatorId", String.valueOf(operatorId));// 操作员
				refundData.put("operaTime", operaTime);// 操作时间
				// total_fee and refund_fee carry the same cent amount, the matched after-sales
				// refund entry's amount.
				refundData.put("total_fee", String.valueOf(realrefundamount));// 总金额
				refundData.put("refund_fee", String.valueOf(realrefundamount));// 退款金额
				refundData.put("transaction_id", outtradeno);// 外部交易号
				// The refund bill's id is both the merchant refund number and the new receipt's billNo,
				// which links the two. It stays the same on every run, so the channel takes a retried
				// refund as the one already paid.
				refundData.put("out_refund_no", String.valueOf(refundId));// 商户退款单号

				// 系统退款日志
				if (logger.isErrorEnabled()) {
					logger.error("开始退款！");
				}
				logger.error(String.format("退款请求参数:payConfigId:%s,payModeId:%s,refundData:%s", payConfigId, payTypeId,
						refundData.toString()));

				JSONObject retRefundData = new JSONObject();
				// An empty map means no config was found for this config and payment type; the
				// channel is then not called and pay_status is set to an empty string so the
				// success check below fails.
				Map<String, String> payConfig = PayHelper.getPayConfig(payConfigId, payTypeId);
				logger.error("payConfig:" + payConfig);

				if (payConfig.size() > 0) {
					// On IOException only the message is logged; retRefundData stays empty,
					// nothing is written back and the bill keeps refundstatus 1 for the next run.
					try {
						retRefundData = PayHelper.tradeRefund(payTypeId, payConfig, refundData);
						logger.error("退款结果:" + JSONUtils.toString(retRefundData));
						logger.info("退款结果:" + JSONUtils.toString(retRefundData));
					} catch (IOException e) {
						logger.error("退款报错" + e.getMessage());
					}
				} else {
					logger.error("payConfig数据不存在");
					retRefundData.put("pay_status", "");
				}

				/*** 开始反写数据 ***/
				logger.info("开始反写数据");
				logger.error("开始反写数据");
				// The constant is on the left of equals, so a missing pay_status just fails the
				// check.
				if (TradeStatus.SUCCESS.toString().equals(retRefundData.getString("pay_status"))) {
					// 退款成功才进行如下操作
					Date newdate = new Date();
					MainEntityType entityType = EntityMetadataCache.getDataEntityType(P_ocolmm_receipts);
					// The new finance flow is built from entity metadata; isreceipt 0 keeps it out
					// of the receipted-flow query above, and outtradeno holds the channel's
					// refund_id.
					DynamicObject receipts = new DynamicObject(entityType);
					receipts.set("billNo", String.valueOf(refundId));
					receipts.set("billStatus", "C");
					receipts.set("memberid", memberId);
					receipts.set("currency", billsettlecurrId);
					// refund_fee comes back in cents. Dividing by 100 at scale 2, rounding half up,
					// turns 1234 into 12.34.
					receipts.set("payamount", retRefundData.getBigDecimal("refund_fee").divide(new BigDecimal(100), 2, RoundingMode.HALF_UP));
					receipts.set("paydatetime", newdate);
					receipts.set("paytypeid", payTypeId);

					receipts.set("isreceipt", 0);
					receipts.set("outtradeno", retRefundData.getString("refund_id"));
					receipts.set("orderno", billno);
					receipts.set("orderid", fid);
					receipts.set("payconfigid", payConfigId);

					if (logger.isErrorEnabled()) {
						logger.error("创建财务流水！");
					}
					// The four saves that follow are separate: a failed save is only logged, and
					// the later saves still run.
					OperationResult result = SaveServiceHelper.saveOperate(P_ocolmm_receipts, new DynamicObject[] { receipts },
														OperateOption.create());
					if (!result.isSuccess() && logger.isErrorEnabled()) {
                        logger.error("财务流水创建失败！");
                    }

					// 退款成功后更新对应的退款单
					DynamicObject dyrefund = BusinessDataServiceHelper.loadSingle(refundId,"ocolmm_refundbill");
					dyrefund.set("refundstatus", 3);// 退款单状态-已退款
					dyrefund.set("outtradeno", retRefundData.getString("refund_id"));// 退款交易编号
					dyrefund.set("paytypeid", payTypeId);// 退款方式
					OperationResult refundResult = SaveServiceHelper.saveOperate("ocolmm_refundbill", new DynamicObject[] { dyrefund });
					
					if (!refundResult.isSuccess() && logger.isErrorEnabled()) {
                        logger.error("电商退款单反写失败！退款单id：" + refundId);
                    }
					// 更新订单状态
					dyOrders.set("orderstatus", 8);
					OperationResult ordersResult = SaveServiceHelper.saveOperate("ocolmm_orders", new DynamicObject[] { dyOrders });
					
					if (!ordersResult.isSuccess() && logger.isErrorEnabled()) {
                        logger.error("订单反写失败！订单id：" + orderId);
                    }
					dyaftersales.set("billstatus", "G");
					OperationResult aftersalesResult = SaveServiceHelper.saveOperate("ocolmm_aftersales",
							new DynamicObject[] { dyaftersales });
					if (!aftersalesResult.isSuccess() && logger.isErrorEnabled()) {
                        logger.error("售后单反写失败！售后单id：" + aftersalesId);
                    }
				}

			}
		}
	}

	/**
	 * Columns read from the receipted finance flow to build and route the refund request.
	 */
	private String receiptsFields() {

		return String.join(",", F_paytypeid, F_payconfigid, F_outtradeno);

	}

	/**
	 * Columns loaded for each pending refund bill; orderid and aftersalesid lead to the order and
	 * after-sales bill.
	 */
	private String refundFields() {

		return String.join(",", "orderid", "refundstatus", "outtradeno", "paydatetime", "paytypeid", "aftersalesid");

	}

	private String aftersalesFields() {

		return String.join(",", "billstatus");

	}
}
