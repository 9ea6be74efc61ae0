package com.alibaba.android.dingtalk.instant.listener;

/**
 * Hears how installing a downloaded patch goes.
 */
public interface OnApplyPatchListener {

    void onPatchApplyStart();

    void onPatchApplySuccess();

    void onPatchApplyFailed(String code, String msg);
}
