/*
 * Contract for module-tagged log output, optionally with a throwable.
 */
package anet.channel.util;

public interface IFileLog {
    void log(String module, String format, Throwable throwable);

    void log(String module, String format);
}
