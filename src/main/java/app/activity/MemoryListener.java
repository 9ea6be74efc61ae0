/*
 * Callback pair for the platform's trim-memory level and low-memory signals.
 */
package app.activity;

public interface MemoryListener {
    void onTrimMemory(int level);

    void onLowMemory();
}
