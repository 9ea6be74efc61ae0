package executor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread per name: work handed in under the same name runs in order, off the UI
 * thread.
 */
public final class ExecutorProvider {
    private static final Map<String, ExecutorService> EXECUTORS = new HashMap<>();

    private ExecutorProvider() {
    }

    public static synchronized Executor getExecutor(final String name) {
        ExecutorService executor = EXECUTORS.get(name);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, name);
                thread.setDaemon(true);
                return thread;
            });
            EXECUTORS.put(name, executor);
        }
        return executor;
    }
}
