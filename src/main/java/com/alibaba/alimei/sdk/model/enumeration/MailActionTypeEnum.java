package com.alibaba.alimei.sdk.model.enumeration;

/**
 * What a mail asks of its reader before it can be shown, from the action type of its extended
 * header: INPUT_PASSWORD for a mail opened with a password; UNKNOWN for none or an unknown one.
 */
public enum MailActionTypeEnum {
    UNKNOWN(null),
    INPUT_PASSWORD("inputPassword");

    private final String type;

    MailActionTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public static MailActionTypeEnum from(String type) {
        for (MailActionTypeEnum value : values()) {
            if (value.type != null && value.type.equals(type)) {
                return value;
            }
        }
        return UNKNOWN;
    }
}
