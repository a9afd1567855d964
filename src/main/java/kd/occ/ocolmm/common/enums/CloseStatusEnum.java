/*
 * Maps open and closed bills to the stored codes "A" and "B".
 */
package kd.occ.ocolmm.common.enums;

/**
 * 关闭状态
 */
public enum CloseStatusEnum {
	/** 未关闭 */
	UNCLOSE("A"),
	/** 已关闭 */
	CLOSE("B");

	private final String value;

	CloseStatusEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
