/*
 * Provides one lazily created instance that reads Android system properties by reflection on
 * android.os.SystemProperties, and runs a shell command by writing it to a spawned sh process and
 * collecting its standard output. Both methods swallow failures and hand back null, so callers
 * must check for null. Command output comes back lowercased.
 */
package vip.czfuture.plugins.simulatorcheck;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Locale;

public class SystemUtil {
    private SystemUtil() {}

    /**
     * The holder class is loaded only on the first call, so the instance is created once, on
     * demand, under the class-initialization lock.
     */
    public final static SystemUtil getSingleInstance() {
        return SingletonHolder.INSTANCE;
    }

    public String getProperty(String key) {

        String value = null;
        try {
            //通过反射调用 android.os.SystemProperties.get
            Method method = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            // The static method is called with a null receiver; any failure, such as the class
            // being absent off Android, leaves the value null.
            Object result = method.invoke(null, key);
            if (result != null) {
                value = (String) result;
            }
        } catch (Throwable e) {
            //ignore
        }
        return value;
    }

    public String exec(String command) {
        BufferedOutputStream bos = null;
        BufferedInputStream outputInfo = null;
        Process p = null;
        try {
            // The command is fed through the shell's stdin, not passed as an argument. The
            // trailing newline ends the line so sh runs it, and closing the stream ends input so
            // the shell exits afterwards.
            p = Runtime.getRuntime().exec("sh");
            bos = new BufferedOutputStream(p.getOutputStream());
            outputInfo = new BufferedInputStream(p.getInputStream());
            bos.write(command.getBytes());
            bos.write('\n');
            bos.flush();
            bos.close();

            // Output is read to its end before waiting, so a command producing more than the
            // pipe buffer cannot stall here.
            String result = getStrFromBufferInputSteam(outputInfo);
            p.waitFor();

            // The root locale keeps lowercasing independent of the device language, so callers'
            // lowercase substring checks match text such as "Intel".
            return result.toLowerCase(Locale.ROOT);

        } catch (Exception e) {
        } finally {
            // These cleanup steps run on every path, including when an exception stops the try
            // early; destroy ends the shell if it is still alive.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputInfo != null) {
                try {
                    outputInfo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (p != null) {
                p.destroy();
            }
        }
        return null;
    }

    private static String getStrFromBufferInputSteam(BufferedInputStream bufferedInputStream) {
        if (null == bufferedInputStream) {
            return "";
        }
        // Reads until the end of the stream, so a short read mid-stream loses nothing.
        int BUFFER_SIZE = 512;
        byte[] buffer = new byte[BUFFER_SIZE];
        StringBuilder result = new StringBuilder();

        try {
            int count;
            // 读到流结束
            do {
                // read returns -1 at end of stream and may fill less than the buffer, so only
                // positive counts are appended.
                count = bufferedInputStream.read(buffer);
                if (count > 0) {
                    result.append(new String(buffer, 0, count));
                }
            } while (count != -1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result.toString();
    }

    private static class SingletonHolder {
        private static final SystemUtil INSTANCE = new SystemUtil();
    }
}
