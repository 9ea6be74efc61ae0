/*
 * Static logging facade that forwards to an optional LogSink; errors also go to Android logcat
 * while enableLogcat, true by default, stays set.
 */
package app.log2;

import android.util.Log;

/**
 * log模块，为了完成其他模块的日志输出
 */
public class Logger2 {

    private static LogSink delegate;
    private static boolean enableLogcat = true;

    /**
     * Info messages are dropped when no delegate is set.
     */
    public static void info(String tag, String msg) {
        if(delegate != null) {
            delegate.log(tag, msg);
        }
    }

    public static void error(String tag,String msg,Throwable throwable) {
        if(delegate != null) {
            delegate.log(tag,msg,throwable);
        }
        if(enableLogcat) {
            Log.e(tag,msg,throwable);
        }
    }
}
