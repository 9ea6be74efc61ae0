/*
 * Implements LogSink on the Android log. The plain and extended messages go out at info level, and
 * the throwable overload goes out at error level. Extended text is appended after ", ", and write
 * stays at info level even when it is given a throwable.
 */
package logger;

import android.util.Log;

import app.log2.LogSink;

/**
 * The base logger (BaseLoggerFetcher, artifact ALMBASELOGGER): writes to the Android log.
 */
public class DefaultLogger implements LogSink {

    @Override
    public void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    @Override
    public void log(String tag, String msg, String ext) {
        Log.i(tag, msg + ", " + ext);
    }

    @Override
    public void log(String tag, String msg, Throwable throwable) {
        Log.e(tag, String.valueOf(msg), throwable);
    }

    @Override
    public void write(String tag, String msg, String ext, Throwable throwable) {
        Log.i(tag, msg + ", " + ext, throwable);
    }
}
