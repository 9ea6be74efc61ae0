/*
 * Lists the two moments at which config modules are initialised, each with the string value that
 * getValue returns.
 */
package com.alibaba.alimei.lanucher.config.enumeration;

public enum OrangeConfigInitAt {
    /**
     *  application created
     */
    APPLICATION_CREATE("application_create"),

    /**
     * entry homeActivity
     */
    ENTER_HOME("enter_home");

    private String mValue;

    OrangeConfigInitAt(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
