/*
 * Config type, standard or custom, each carrying the string value exposed by getValue.
 */
package com.alibaba.alimei.lanucher.config.enumeration;

public enum  OrangeConfigType {
    STANDARD("standard"),CUSTOM("custom");
    private String mValue;

    OrangeConfigType(String type) {
        this.mValue = type;
    }

    public String getValue() {
        return mValue;
    }
}
