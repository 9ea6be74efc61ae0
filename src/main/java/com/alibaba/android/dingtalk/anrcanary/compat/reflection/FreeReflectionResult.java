package com.alibaba.android.dingtalk.anrcanary.compat.reflection;

/**
 * 设置 hook 后的状态
 */
public enum FreeReflectionResult {
    /**
     * 无需进行 hook
     */
    NEED_NOT_HOOK,

    /**
     * 重复调用 hook
     */
    REPEAT,

    /**
     * 使用 API 方式 hook 成功
     */
    API_HOOK_SUCCESS,

    /**
     * 使用 dex 方式 hook 成功
     */
    DEX_HOOK_SUCCESS,

    /**
     * hook 失败
     */
    FAIL,
}
