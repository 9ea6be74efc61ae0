/*
 * Converts a mail's confidentiality settings to and from a four-part comma-separated string meant
 * for an extend field. parseExtendValue splits the string and fills each field through its setter.
 * buildExtendValue writes the fields back in the same order: mode, expiry range, watermark,
 * operation forbidden.
 */
package com.alibaba.alimei.restfulapi.data;

import android.text.TextUtils;

import utils.TypeParser;

/**
 * 数据保存类——标记机密邮件的相关属性
 */
public class ConfidentialityForSave {

    /**
     * 是否处于机密模式
     */
    private boolean isConfidentialMode;
    /**
     * 过期时间
     */
    private int expireRange = 0;
    /**
     * 是否包含水印
     */
    private boolean hasWatermark;
    /**
     * 是否禁止操作
     */
    private boolean isOperationForbidden;

    /**
     * All flags start false and expireRange starts at 0.
     */
    public ConfidentialityForSave() {
    }

    /**
     * Returns null for an empty string or for any part count other than four, so "true,7,false"
     * gives null; each part is converted by TypeParser.
     */
    public static ConfidentialityForSave parseExtendValue(String extendString) {
        if (TextUtils.isEmpty(extendString)) {
            return null;
        }
        // Java's split drops trailing empty strings, so "true,7,false," yields three parts and is
        // rejected.
        String[] strings = extendString.split(",");
        if (strings.length != 4) {
            return null;
        }
        ConfidentialityForSave confidentialityForSave = new ConfidentialityForSave();
        confidentialityForSave.setConfidentialMode(TypeParser.parseBoolean(strings[0]));
        confidentialityForSave.setExpireRange(TypeParser.parseInt(strings[1]));
        confidentialityForSave.setHasWatermark(TypeParser.parseBoolean(strings[2]));
        confidentialityForSave.setOperationForbidden(TypeParser.parseBoolean(strings[3]));
        return confidentialityForSave;
    }

    /**
     * 将保密邮件相关信息拼接为String类型，供extend字段使用
     */
    public String buildExtendValue() {
        // Booleans print as "true" or "false". Mode on, range 7, no watermark and operations
        // forbidden give "true,7,false,true", which splits back into the four parts
        // parseExtendValue expects.
        return (isConfidentialMode ? Boolean.TRUE : Boolean.FALSE) + ","
                + expireRange + ","
                + (hasWatermark ? Boolean.TRUE : Boolean.FALSE) + ","
                + (isOperationForbidden ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * 获取 邮件是否处于机密模式
     *
     * @return 是否
     */
    public boolean getConfidentialMode() {
        return isConfidentialMode;
    }

    /**
     * 获取机密邮件过期时间
     */
    public int getExpireRange() {
        return expireRange;
    }

    /**
     * 获取机密邮件的水印设置
     *
     * @return 是否
     */
    public boolean getHasWatermark() {
        return hasWatermark;
    }

    /**
     * 获取机密邮件是否禁止操作
     *
     * @return 是否
     */
    public boolean getOperationForbidden() {
        return isOperationForbidden;
    }

    /**
     * 设置邮件是否处于机密模式
     *
     * @param confidentialMode 是否
     */
    public void setConfidentialMode(boolean confidentialMode) {
        isConfidentialMode = confidentialMode;
    }

    /**
     * 设置机密邮件过期时间
     */
    public void setExpireRange(int expireRange) {
        this.expireRange = expireRange;
    }

    /**
     * 设置机密邮件是否含有水印设置
     */
    public void setHasWatermark(boolean hasWatermark) {
        this.hasWatermark = hasWatermark;
    }

    /**
     * 设置机密邮件是否禁止操作
     *
     * @param operationForbidden 是否
     */
    public void setOperationForbidden(boolean operationForbidden) {
        isOperationForbidden = operationForbidden;
    }
}
