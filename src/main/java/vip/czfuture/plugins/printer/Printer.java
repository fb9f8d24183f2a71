/*
 * Exposes Bluetooth printer operations to uni-app JavaScript. bondedDevices lists paired
 * imaging-class devices, ready opens a Bluetooth port through PrinterHelper and reports printer
 * details, command dispatches a named Command to its actuator, and close shuts the port. Every
 * method except close answers through the callback with a ResultUtil JSON object, and close
 * returns its result directly. On Android S and later, bondedDevices and ready first require
 * BLUETOOTH_CONNECT and BLUETOOTH_SCAN; if either is missing they request permissions and tell the
 * caller to retry. The connection is opened and closed only through static PrinterHelper calls,
 * and this class keeps no connection state.
 */
package vip.czfuture.plugins.printer;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;

import cpcl.PrinterHelper;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import vip.czfuture.plugins.printer.util.ResultUtil;

// UniModule:插件基本上都需要继承UniModule
public class Printer extends UniModule {
    String TAG="printer";

    @UniJSMethod(uiThread = false)
    public void bondedDevices(UniJSCallback callback){
        Log.d(TAG,"=======SDK版本："+Build.VERSION.SDK_INT);
        BluetoothAdapter adapter;
        // Only the S-and-later branch checks permissions and whether the adapter is enabled. Older
        // versions take the default adapter and go straight to listing bonded devices.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
            BluetoothManager bluetoothManager = (BluetoothManager) mUniSDKInstance.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
            adapter=bluetoothManager.getAdapter();
            // The error reaches the callback before the permission request, so JavaScript gets the
            // retry message even when requestPermission throws, and that exception is only logged.
            if(!checkPermission()){
                Log.d(TAG,"无权限");
                callback.invoke(ResultUtil.buildErrorResult("请授予蓝牙访问权限后重试"));
                try{
                    requestPermission();
                }catch (Exception exception){
                    Log.e(TAG,"请求权限失败");
                }
                return;
            }
            Log.d(TAG,"适配器状态:"+adapter.isEnabled());
            // When Bluetooth is off, this opens the system enable prompt and returns an error at
            // once without waiting for the user. The caller must call again after enabling.
            if(!adapter.isEnabled()){
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                mUniSDKInstance.getContext().startActivity(enableBtIntent);
                callback.invoke(ResultUtil.buildErrorResult("请开启蓝牙后重试"));
                return;
            }
        }else{
            adapter=BluetoothAdapter.getDefaultAdapter();
        }
        Set<BluetoothDevice> bondedDevices=adapter.getBondedDevices();
        Log.d(TAG,"已绑定的蓝牙数:"+(bondedDevices==null?0:bondedDevices.size()));
        //已绑定的设备
        List  deviceList=new ArrayList();
        if(bondedDevices!=null){
            for (BluetoothDevice d : bondedDevices) {
                if(d==null){
                    continue;
                }
                Log.d(TAG,"绑定设备："+d.getAddress()+","+d.getName());
                // Only devices whose major class is IMAGING are kept. A paired device of any other
                // major class, such as audio, is logged and left out.
                if(d.getBluetoothClass().getMajorDeviceClass()==BluetoothClass.Device.Major.IMAGING) {
                    JSONObject deviceJSON = new JSONObject();
                    deviceJSON.put("deviceId", d.getAddress());
                    deviceJSON.put("name", d.getName());
                    deviceList.add(deviceJSON);
                } else {
                    Log.d(TAG,"绑定设备："+d.getAddress()+","+d.getName()+"，不是打印机设备");
                }
            }
        }
        // An empty list is reported as an error rather than as an empty success.
        if(deviceList.size()>0){
            callback.invoke(ResultUtil.buildSuccessResult(deviceList));
        }else{
            callback.invoke(ResultUtil.buildErrorResult("未找到合法的打印机、请先进行蓝牙配对"));
        }
    }

    /**
     * Both permissions must be granted; if either is missing, this returns false.
     */
    private boolean checkPermission(){
        if (ActivityCompat.checkSelfPermission(mUniSDKInstance.getContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (ActivityCompat.checkSelfPermission(mUniSDKInstance.getContext(), Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    private void requestPermission(){
        // Nothing is requested when the context is not an Activity. The grant result is not
        // awaited here, so callers tell the user to retry instead.
        if(mUniSDKInstance.getContext() instanceof Activity){
            String[] permissions = {
                    android.Manifest.permission.BLUETOOTH,
                    android.Manifest.permission.BLUETOOTH_ADMIN,
                    android.Manifest.permission.BLUETOOTH_CONNECT,
                    android.Manifest.permission.BLUETOOTH_SCAN
            };
            try{
                ActivityCompat.requestPermissions((Activity) mUniSDKInstance.getContext(),permissions,1000);
            }catch (Exception e) { // 捕获所有异常
                Log.e(TAG,"请求权限失败",e);
                // Rethrown unchecked so callers can react: bondedDevices catches it as Exception
                // and ready catches it as RuntimeException.
                throw new RuntimeException(e);
            }
        }

    }

    @UniJSMethod(uiThread = false)
    public void ready(JSONObject options, UniJSCallback callback){
       // With null options, device is null and is passed to portOpenBT as is.
       String  device= options==null?null:options.getString("device");
        Log.d(TAG,"蓝牙连接"+device);
       if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
           try{
               if(!checkPermission()){
                   Log.d(TAG,"无权限");
                   // Unlike bondedDevices, the request is made before the callback. If it throws,
                   // the catch below sends "请求权限失败" instead of the retry message.
                   requestPermission();
                   callback.invoke(ResultUtil.buildErrorResult("请授予蓝牙访问权限后重试"));
                   return;
               }

           }catch (RuntimeException e){
               callback.invoke(ResultUtil.buildErrorResult("请求权限失败"));
               return;
           }
       }
       int result=-9;
        try{
            result = PrinterHelper.portOpenBT(mUniSDKInstance.getContext(),device);
            Log.d(TAG,"蓝牙连接结果:"+result);
        }catch (Exception e){
            Log.e(TAG,"打开蓝牙失败",e);
            e.printStackTrace();
            callback.invoke(ResultUtil.buildErrorResult(e.getMessage(),e));
            return;
        }
        // portOpenBT result codes: 0 is connected, -1 is timeout, -2 is a bad address, and -3
        // means the printer does not match the SDK. Any other non-zero code is reported with its
        // value, so -5 becomes "SDK返回未知错误码[-5]".
        if(result==-3){
            callback.invoke(ResultUtil.buildErrorResult("打印机与SDK不匹配"));
            return;
        }else if(result==-2){
            callback.invoke(ResultUtil.buildErrorResult("蓝牙地址错误"));
            return;
        }else if (result == -1) {
            callback.invoke(ResultUtil.buildErrorResult("连接超时"));
            return;
        } else if (result != 0) {
            callback.invoke(ResultUtil.buildErrorResult("SDK返回未知错误码["+result+"]"));
            return;
        }
        // Runs only after a successful connection: it sets the GB2312 text encoding and the CHINA
        // country setting before any info is queried.
        PrinterHelper.LanguageEncode = "gb2312";
        try {
            PrinterHelper.Country("CHINA");
        } catch (Exception e) {
            callback.invoke(ResultUtil.buildErrorResult(e.getMessage(),e));
            Log.e(TAG,"设置国家失败",e);
            return;
        }
        // Each info field is fetched on its own. A failed query leaves only that key out of the
        // result, and the call still succeeds.
        JSONObject  resultVal=new JSONObject();
        try{
            resultVal.put("version",PrinterHelper.getPrinterVersion());
        }catch (Exception exception){
            Log.d(TAG,"获取打印机版本错误");
        }
        try{
            resultVal.put("printID",PrinterHelper.getPrintID());
        }catch (Exception exception){
            Log.d(TAG,"获取打印机printID错误");
        }
        try{
            resultVal.put("sn",PrinterHelper.getPrintSN());
        }catch (Exception exception){
            Log.d(TAG,"获取打印机getPrintSN错误");
        }
        try{
            resultVal.put("printName",PrinterHelper.getPrintName());
        }catch (Exception exception){
            Log.d(TAG,"获取打印机getPrintName错误");
        }
        callback.invoke(ResultUtil.buildSuccessResult(resultVal));
    }

    //指令
    @UniJSMethod(uiThread = false)
    public void command(String commandName, JSONObject options, UniJSCallback callback){
        // valueOf matches the constant name exactly and is case-sensitive, so "Text" is accepted
        // and "text" gets the illegal-command error. The callback may be null, and then no result
        // is delivered.
        Command  command=null;
        try{
            command=Command.valueOf(commandName);
        }catch (IllegalArgumentException illegalArgumentException){
            if(callback!=null){
                callback.invoke(ResultUtil.buildErrorResult("指令【"+commandName+"】非法"));
            }
            return;
        }
        // Options pass to the actuator unchanged, and its result, success or error, goes to the
        // caller as it is.
        JSONObject  resultVal= command.getActuator().execute(options);
        if(callback!=null){
            callback.invoke(resultVal);
        }
    }

    //关闭蓝牙连接
    @UniJSMethod(uiThread = false)
    public JSONObject  close(){
        // Unlike the other methods, this returns its result synchronously instead of through a
        // callback.
        try{
            PrinterHelper.portClose();
        }catch (Exception exception){
            exception.printStackTrace();
           return ResultUtil.buildErrorResult("关闭蓝牙失败");
        }
        return ResultUtil.buildSuccessResult();
    }
}
