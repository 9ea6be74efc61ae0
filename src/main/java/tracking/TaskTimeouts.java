package tracking;

/**
 * Task timeouts: the default that AbsTask reports to the task queue.
 */
public final class TaskTimeouts {

    /** One minute, the timeout the sync tasks also use. */
    private static final long DEFAULT_TIMEOUT = 60000L;

    private TaskTimeouts() {
    }

    public static long getDefaultTimeout() {
        return DEFAULT_TIMEOUT;
    }
}
