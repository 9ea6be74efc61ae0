/*
 * Holds one upload request: the Space record, its remote and local paths, the overwrite and
 * uploaded flags, and a cancel flag that cancel sets and isCancelled reads back; notifyResult
 * hands a success flag to the listener.
 */
package com.alibaba.alimei.space.task;

import com.alibaba.alimei.space.db.table.Space;

public class UploadTask {
    public Space space;
    public String remotePath;
    public String localPath;
    public OnUploadListener listener;
    public boolean overwrite;
    public boolean uploaded;
    private boolean cancelled;

    public UploadTask(Space space, boolean overwrite, OnUploadListener listener) {
        this.space = space;
        this.overwrite = overwrite;
        this.listener = listener;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Does nothing when the task was built without a listener.
     */
    public void notifyResult(boolean success) {
        if (null != listener) {
            listener.onUploadResult(success);
        }
    }

    interface OnUploadListener {
        void onUploadResult(boolean success);
    }
}
