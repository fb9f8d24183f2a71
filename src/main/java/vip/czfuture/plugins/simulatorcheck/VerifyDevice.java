/*
 * Exposes a uni-app JavaScript method that reports whether the device looks like an emulator.
 * verifySimulator runs four checks: the Bluetooth adapter name, a light sensor, Build fields, and
 * CPU info read through SystemUtil. Each check records what it saw in a shared detail map, and the
 * callback receives a JSON object holding a boolean result and that map. callPhone and
 * checkSysProperty are separate public checks based on a dial intent and system properties.
 */
package vip.czfuture.plugins.simulatorcheck;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.Map;

public class VerifyDevice extends UniModule {

    /**
     * 检测模拟器
     */
    @UniJSMethod(uiThread = false)
    public void verifySimulator(UniJSCallback callback){
        Log.d("VerifyDevice插件", "开始执行");
        Boolean result = false;
        Map<String,Object> detail = new HashMap<>();
        Context context = mUniSDKInstance.getContext();
        // The || chain short-circuits, so once one check flags an emulator the later checks are
        // skipped and their entries are absent from detail. For example, a device with no
        // Bluetooth adapter yields only the "bluetoothAdapter" entry.
        if(notHasBlueTooth(detail) || notHasLightSensorManager(context, detail) || ifFeatures(detail) || checkIsNotRealPhone(detail)){
            result = true;
        }
        Log.d("VerifyDevice插件","detail:" + JSON.toJSONString(detail));
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("result",result);
        jsonObject.put("detail",detail);//增加详细信息
        callback.invoke(jsonObject);
    }

