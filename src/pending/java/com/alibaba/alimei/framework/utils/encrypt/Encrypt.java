/*
 * Static front that forwards each key and cipher call to the one cached AbstractEncrypt instance
 * that EncryptFactory holds for encryptType.
 */
package com.alibaba.alimei.framework.utils.encrypt;

public class Encrypt {
    private static Class<? extends AbstractEncrypt> encryptType = null;

    public static String initKey() {
        return EncryptFactory.getEncrypt(encryptType).initKey();
    }

    public static String encrypt(String data, String key) {
        return EncryptFactory.getEncrypt(encryptType).encrypt(data, key);

    }

    public static String decrypt(String data, String key) {
        return EncryptFactory.getEncrypt(encryptType).decrypt(data, key);
    }

    public static String getSecurityKey() {
        return EncryptFactory.getEncrypt(encryptType).getSecurityKey();
    }

    public static String getAppKeySecurityKey() {
        return EncryptFactory.getEncrypt(encryptType).getAppKeySecurityKey();
    }

    /**
     * Must be called before any other method here; while encryptType is null,
     * EncryptFactory.getEncrypt throws IllegalArgumentException.
     */
    public static void setEncryType(Class<? extends AbstractEncrypt> encryptType) {
        Encrypt.encryptType = encryptType;
    }
}
