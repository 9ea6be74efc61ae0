package com.alibaba.alimei.sdk.attachment;

/**
 * Whether a big attachment upload (the uploader, and each of its filters) has finished.
 */
public interface UploadControl {
    boolean isCompleted();
}
