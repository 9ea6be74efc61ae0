/*
 * Callbacks for a download job: it supplies the URL, runs each block request and answers through a
 * Boolean callback, and receives the start, progress, retry, message and final success events and
 * cancellation checks.
 */
package app.file.download;

import app.account.api.Callback2;

public interface DownloadListener<T> {
    String getUrl();

    void onRetry(int retryCount);

    void handleRequest(DownloadBlockRequest request, Callback2<Boolean> callback);

    void onStart();

    void onMessage(String message);

    void onFinish(boolean success);

    boolean isCancelled();

    T getResult();

    void onProgress(long downloaded, long increment, long total);
}
