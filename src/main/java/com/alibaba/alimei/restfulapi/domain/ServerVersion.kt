package com.alibaba.alimei.restfulapi.domain

/** Mail server versions from which features are on; [version] compares with VersionComparator. */
enum class ServerVersion(val version: String) {
    VERSION_13_0_0("13.0.0"),
    VERSION_13_0_2("13.0.2"),
    VERSION_13_1_0("13.1.0"),
    VERSION_13_2_0("13.2.0"),
    VERSION_13_5_0("13.5.0"),
    VERSION_13_6_0("13.6.0"),
    VERSION_26_4_0("26.4.0")
}
