/*
 * Supported API versions, each carrying its value string; fromValue maps a string back to its
 * constant, and toString returns the value.
 */
package com.alibaba.securitysdk.gateway;

/**
 * API version
 */
public enum Version {
    V1("1.0"),
    V09("0.9");

    private String value;

    Version(String value) {
        this.value = value;
    }

    public static Version fromValue(String value) {
        for (Version v : values()) {
            // Matches case-insensitively, so "1.0" yields V1, and a null value throws
            // NullPointerException.
            if (value.equalsIgnoreCase(v.value)) {
                return v;
            }
        }
        throw new IllegalArgumentException(
                value + " does not have a valid mapping in Version");
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
