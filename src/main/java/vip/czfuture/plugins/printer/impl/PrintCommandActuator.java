/*
 * Calls the helper's Print with no arguments and reports success or failure as JSON; the parameter
 * is never read, so null input is accepted.
 */
package vip.czfuture.plugins.printer.impl;

import com.alibaba.fastjson.JSONObject;

import cpcl.PrinterHelper;

import vip.czfuture.plugins.printer.CommandActuator;
import vip.czfuture.plugins.printer.util.ResultUtil;

public class PrintCommandActuator implements CommandActuator {

    @Override
    public JSONObject execute(JSONObject parameter) {
        JSONObject result;
        try {
            result = PrinterHelper.Print() > 0 ? ResultUtil.buildSuccessResult() : ResultUtil.buildErrorResult("发送打印失败");
        } catch (Exception e) {
            result = ResultUtil.buildErrorResult("发送打印失败", e);
        }

        return result;
    }
}
