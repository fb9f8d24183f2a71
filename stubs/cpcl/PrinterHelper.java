// Replaces the label printer's SDK, which no registry serves: a Bluetooth serial connection that
// sends CPCL text and reads the printer's replies, one line each. Only the members the plug-in calls.
package cpcl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class PrinterHelper {
    public static final String TEXT = "TEXT";
    /**
     * Charset of everything sent to and read from the printer.
     */
    public static String LanguageEncode = "gb2312";

    static final String VERSION_REQUEST = "! U1 getvar \"version\"";
    static final String ID_REQUEST = "! U1 getvar \"id\"";
    static final String SN_REQUEST = "! U1 getvar \"sn\"";
    static final String NAME_REQUEST = "! U1 getvar \"name\"";
    static final String STATUS_REQUEST = "! U1 getvar \"status\"";

    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final long REPLY_MILLIS = 1000;

    private static BluetoothSocket socket;
    private static OutputStream out;
    private static InputStream in;
    private static boolean endStatus;

    /**
     * 0 when connected, -2 for an invalid address, -1 when the connection fails.
     */
    public static int portOpenBT(Context context, String address) {
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            return -2;
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        try {
            BluetoothSocket opened = manager.getAdapter().getRemoteDevice(address).createRfcommSocketToServiceRecord(SERIAL_PORT);
            opened.connect();
            out = opened.getOutputStream();
            in = opened.getInputStream();
            socket = opened;
        } catch (IOException e) {
            return -1;
        }
        return 0;
    }

    public static void portClose() throws IOException {
        if (socket == null) {
            return;
        }
        try {
            out.close();
            in.close();
            socket.close();
        } finally {
            socket = null;
            out = null;
            in = null;
        }
    }

    public static int printAreaSize(String offset, String hRes, String vRes, String height, String qty) throws IOException {
        return send("! " + offset + " " + hRes + " " + vRes + " " + height + " " + qty);
    }

    public static int Text(String command, String font, String size, String x, String y, String data) throws IOException {
        return send(command + " " + font + " " + size + " " + x + " " + y + " " + data);
    }

    public static int SetBold(String bold) throws IOException {
        return send("SETBOLD " + bold);
    }

    public static int SetMag(String width, String height) throws IOException {
        return send("SETMAG " + width + " " + height);
    }

    public static int Box(String x0, String y0, String x1, String y1, String width) throws IOException {
        return send("BOX " + x0 + " " + y0 + " " + x1 + " " + y1 + " " + width);
    }

    public static int Line(String x0, String y0, String x1, String y1, String width) throws IOException {
        return send("LINE " + x0 + " " + y0 + " " + x1 + " " + y1 + " " + width);
    }

    public static int InverseLine(String x0, String y0, String x1, String y1, String width) throws IOException {
        return send("INVERSE-LINE " + x0 + " " + y0 + " " + x1 + " " + y1 + " " + width);
    }

    public static int PageWidth(String width) throws IOException {
        return send("PAGE-WIDTH " + width);
    }

    public static int Form() throws IOException {
        return send("FORM");
    }

    public static int Print() throws IOException {
        return send("PRINT");
    }

    public static int Country(String name) throws IOException {
        return send("COUNTRY " + name);
    }

    public static int PrintQR(String command, String x, String y, String m, String u, String data) throws IOException {
        return send(command + " QR " + x + " " + y + " M " + m + " U " + u) + send("MA," + data) + send("ENDQR");
    }

    /**
     * Sends the data as given, with no line end added.
     */
    public static int printText(String data) throws IOException {
        return write(data.getBytes(LanguageEncode));
    }

    public static String getPrinterVersion() throws IOException {
        return ask(VERSION_REQUEST);
    }

    public static String getPrintID() throws IOException {
        return ask(ID_REQUEST);
    }

    public static String getPrintSN() throws IOException {
        return ask(SN_REQUEST);
    }

    public static String getPrintName() throws IOException {
        return ask(NAME_REQUEST);
    }

    /**
     * The status number the printer replies, -1 when it does not reply.
     */
    public static int getPrinterStatus() throws IOException {
        send(STATUS_REQUEST);
        String reply = readReply(REPLY_MILLIS);
        return reply == null ? -1 : Integer.parseInt(reply);
    }

    public static void openEndStatic(boolean on) {
        endStatus = on;
    }

    /**
     * The printer's status once the label is out (0 printed, 2 cover open); 1 when the request
     * could not be sent; -1 when the report is off or no reply comes within the timeout.
     */
    public static int getEndStatus(int timeoutSeconds) {
        if (!endStatus) {
            return -1;
        }
        try {
            send(STATUS_REQUEST);
        } catch (IOException e) {
            return 1;
        }
        try {
            String reply = readReply(timeoutSeconds * 1000L);
            return reply == null ? -1 : Integer.parseInt(reply);
        } catch (IOException e) {
            return -1;
        }
    }

    private static String ask(String request) throws IOException {
        send(request);
        String reply = readReply(REPLY_MILLIS);
        if (reply == null) {
            throw new IOException("打印机无应答");
        }
        return reply;
    }

    private static int send(String line) throws IOException {
        return write((line + "\r\n").getBytes(LanguageEncode));
    }

    private static int write(byte[] data) throws IOException {
        if (out == null) {
            throw new IOException("打印机未连接");
        }
        out.write(data);
        out.flush();
        return data.length;
    }

    /**
     * Polls available() so that no read blocks past the wait; null when no whole line comes.
     */
    private static String readReply(long millis) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            if (in.available() > 0) {
                int b = in.read();
                if (b == '\n') {
                    return new String(line.toByteArray(), LanguageEncode).trim();
                }
                line.write(b);
            } else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
        return null;
    }
}
