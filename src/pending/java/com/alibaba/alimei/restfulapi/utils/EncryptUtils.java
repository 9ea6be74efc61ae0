/*
 * Encrypts a password with the key that the current API configuration gives for the account.
 */
package com.alibaba.alimei.restfulapi.utils;

import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.ApiConfiguration;
import com.alibaba.alimei.restfulapi.support.ARFLogger;

import crypto.PasswordCipher;

public class EncryptUtils {

    private static final String TAG = "EncryptUtils";

    public static String encryptPassword(String account, String pwd) {
        ApiConfiguration apiConfiguration = AlimeiResfulApi.getConfiguration();
        if (apiConfiguration == null) {
            ARFLogger.e(TAG, "encryptPassword fail for apiConfiguration is null");
            return pwd;
        }
        try {
            String key = apiConfiguration.getEncryptPWKey(account);
            return PasswordCipher.encrypt(key, pwd);
        } catch (Exception e) {
            ARFLogger.e(TAG, e);
        }
        // Every failure path returns the password unchanged, whether the configuration is missing
        // or key lookup or encryption throws. Callers therefore cannot tell plain output from
        // encrypted output.
        return pwd;
    }

}
