/*
 * Turns one JSON command into a bold setting on the printer helper and wraps the outcome as a JSON
 * result.
 */
package vip.czfuture.plugins.printer.impl;

import com.alibaba.fastjson.JSONObject;

import cpcl.PrinterHelper;

import vip.czfuture.plugins.printer.CommandActuator;
import vip.czfuture.plugins.printer.util.ResultUtil;

public class BoldCommandActuator implements CommandActuator {

    @Override
    public JSONObject execute(JSONObject command) {
        if (command == null) {
            return ResultUtil.buildErrorResult("输入参数为空");
        }
        // The bold value is passed through as a string; a missing key yields null, which goes to
        // SetBold unchanged.
        String bold = command.getString("bold");
        JSONObject result;
        try {
            result = PrinterHelper.SetBold(bold) > 0 ? ResultUtil.buildSuccessResult() : ResultUtil.buildErrorResult("加粗失败");
        } catch (Exception e) {
            result = ResultUtil.buildErrorResult("加粗失败", e);
        }
        return result;
    }
}
