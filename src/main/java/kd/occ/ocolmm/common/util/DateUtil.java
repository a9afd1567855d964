/*
 * Formats the current time with the given SimpleDateFormat pattern, using a new formatter on each
 * call.
 */
package kd.occ.ocolmm.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * 按格式返回当前时间，如 yyyyMMddHHmmss
	 */
	public static String getFormatterNewDate(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
