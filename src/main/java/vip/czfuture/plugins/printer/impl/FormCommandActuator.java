/*
 * Issues a single form command on the printer helper and maps its return to a JSON result; the
 * incoming command is not read, so even null input reaches the helper call.
 */
package vip.czfuture.plugins.printer.impl;

import com.alibaba.fastjson.JSONObject;

import cpcl.PrinterHelper;

import vip.czfuture.plugins.printer.CommandActuator;
import vip.czfuture.plugins.printer.util.ResultUtil;

public class FormCommandActuator implements CommandActuator {

    @Override
    public JSONObject execute(JSONObject command) {
        JSONObject result;
        try {
            result = PrinterHelper.Form() > 0 ? ResultUtil.buildSuccessResult() : ResultUtil.buildErrorResult("定位失败");
        } catch (Exception e) {
            result = ResultUtil.buildErrorResult("定位失败", e);
        }
        return result;
    }
}