    /**
     * 判断是否不存在蓝牙
     */
    private static boolean notHasBlueTooth(Map<String, Object> mapDetail) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // String.valueOf turns a null adapter into the text "null", so this entry is always
        // present.
        mapDetail.put("bluetoothAdapter",String.valueOf(bluetoothAdapter));
        Log.d("VerifyDevice插件", "notHasBlueTooth:" + bluetoothAdapter);
        if (bluetoothAdapter == null)
            return true;
        else {
            String name = bluetoothAdapter.getName();
            Log.d("VerifyDevice插件", "notHasBlueTooth:" + name);
            // A present adapter with an empty or null name is also treated as an emulator sign.
            if (TextUtils.isEmpty(name)) {
                return true;
            } else
                return false;
        }
    }

    /**
     *  判断是否存在光传感器，来判断是否为模拟器
     */
    private static boolean notHasLightSensorManager(Context context, Map<String, Object> mapDetail) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when no light sensor exists, and that absence alone flags
        // the device.
        Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT); //光
        mapDetail.put("lightSensor",String.valueOf(lightSensor));
        Log.d("VerifyDevice插件", "notHasLightSensorManager:" + lightSensor);
        if (lightSensor == null)
            return true;
        else
            return false;
    }

    /**
     * 通过build信息检测
     */
    private static boolean ifFeatures(Map<String, Object> mapDetail) {
        boolean result = false;
        // A single match flags the device. FINGERPRINT is lowercased for the vbox and test-keys
        // checks but matched case-sensitively for the generic prefix. BRAND and DEVICE must both
        // start with generic.
        if (Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                //手机制造商
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)) {
            result = true;
        }
        mapDetail.put("FINGERPRINT",Build.FINGERPRINT);
        mapDetail.put("MODEL",Build.MODEL);
        mapDetail.put("MANUFACTURER",Build.MANUFACTURER);
        mapDetail.put("BRAND",Build.BRAND);
        Log.d("VerifyDevice插件", "ifFeatures:" + result);
        return result;
    }

    /**
     * CPU检测
     */
    private static boolean checkIsNotRealPhone(Map<String, Object> mapDetail) {
        String cpuInfo = readCpuInfo();
        Log.d("VerifyDevice插件", "checkIsNotRealPhone:" + cpuInfo);
        // Because exec lowercases its output, these markers match the file's original text. The
        // span from "model name" up to "stepping" is stored only when both are found in that
        // order.
        int start = cpuInfo.indexOf("model name");
        int end = cpuInfo.indexOf("stepping");
        if(start != -1 && end != -1 && end > start)
            mapDetail.put("cpuInfo",cpuInfo.substring(start,end));
        // An occurrence of "intel" or "amd" anywhere in the output flags the device.
        if ((!TextUtils.isEmpty(cpuInfo)) && (cpuInfo.contains("intel") || cpuInfo.contains("amd"))) {
            return true;
        }
        return false;
    }

    /**
     * 读取CPU信息
     */
    private static String readCpuInfo() {
        // Returns null when the shell cannot be run.
        String result = SystemUtil.getSingleInstance().exec("cat /proc/cpuinfo");
        Log.d("VerifyDevice插件", "readCpuInfo result" + result);
        return result;
    }

    /**
     * 打电话
     */
    public boolean callPhone(Context context) {
        boolean canCall = false;
        Intent intent = new Intent();
        intent.setData(Uri.parse("tel:123456"));
        intent.setAction(Intent.ACTION_DIAL);
        // resolveActivity returns null when no installed activity handles the dial intent. The
        // intent is only checked here and never started.
        if (intent.resolveActivity(context.getPackageManager()) != null) {//看看有没响应这个意图的应用程序存在
            canCall = true;
        }
        Log.d("VerifyDevice插件", "callPhone:" + canCall);
        return canCall;
    }

    /**
     * 通过获取prop 信息或者早期的调式正在的信息,module,device
     * 如果判断是虚拟设备需要至少三次
     * @return 检测出是否是虚拟设备
     */
    public boolean checkSysProperty() {
        // i counts suspicious signals, and each check below adds at most one; a count of three or
        // more means virtual. For example, an empty baseband, flavor and board give 3, so the
        // result is true.
        int i = 0;
        // 获取基带版本信息
        String baseBandVersion = SystemUtil.getSingleInstance().getProperty("gsm.version.baseband");
        Log.d("VerifyDevice插件","baseBandVersion:" + baseBandVersion);
        if (TextUtils.isEmpty(baseBandVersion)) {
            i++;
        }
        // 获取其他信息并检测是否是虚拟机
        String buildFlavor = SystemUtil.getSingleInstance().getProperty("ro.build.flavor");
        Log.d("VerifyDevice插件","buildFlavor:" + buildFlavor);
        if ((TextUtils.isEmpty(buildFlavor))
                | ((buildFlavor != null) && (buildFlavor.contains("vbox")))) {
            i++;
        }
        String productBoard = SystemUtil.getSingleInstance().getProperty("ro.product.board");
        Log.d("VerifyDevice插件","productBoard:" + productBoard);
        if ((TextUtils.isEmpty(productBoard))
                | ((productBoard != null) && (productBoard.contains("android")))) {
            i++;
        }
        String boardPlatform = SystemUtil.getSingleInstance().getProperty("ro.board.platform");
        Log.d("VerifyDevice插件", "boardPlatform:" + boardPlatform);
        if ((TextUtils.isEmpty(boardPlatform))
                | ((boardPlatform != null) && (boardPlatform.contains("android")))) {
            i++;
        }
        // A board name that differs from the platform name adds one point; both must be non-empty
        // to be compared.
        if ((!TextUtils.isEmpty(productBoard))
                && (!TextUtils.isEmpty(boardPlatform))
                && (!productBoard.equals(boardPlatform))) {
            i++;
        }
        String cgroup = SystemUtil.getSingleInstance().exec("cat /proc/self/cgroup");
        Log.d("VerifyDevice插件","cgroup:" + cgroup);
        // A null result from a failed shell counts the same as empty output.
        if ((cgroup == null) || (cgroup.length() == 0)) {
            i++;
        }
        if (i > 2)
            return true;
        else
            return false;
    }

}
