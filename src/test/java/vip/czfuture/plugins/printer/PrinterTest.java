/*
 * Tests the Printer module against Robolectric's shadow Bluetooth stack, with the test itself
 * playing the printer. It queues reply lines into the shadow socket's input feeder before a call
 * and reads what the module wrote from the socket's output sink. Each module call reports through
 * a callback that stores its JSON object in result, and the assertions read it right after the
 * call, so they rely on the callback having run by then. The helpers share the adapter, the one
 * shadow socket and the module made in setUp, and tearDown closes the connection after every test.
 */
package vip.czfuture.plugins.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

import java.io.IOException;
import java.io.PipedInputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest {
    /**
     * Six octets; readyReportsWhyItCannotConnect uses only its first five to get an invalid
     * address.
     */
    private static final String PRINTER = "00:11:22:33:44:55";
    private static final String HEADSET = "66:77:88:99:AA:BB";

    private Activity page;
    private BluetoothAdapter adapter;
    /**
     * Taken before any call so that replies can be queued before the module connects; the tests
     * rely on it being the socket the module then uses.
     */
    private ShadowBluetoothSocket socket;
    private Printer printer;
    private JSONObject result;

    @Before
    public void setUp() throws Exception {
        page = Robolectric.buildActivity(Activity.class).setup().get();
        // Both permissions are granted by default, and single tests revoke one to reach the
        // permission message.
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        adapter = page.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        socket = shadowOf(adapter.getRemoteDevice(PRINTER).createRfcommSocketToServiceRecord(UUID.randomUUID()));
        printer = new Printer();
        // The module reads the page's Context through this instance.
        printer.mUniSDKInstance = new UniSDKInstance(page);
    }

    @After
    public void tearDown() {
        // Closing after every test keeps a connection made in one test out of the next.
        printer.close();
    }

    @Test
    public void bondedDevicesListsOnlyPairedPrinters() {
        // 1664 is 0x680, the imaging major class with the printer bit; 1028 is 0x404, Android's
        // AUDIO_VIDEO_WEARABLE_HEADSET. Only the first is expected in the list.
        pair(PRINTER, 1664);
        pair(HEADSET, 1028);
        printer.bondedDevices(data -> result = (JSONObject) data);
        // Each entry carries deviceId and name, the name being the one pair() set: "device "
        // followed by the address.
        assertEquals(JSON.parseArray("[{deviceId:'" + PRINTER + "',name:'device " + PRINTER + "'}]"), result.get("result"));
    }

    @Test
    public void bondedDevicesReportsWhyItListsNone() {
        pair(HEADSET, 1028);
        printer.bondedDevices(data -> result = (JSONObject) data);
        // Only a headset is paired, so the message expected is that no valid printer was found and
        // pairing should be done first.
        assertEquals("未找到合法的打印机、请先进行蓝牙配对", result.getString("msg"));

        // With Bluetooth off, the expected message asks to turn it on and retry, and the module is
        // expected to have started an ACTION_REQUEST_ENABLE activity.
        shadowOf(adapter).setEnabled(false);
        printer.bondedDevices(data -> result = (JSONObject) data);
        assertEquals("请开启蓝牙后重试", result.getString("msg"));
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(page).getNextStartedActivity().getAction());

        // The adapter is still off here, yet the permission message is expected, so permissions
        // are checked before the enabled state; the request is expected to ask for four
        // permissions at once.
        shadowOf(page.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        printer.bondedDevices(data -> result = (JSONObject) data);
        assertEquals("请授予蓝牙访问权限后重试", result.getString("msg"));
        assertEquals(4, shadowOf(page).getLastRequestedPermission().requestedPermissions.length);
    }

    @Test
    public void readyReturnsWhatThePrinterReplies() throws IOException {
        connect();
        assertEquals(JSON.parseObject("{version:'V2',printID:'ID7',sn:'SN9',printName:'CP'}"), result.get("result"));
    }

    @Test
    public void readyReportsWhyItCannotConnect() throws IOException {
        // Five octets fail BluetoothAdapter.checkBluetoothAddress, so a Bluetooth address error is
        // expected.
        printer.ready(JSON.parseObject("{device:'00:11:22:33:44'}"), data -> result = (JSONObject) data);
        assertEquals("蓝牙地址错误", result.getString("msg"));

        // Closing the socket the shadow will hand back makes the next ready fail, which the test
        // expects to be reported as a connection timeout.
        adapter.getRemoteDevice(PRINTER).createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
        printer.ready(JSON.parseObject("{device:'" + PRINTER + "'}"), data -> result = (JSONObject) data);
        assertEquals("连接超时", result.getString("msg"));

        // The socket is still closed, yet the permission message is expected, so permissions are
        // checked before connecting.
        shadowOf(page.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        printer.ready(JSON.parseObject("{device:'" + PRINTER + "'}"), data -> result = (JSONObject) data);
        assertEquals("请授予蓝牙访问权限后重试", result.getString("msg"));
    }

    @Test
    public void labelCommandsSendTheirCpclLines() throws IOException {
        // connect() has already read the sink empty, and one reply line of 0 is queued before the
        // commands run.
        connect();
        reply("0");
        // Each case is the command name, its JSON args and the CPCL text expected at the end of
        // what was sent. Numbers go in as strings and come out unchanged: Page with height 400 and
        // qty 1 becomes "! 0 200 200 400 1", and Qr sends three lines.
        String[][] cases = {
                {"Page", "{height:'400',qty:'1'}", "! 0 200 200 400 1\r\n"},
                {"Text", "{font:'4',size:'0',x:'30',y:'40',data:'收货人'}", "TEXT 4 0 30 40 收货人\r\n"},
                {"Bold", "{bold:'1'}", "SETBOLD 1\r\n"},
                {"Mag", "{width:'2',height:'3'}", "SETMAG 2 3\r\n"},
                {"Box", "{x0:'10',y0:'10',x1:'200',y1:'120',width:'2'}", "BOX 10 10 200 120 2\r\n"},
                {"Line", "{x0:'1',y0:'2',x1:'3',y1:'4',width:'5'}", "LINE 1 2 3 4 5\r\n"},
                {"InverseLine", "{x0:'1',y0:'2',x1:'3',y1:'4',width:'5'}", "INVERSE-LINE 1 2 3 4 5\r\n"},
                {"Qr", "{command:'BARCODE',x:'1',y:'2',m:'2',u:'6',data:'SN1'}", "BARCODE QR 1 2 M 2 U 6\r\nMA,SN1\r\nENDQR\r\n"},
                {"PageWidth", "{width:'576'}", "PAGE-WIDTH 576\r\n"},
                {"Form", "{}", "FORM\r\n"},
                {"Print", "{}", "PRINT\r\n"},
        };
        for (String[] c : cases) {
            printer.command(c[0], JSON.parseObject(c[1]), data -> result = (JSONObject) data);
            assertEquals(c[0], 1, result.getIntValue("code"));
            String sent = sent();
            // endsWith rather than equals, so any bytes sent in the same call before the command
            // line do not fail the case.
            assertTrue(c[0] + ": " + sent, sent.endsWith(c[2]));
        }
    }

    @Test
    public void commandRejectsBadInput() {
        // Runs with no connection; each case is the command, its args (null for none) and the
        // expected message. X is checked before Y, blank before numeric, and 1.5 is rejected as
        // well as letters, since the coordinate must be a positive number. Form is expected to
        // report a positioning failure.
        String[][] cases = {
                {"Circle", "{}", "指令【Circle】非法"},
                {"Text", null, "输入参数为空"},
                {"Text", "{x:' ',y:'1'}", "指令坐标X为空"},
                {"Text", "{x:'1.5',y:'1'}", "指令坐标X需为正数"},
                {"Text", "{x:'1'}", "指令坐标Y为空"},
                {"Text", "{x:'1',y:'a'}", "指令坐标Y需为正数"},
                {"Form", "{}", "定位失败"},
        };
        for (String[] c : cases) {
            // fastjson's parseObject gives null for null text, so the null case reaches the module
            // as null args.
            printer.command(c[0], JSON.parseObject(c[1]), data -> result = (JSONObject) data);
            assertEquals(c[2], result.getString("msg"));
        }
    }

    @Test
    public void dataIsSentAndPrinted() throws IOException {
        connect();
        reply("0");
        // In the Java source the backslashes are escaped, so the JSON text holds PRINT\r\n, which
        // the parser turns into a real CR LF; timeout is 1.
        printer.command("Data", JSON.parseObject("{data:'PRINT\\r\\n',timeout:1}"), data -> result = (JSONObject) data);
        assertEquals(1, result.getIntValue("code"));
        assertTrue(sent().startsWith("PRINT\r\n"));
    }

    @Test
    public void dataReportsWhatWentWrong() throws IOException {
        printer.command("Data", JSON.parseObject("{data:'PRINT'}"), data -> result = (JSONObject) data);
        assertEquals("发送打印数据错误", result.getString("msg"));

        connect();
        // A status line of 2 is expected to fail the print with a cover-open message.
        reply("2");
        printer.command("Data", JSON.parseObject("{data:'PRINT',timeout:1}"), data -> result = (JSONObject) data);
        assertEquals("打印失败：打印机开盖", result.getString("msg"));

        // No reply is queued this time, so the module is expected to report that it could not get
        // the print result, with -1 in the message.
        printer.command("Data", JSON.parseObject("{data:'PRINT'}"), data -> result = (JSONObject) data);
        assertEquals("打印失败：获取打印结果失败，-1", result.getString("msg"));
    }

    @Test
    public void closeEndsTheConnection() throws IOException {
        connect();
        // close() returns its result directly instead of through a callback; code 1 means success.
        assertEquals(1, printer.close().getIntValue("code"));
        // After close, Print is expected to fail to send.
        printer.command("Print", null, data -> result = (JSONObject) data);
        assertEquals("发送打印失败", result.getString("msg"));
    }

    /**
     * Adds to the bonded devices the adapter already reports, so several pair() calls add up.
     */
    private void pair(String address, int deviceClass) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName("device " + address);
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class, ClassParameter.from(int.class, deviceClass)));
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
    }

    private void connect() throws IOException {
        // Queued ahead of ready; the result expected in readyReturnsWhatThePrinterReplies maps
        // these lines to version, printID, sn and printName in this order. The first line the
        // module sends is expected to be COUNTRY CHINA.
        reply("V2", "ID7", "SN9", "CP");
        printer.ready(JSON.parseObject("{device:'" + PRINTER + "'}"), data -> result = (JSONObject) data);
        assertTrue(sent().startsWith("COUNTRY CHINA\r\n"));
    }

    private void reply(String... lines) throws IOException {
        for (String line : lines) {
            // Each line goes out gb2312-encoded with CRLF, the encoding and line end of the
            // printer's replies.
            socket.getInputStreamFeeder().write((line + "\r\n").getBytes("gb2312"));
        }
    }

    private String sent() throws IOException {
        PipedInputStream sink = socket.getOutputStreamSink();
        // Reads every byte available now and decodes it as gb2312; this also empties the sink, so
        // the next call sees only later output.
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        return new String(bytes, "gb2312");
    }
}
