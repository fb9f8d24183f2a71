/*
 * Reads two corner points and a line width from a JSON command, asks the printer helper to draw a
 * box with them, and reports success or failure as a JSON result.
 */
package vip.czfuture.plugins.printer.impl;

import com.alibaba.fastjson.JSONObject;

import cpcl.PrinterHelper;

import vip.czfuture.plugins.printer.CommandActuator;
import vip.czfuture.plugins.printer.util.ResultUtil;

public class BoxCommandActuator implements CommandActuator {

    @Override
    public JSONObject execute(JSONObject command) {
        if (command == null) {
            return ResultUtil.buildErrorResult("输入参数为空");
        }
        String x0 = command.getString("x0");
        String y0 = command.getString("y0");
        String x1 = command.getString("x1");
        String y1 = command.getString("y1");
        String width = command.getString("width");

        JSONObject result;
        try {
            // Any return above zero counts as success; zero, a negative value or a thrown
            // exception all give the same error message.
            result = PrinterHelper.Box(x0, y0, x1, y1, width) > 0 ? ResultUtil.buildSuccessResult() : ResultUtil.buildErrorResult("画矩形失败");
        } catch (Exception e) {
            result = ResultUtil.buildErrorResult("画矩形失败", e);
        }
        return result;
    }
}
