/*
 * Null-safe text checks: blank means null or only whitespace after trimming, and a number is
 * non-blank text that parses as a long without trimming.
 */
package vip.czfuture.plugins.printer.util;

public class StringUtil {
	public static boolean isBlank(String val) {
		return val == null || val.trim().length() < 1;
	}
	
	public static boolean isNotBlank(String val) {
		return !isBlank(val);
	}
	
	public static boolean isNumber(String val) {
		if (isNotBlank(val)) {
			try {
				Long.parseLong(val);
			}catch (NumberFormatException ex) {
				return false;
			}
			return true;
		}
		return false;
	}
}
