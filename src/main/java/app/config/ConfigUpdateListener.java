/*
 * Receives a module version change; the manager forwards it to the cache.
 */
package app.config;

public interface ConfigUpdateListener {
    void onRemoteUpdate(String group, String namespace, String module, String version);
}
