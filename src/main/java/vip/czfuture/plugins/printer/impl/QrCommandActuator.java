package vip.czfuture.plugins.printer.impl;

import com.alibaba.fastjson.JSONObject;

import cpcl.PrinterHelper;

import vip.czfuture.plugins.printer.CommandActuator;
import vip.czfuture.plugins.printer.util.ResultUtil;

public class QrCommandActuator implements CommandActuator {

    @Override
    public JSONObject execute(JSONObject command) {
        if (command == null) {
            return ResultUtil.buildErrorResult("输入参数为空");
        }
        String qrCommand = command.getString("command");
        String x = command.getString("x");
        String y = command.getString("y");
        String m = command.getString("m");
        String u = command.getString("u");
        String data = command.getString("data");

        JSONObject result;
        try {
            // All six fields pass through as strings, including the command field read as
            // qrCommand. A return above zero is success; otherwise, or on a throw, an error.
            result = PrinterHelper.PrintQR(qrCommand, x, y, m, u, data) > 0 ? ResultUtil.buildSuccessResult() : ResultUtil.buildErrorResult("画矩形失败");
        } catch (Exception e) {
            result = ResultUtil.buildErrorResult("画矩形失败", e);
        }
        return result;
    }
}
