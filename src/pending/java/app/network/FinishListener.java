/*
 * Callback invoked with a SyncResult when a request finishes.
 */
package app.network;

public interface FinishListener extends BaseListener {
    void onFinished(SyncResult syncResult, Object obj);
}
