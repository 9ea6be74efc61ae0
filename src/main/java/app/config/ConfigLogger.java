/*
 * Error and info log callbacks, used only when a logger is supplied.
 */
package app.config;

public interface ConfigLogger {
    void e(String tag, String message);

    void i(String tag, String message);
}
