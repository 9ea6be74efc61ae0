package log;

/**
 * Receives the DNS module's log lines (see DnsLog).
 */
public interface LogProvider {
    void log(String classTag, String logStr);

    void log(String classTag, String logStr, Throwable t);
}
