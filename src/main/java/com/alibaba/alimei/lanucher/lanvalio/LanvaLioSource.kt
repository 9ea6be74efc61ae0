package com.alibaba.alimei.lanucher.lanvalio

/**
 * Each value is the string form of what triggered a lanvalio.
 */
enum class LanvaLioSource(val value: String) {
    FROM_APP_STARTUP_APK_UPDATE("startup_apk_update"),

    FROM_APP_STARTUP_PULL("startup_pull"),

    // 处理Gaea.Push时的触发
    FROM_GAEA_PUSH("gaea_push"),

    // 扫码触发hotpatch
    FROM_QRCODE_TEST("qrcode_test"),

    // 初始化时应用hotpatch
    FROM_INIT_APPLY("init_apply"),
}
