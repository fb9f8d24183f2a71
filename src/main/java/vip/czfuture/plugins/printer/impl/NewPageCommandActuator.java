/*
 * Starts a new label page: it queries the printer status, then sets the print area using the
 * command's height and quantity, and returns a JSON result.
 */
package vip.czfuture.plugins.printer.impl;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import cpcl.PrinterHelper;

import vip.czfuture.plugins.printer.CommandActuator;
import vip.czfuture.plugins.printer.util.ResultUtil;

public class NewPageCommandActuator implements CommandActuator {

    final static String Tag = "NewPageCommand";

    @Override
    public JSONObject execute(JSONObject command) {
        if (command == null) {
            return ResultUtil.buildErrorResult("输入参数为空");
        }
        String height = command.getString("height");
        String qty = command.getString("qty");

        // The status query's return is discarded and a failure is only logged, so the page setup
        // below runs either way.
        try {
            PrinterHelper.getPrinterStatus();
        } catch (Exception e) {
            Log.e(Tag, "获取状态失败.", e);
        }

        JSONObject result;
        try {
            // Apart from height and qty, the other three arguments are fixed strings; success
            // again means a return above zero.
            result = PrinterHelper.printAreaSize("0", "200", "200", height, qty) > 0 ? ResultUtil.buildSuccessResult() : ResultUtil.buildErrorResult("标签高度设置失败");
        } catch (Exception e) {
            result = ResultUtil.buildErrorResult("标签高度设置失败", e);
        }
        return result;
    }
}
