/*
 * Plays a uni-app page against a simulated Bluetooth label printer, driven by a JSON calls file.
 * It reads the paired devices, the printer's identity and an optional grant flag, builds a
 * Robolectric activity with Bluetooth on, and starts a LabelPrinter thread on the far end of the
 * shadow socket. It then runs each entry of "calls" by reflection on the Printer or VerifyDevice
 * module: JSON args fill the parameters in order, and it supplies the page and a recording
 * callback itself. After each call it waits until the printer has taken every byte sent, then
 * prints the callback, return and exception lines, so printer lines come before the call's
 * results.
 */
package vip.czfuture.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import cpcl.LabelPrinter;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import vip.czfuture.plugins.printer.Printer;
import vip.czfuture.plugins.simulatorcheck.VerifyDevice;

/**
 * Does the uni-app runtime's part: loads both modules on a page and calls them as the calls file
 * says. Start: mvn -B -q test -Dtest=UniAppHostExample -Dcalls=example/printer.json
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppHostExample {

    @Test
    public void run() throws Exception {
        // The path comes from the calls system property, or example/printer.json when it is
        // absent; the whole file is read as UTF-8 and parsed as one JSON object.
        String path = System.getProperty("calls", "example/printer.json");
        JSONObject file = JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));

        // setup() runs the activity through create, start and resume, so the modules get a live
        // page as their Context.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        BluetoothAdapter adapter = page.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // Permissions start granted; only a grant of false in the file revokes them, and that
        // happens after the printer is wired up.
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        Set<BluetoothDevice> paired = new HashSet<>();
        // Each paired entry needs address, name and deviceClass; the class decides whether a
        // device passes as a printer, as PrinterTest shows with 1664 and 1028.
        for (Object entry : file.getJSONArray("paired")) {
            JSONObject device = (JSONObject) entry;
            BluetoothDevice bonded = adapter.getRemoteDevice(device.getString("address"));
            shadowOf(bonded).setName(device.getString("name"));
            // BluetoothClass has no public constructor, so its hidden int constructor is called by
            // reflection with the raw class value.
            shadowOf(bonded).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                    ClassParameter.from(int.class, device.getIntValue("deviceClass"))));
            paired.add(bonded);
        }
        // The set replaces the adapter's bonded devices as a whole.
        shadowOf(adapter).setBondedDevices(paired);

        // Robolectric hands out one serial socket for every device: the printer sits at its far end.
        BluetoothSocket socket = adapter.getRemoteDevice("00:00:00:00:00:00").createRfcommSocketToServiceRecord(UUID.randomUUID());
        // Bytes the modules write to the socket arrive here. The LabelPrinter reads them as its
        // input and writes its replies into the socket's input feeder, which the modules read
        // back.
        InputStream sent = shadowOf(socket).getOutputStreamSink();
        JSONObject printer = file.getJSONObject("printer");
        // start() runs the printer on a daemon thread, so it does not keep the JVM alive once the
        // test ends.
        new LabelPrinter(sent, shadowOf(socket).getInputStreamFeeder(), printer.getString("version"),
                printer.getString("printID"), printer.getString("sn"), printer.getString("printName")).start();
        // A missing grant key gives null, which does not equal FALSE, so permissions stay granted
        // unless the file says false.
        if (Boolean.FALSE.equals(file.getBoolean("grant"))) {
            shadowOf(page.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        }

        Map<String, UniModule> modules = new HashMap<>();
        modules.put("Printer", new Printer());
        modules.put("VerifyDevice", new VerifyDevice());
        for (UniModule module : modules.values()) {
            // Each module gets its own UniSDKInstance, all wrapping the same page.
            module.mUniSDKInstance = new UniSDKInstance(page);
        }

        for (Object entry : file.getJSONArray("calls")) {
            JSONObject call = (JSONObject) entry;
            String name = call.getString("module") + "." + call.getString("method");
            // An unknown module name gives null here, and the getClass() call below then throws
            // NullPointerException.
            UniModule module = modules.get(call.getString("module"));
            // A call without args acts as if given an empty array, so every plain parameter
            // becomes null.
            JSONArray args = call.containsKey("args") ? call.getJSONArray("args") : new JSONArray();
            // getMethods includes inherited public methods, and every method with the name is
            // invoked. An overloaded name therefore runs once per overload, each time starting
            // again from the first arg.
            for (Method method : module.getClass().getMethods()) {
                if (!method.getName().equals(call.getString("method"))) {
                    continue;
                }
                List<String> results = new ArrayList<>();
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                int next = 0;
                // Parameters are filled by type: a callback records what the module sends back, a
                // Context gets the page, and any other type takes the next arg converted by
                // fastjson. For ready(JSONObject, UniJSCallback) with args [{"device":"…"}], the
                // values are that object and the recording callback; extra args go unused, missing
                // ones are null.
                for (int i = 0; i < types.length; i++) {
                    if (types[i] == UniJSCallback.class) {
                        // Callback output is kept in results instead of being printed at once, so
                        // it appears after the printer's own lines.
                        values[i] = (UniJSCallback) data -> results.add(name + " 回调: " + JSON.toJSONString(data));
                    } else if (types[i] == Context.class) {
                        values[i] = page;
                    } else {
                        values[i] = next < args.size() ? args.getObject(next++, types[i]) : null;
                    }
                }
                try {
                    // A module that throws arrives as InvocationTargetException; reflection errors
                    // such as an arg of the wrong type are not caught and end the test.
                    Object returned = method.invoke(module, values);
                    // Void methods report only through their callbacks, so they get no return
                    // line.
                    if (method.getReturnType() != void.class) {
                        results.add(name + " 返回: " + JSON.toJSONString(returned));
                    }
                } catch (InvocationTargetException e) {
                    results.add(name + " 异常: " + e.getCause());
                }
                // Lets the printer print what it received before the call's results.
                do {
                    // The loop sleeps at least once even when nothing was sent, then keeps waiting
                    // while the LabelPrinter still has unread bytes.
                    Thread.sleep(20);
                } while (sent.available() > 0);
                results.forEach(System.out::println);
            }
        }
    }
}
