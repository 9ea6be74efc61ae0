/*
 * Stand-in for a missing type of the barrier (hurdle) performance monitor, a vendor SDK with no
 * public artifact whose other classes are in the tree: told how a file upload of
 * UploadFileConnection goes.
 */
package com.taobao.barrier.utils.upload;

public interface HttpUploadListener {

    void onStart();

    void onProcess(int progress);

    void onFinish();

    void onError(String error);
}
