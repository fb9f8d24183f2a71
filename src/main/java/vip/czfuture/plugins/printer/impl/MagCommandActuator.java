/*
 * Sets the helper's magnification from a JSON command's width and height factors and reports
 * whether the call succeeded.
 */
package vip.czfuture.plugins.printer.impl;

import com.alibaba.fastjson.JSONObject;

import cpcl.PrinterHelper;

import vip.czfuture.plugins.printer.CommandActuator;
import vip.czfuture.plugins.printer.util.ResultUtil;

public class MagCommandActuator implements CommandActuator {

    @Override
    public JSONObject execute(JSONObject command) {
        if (command == null) {
            return ResultUtil.buildErrorResult("输入参数为空");
        }
        String width = command.getString("width");
        String height = command.getString("height");

        JSONObject result;
        try {
            // Both factors are passed as strings; a missing one reaches SetMag as null, and a
            // return of zero or less counts as failure.
            result = PrinterHelper.SetMag(width, height) > 0 ? ResultUtil.buildSuccessResult() : ResultUtil.buildErrorResult("放大失败");
        } catch (Exception e) {
            result = ResultUtil.buildErrorResult("放大失败", e);
        }
        return result;
    }
}
