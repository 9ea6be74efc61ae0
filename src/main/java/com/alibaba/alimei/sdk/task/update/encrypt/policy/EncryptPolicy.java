package com.alibaba.alimei.sdk.task.update.encrypt.policy;

/**
 * 加密策略
 */


public enum EncryptPolicy {
    /*
     * 非加密邮件
     */
    NoEncrypt,

    /*
     * 加密邮件
     */
    Encrypt,

    /*
     * 密->密
     */
    Encrypt_To_Encrypt,

    /*
     * 密->非密
     */
    Encrypt_To_NoEncrypt,

    /*
     * 非密->密
     */
    NoEncrypt_To_Encrypt,

    /*
     * 非密->非密
     */
    NoEncrypt_To_NoEncrypt
}
