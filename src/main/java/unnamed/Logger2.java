/*
 * Gates Android log output on a static logLevel, where a lower level lets more messages through.
 * It can also set the level to 1 when a file on external storage has a specific MD5 digest.
 */
package unnamed;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;

public class Logger2 {
    /**
     * At 1, debug and info print; at 2 or 3 only error prints; above 3 nothing prints.
     */
    public static int logLevel = 1;

    public static void info(String tag, String msg) {
        if (logLevel < 3)
            Logger2.debug(tag, "" + msg);
    }

    public static void debug(String tag, String msg) {
        if (logLevel < 2)
            Log.d(tag, "" + msg);
    }

    public static void error(String tag, String msg) {
        if (logLevel <= 3)
            Log.e(tag, "" + msg);
    }

    /**
     * 开启显示log等级
     *
     */
    public static void checkLogControlFile() {
        String filePath = Environment.getExternalStorageDirectory() + "/logctr";
        Log.i("SdkInvoker", "checkLogCtrFile:" + filePath);
        File f = new File(filePath);
        Log.i("SdkInvoker", "file.exists():" + f.exists());
        if (f.exists()) {
            try {
                // FileNotFoundException is swallowed below; other read errors make md5OfFile
                // return null, which never equals the constant.
                String md5 = Md5Utils.md5OfFile(f);
                debug("SdkInvoker", "md5:" + md5);
                // The expected digest is lowercase hex, the same form that BigInteger.toString(16)
                // produces in md5OfFile.
                String otherString = "fcc23bb79576b58420006229e8fdc839".toLowerCase();
                if (otherString.equals(md5)) {
                    logLevel = 1;
                    debug("SdkInvoker", "设置日志等级debug");
                }
            } catch (FileNotFoundException e) {
            }
        }
    }
}
