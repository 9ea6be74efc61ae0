/*
 * Receives loaded data, progress values, and a final success flag with a file.
 */
package com.alibaba.mail.base;

import java.io.File;

public interface DownloadCallback<T> {

    void onLoaded(T data);

    void onProgress(T data, int progress);

    void onComplete(boolean success, File file);
}
