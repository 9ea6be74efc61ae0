/*
 * Outcome hooks for a thumbnail load; neither method carries any data.
 */
package com.alibaba.alimei.biz.base.ui.library.attachment;

public interface ImageLoadCallback {
    void onLoadSuccess();

    void onLoadFailed();
}
