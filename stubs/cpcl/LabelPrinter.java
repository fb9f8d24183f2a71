// Stands in for the Bluetooth CPCL label printer (a device) at the other end of PrinterHelper's
// serial connection: it prints each CPCL line it receives and answers PrinterHelper's requests.
package cpcl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class LabelPrinter implements Runnable {
    private static final String CHARSET = "gb2312";

    private final InputStream fromHost;
    private final OutputStream toHost;
    private final Map<String, String> replies = new HashMap<>();

    public LabelPrinter(InputStream fromHost, OutputStream toHost, String version, String printID, String sn, String printName) {
        this.fromHost = fromHost;
        this.toHost = toHost;
        replies.put(PrinterHelper.VERSION_REQUEST, version);
        replies.put(PrinterHelper.ID_REQUEST, printID);
        replies.put(PrinterHelper.SN_REQUEST, sn);
        replies.put(PrinterHelper.NAME_REQUEST, printName);
        replies.put(PrinterHelper.STATUS_REQUEST, "0");
    }

    public Thread start() {
        Thread thread = new Thread(this, "label-printer");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /**
     * Reads line by line until the connection closes.
     */
    @Override
    public void run() {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        try {
            int b;
            while ((b = fromHost.read()) != -1) {
                if (b != '\n') {
                    line.write(b);
                    continue;
                }
                String received = new String(line.toByteArray(), CHARSET).trim();
                line.reset();
                String reply = replies.get(received);
                if (reply == null) {
                    System.out.println("打印机收到: " + received);
                } else {
                    toHost.write((reply + "\r\n").getBytes(CHARSET));
                    toHost.flush();
                }
            }
        } catch (IOException e) {
            System.out.println("打印机连接已断开");
        }
    }
}
