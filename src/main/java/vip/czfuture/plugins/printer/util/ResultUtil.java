/*
 * Builds fastjson response objects with a numeric "code", a "msg" text and an optional "result".
 * The boolean overloads turn success into code 1 and failure into -1, and the error overload that
 * takes an exception also stores it under "err".
 */
package vip.czfuture.plugins.printer.util;

import com.alibaba.fastjson.JSONObject;

public class ResultUtil {
	public static JSONObject buildResult(boolean success, String message, Object result) {
		return buildResult(success ? 1 : -1, message, result);
	}

	public static JSONObject buildResult(int code, String message, Object result) {
		JSONObject json = new JSONObject();
		json.put("code", code);
		json.put("msg", message);
		// A null result leaves the "result" key out entirely rather than storing null.
		if (result != null) {
			json.put("result",result);
		}
		
		return json;
	}

	public static JSONObject buildSuccessResult(Object result) {
		return buildResult(true, "执行成功", result);
	}
	
	public static JSONObject buildSuccessResult() {
		return buildResult(true, "执行成功", null);
	}
	
	public static JSONObject buildErrorResult(String message) {
		return buildResult(false, message, null);
	}
	
	public static JSONObject buildErrorResult(String message, Exception ex) {
		JSONObject json = buildResult(false, message, null);
		json.put("err", ex);
		return json;
	}
}
