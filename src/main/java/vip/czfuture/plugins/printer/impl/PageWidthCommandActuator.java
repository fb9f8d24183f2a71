/*
 * Sets the page width on the printer helper from the command's width field and wraps the outcome
 * in a JSON result.
 */
package vip.czfuture.plugins.printer.impl;

import com.alibaba.fastjson.JSONObject;

import cpcl.PrinterHelper;

import vip.czfuture.plugins.printer.CommandActuator;
import vip.czfuture.plugins.printer.util.ResultUtil;

public class PageWidthCommandActuator implements CommandActuator {

    @Override
    public JSONObject execute(JSONObject command) {
        if (command == null) {
            return ResultUtil.buildErrorResult("输入参数为空");
        }
        String width = command.getString("width");

        JSONObject result;
        try {
            // The width is passed as a string; a return of zero or less, or an exception, gives
            // the same error message.
            result = PrinterHelper.PageWidth(width) > 0 ? ResultUtil.buildSuccessResult() : ResultUtil.buildErrorResult("设置页宽失败");
        } catch (Exception e) {
            result = ResultUtil.buildErrorResult("设置页宽失败", e);
        }
        return result;
    }
}
