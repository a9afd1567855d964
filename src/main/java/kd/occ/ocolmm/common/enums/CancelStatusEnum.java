/*
 * Maps the cancelled state to the stored code "B", read through getValue.
 */
package kd.occ.ocolmm.common.enums;

/**
 * 作废状态
 */
public enum CancelStatusEnum {
	/** 已作废 */
	CANCEL("B");

	private final String value;

	CancelStatusEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
