/*
 * Prints a text field. The command is first checked by checkCoordinate, and only when that result
 * counts as successful are font, size, position and data read and handed to the helper's Text call
 * in TEXT mode.
 */
package vip.czfuture.plugins.printer.impl;

import com.alibaba.fastjson.JSONObject;

import cpcl.PrinterHelper;

import vip.czfuture.plugins.printer.CommandActuator;
import vip.czfuture.plugins.printer.util.ResultUtil;

public class TextCommandActuator implements CommandActuator {

    @Override
    public JSONObject execute(JSONObject command) {
        JSONObject checkResult = checkCoordinate(command);
        // When the check fails, its own result object is returned to the caller unchanged.
        if (!checkBuildResultIsSuccess(checkResult)) {
            return checkResult;
        }

        String font = command.getString("font");
        String size = command.getString("size");
        String x = command.getString("x");
        String y = command.getString("y");
        String data = command.getString("data");

        JSONObject result;
        try {
            result = PrinterHelper.Text(PrinterHelper.TEXT, font, size, x, y, data) > 0 ? ResultUtil.buildSuccessResult() : ResultUtil.buildErrorResult("文本指令失败");
        } catch (Exception e) {
            result = ResultUtil.buildErrorResult("文本指令失败", e);
        }
        return result;
    }
}
