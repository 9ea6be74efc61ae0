/*
 * Lists the modules that group ConfigKey entries. Each carries the string that ConfigKey.getKey
 * puts before the @ and that getConfigKey matches against its first argument.
 */
package com.alibaba.alimei.baseconfiglibrary.constant;

public enum Module {
    ONLY_FOR_TEST("only_for_test"),
    STANDARD_20210708("standard_20210708"),
    CUSTOM_LIMIT_CONFIG("custom_limit_config"),
    STANDARD_20210819("standard_20210819"),
    STANDARD_20211018("standard_20211018"),
    STANDARD_PRIVACY("standard_privacy"),
    STANDARD_20220808("standard_20220808"),
    STANDARD_LANVALIO("standard_alimail_lanvalio"),
    STANDARD_CONTACT_DISPLAY("standard_alimail_contact_display");
    
    private String mValue;

    Module(String str) {
        this.mValue = str;
    }

    public String getValue() {
        return this.mValue;
    }
}
