/*
 * Sends a block of raw print data and waits for the printer to report how the job ended. Status
 * monitoring is switched on first, then the data is sent, then the end status is read with the
 * caller's timeout. Every path that runs after monitoring is on switches it off again before
 * returning.
 */
package vip.czfuture.plugins.printer.impl;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import cpcl.PrinterHelper;

import vip.czfuture.plugins.printer.CommandActuator;
import vip.czfuture.plugins.printer.util.ResultUtil;

public class DataPackageCommandActuator implements CommandActuator {

    @Override
    public JSONObject execute(JSONObject parameter) {
        if (parameter == null) {
            return ResultUtil.buildErrorResult("输入参数为空");
        }
        String data = parameter.getString("data");
        // getIntValue gives 0 when the key is missing, and that 0 is passed on to getEndStatus as
        // is.
        int timeout = parameter.getIntValue("timeout");

        Log.d("打印", "超时:" + timeout);

        // If enabling monitoring fails, the method returns before any data is sent, so there is
        // nothing to switch off.
        try {
            //打开打印状态监听
            PrinterHelper.openEndStatic(true);
        } catch (Exception e) {
            return ResultUtil.buildErrorResult("开启打印机状态监控失败");
        }

        try {
            //发送打印数据
            int sendResult = PrinterHelper.printText(data);
            if (sendResult <= 0) {
                //关闭打印状态监听
                PrinterHelper.openEndStatic(false);
                return ResultUtil.buildErrorResult("发送打印指令失败");
            }
        } catch (Exception e) {
            // A failure while switching monitoring off is only printed, so the caller still gets
            // the send error.
            try {
                //关闭打印状态监听
                PrinterHelper.openEndStatic(false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return ResultUtil.buildErrorResult("发送打印数据错误", e);
        }

        try {
            //获取打印结果
            int printResult = PrinterHelper.getEndStatus(timeout);
            // 0：打印成功
            if (printResult == 0) {
                return ResultUtil.buildSuccessResult();
            }
            // 1：发送失败
            else if (printResult == 1) {
                return ResultUtil.buildErrorResult("发送失败：1");
            }
            // 2：打印机开盖
            else if (printResult == 2) {
                return ResultUtil.buildErrorResult("打印失败：打印机开盖");
            }
            // -1：获取打印结果失败
            else if (printResult == -1) {
                return ResultUtil.buildErrorResult("打印失败：获取打印结果失败，-1");
            }
            else {
                return ResultUtil.buildErrorResult("打印失败：未知的打印结果" + printResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ResultUtil.buildErrorResult("ERR:获取打印结果失败", e);
        } finally {
            try {
                //关闭打印状态监听
                PrinterHelper.openEndStatic(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
