package kd.occ.ocbase.common.pay.config;

/**
 * 支付渠道返回的交易状态
 */
public enum TradeStatus {
	/** 成功 */
	SUCCESS
}
