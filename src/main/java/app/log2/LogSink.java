/*
 * Contract for log destinations: three log overloads and a write that takes every part at once.
 */
package app.log2;

public interface LogSink {
    void log(String tag, String msg);
    void log(String tag, String msg, String ext);
    void log(String tag, String msg, Throwable throwable);
    void write(String tag, String msg, String ext, Throwable throwable);
}
