/*
 * Defines the contract each printer command handler follows: execute takes the caller's JSON
 * parameters and returns a JSON result. Default helpers build results with ResultUtil, check x/y
 * coordinates before drawing, and read a result's code and msg fields.
 */
package vip.czfuture.plugins.printer;

import com.alibaba.fastjson.JSONObject;

import vip.czfuture.plugins.printer.util.ResultUtil;
import vip.czfuture.plugins.printer.util.StringUtil;

public interface CommandActuator {
    /**
     * Checks in a fixed order: null param, blank x, non-numeric x, blank y, non-numeric y. It
     * returns an error result for the first failure, so at most one message is reported, and
     * returns a success result only when all checks pass. Which strings count as numbers is
     * decided by StringUtil.isNumber.
     */
    default   JSONObject  checkCoordinate(JSONObject param){
        if(param==null){
            return ResultUtil.buildErrorResult("输入参数为空");
        }
        String x=param.getString("x");
        String y=param.getString("y");
        if(StringUtil.isBlank(x)){
            return ResultUtil.buildErrorResult("指令坐标X为空");
        }
        if(!StringUtil.isNumber(x)){
            return ResultUtil.buildErrorResult("指令坐标X需为正数");
        }
        if(StringUtil.isBlank(y)){
            return ResultUtil.buildErrorResult("指令坐标Y为空");
        }
        if(!StringUtil.isNumber(y)){
            return ResultUtil.buildErrorResult("指令坐标Y需为正数");
        }
        return ResultUtil.buildSuccessResult();
    }

    default  boolean checkBuildResultIsSuccess(JSONObject result){
        if(result==null){
            return false;
        }
        int  code=result.getIntValue("code");
        // Success means code is 1 or more. A missing code reads as 0 through fastjson's
        // getIntValue, so a result without one counts as failure.
        return code>=1;
    }

    default String  getBuildResultErrorMessage(JSONObject result){
        // The result must be non-null, because there is no null guard here.
        return result.getString("msg");
    }

    JSONObject execute(JSONObject param);
}
