package com.alibaba.alimei.restfulapi.spi.http.entity.listener;

/**
 * Progress of an upload: bytes written by this step, bytes written so far, and the total.
 */
public interface OnProgressListener {

    void onProgress(long written, long uploadedSize, long totalSize);
}
