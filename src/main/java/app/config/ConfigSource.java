/*
 * Supplies what the cache needs from outside: fetched module pairs, per-pair transforms, the
 * preference key prefix, the version comparison and the executor that runs updates.
 */
package app.config;

import android.util.Pair;

import androidx.annotation.NonNull;

import java.util.Map;

public interface ConfigSource {

    Map<String, String> fetchConfigs(String namespace, String module);

    Pair<String, String> transformValue(String namespace, String key, String value);

    @NonNull
    String getKeyPrefix();

    boolean shouldUpdate(String oldVersion, String newVersion );

    @NonNull
    TaskExecutor getExecutor();

    interface TaskExecutor {
        void execute(Runnable task);
    }
}
