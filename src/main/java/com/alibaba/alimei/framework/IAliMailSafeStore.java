/*
 * Contract for decrypting stored strings, one variant returning a default.
 */
package com.alibaba.alimei.framework;

public interface IAliMailSafeStore {

    String decrypt(String value);

    String decryptWithDefault(String value, String defaultValue);
}
