package com.alibaba.alimei.ui.library.inject;

import android.content.Context;

import com.alibaba.alimei.ui.library.Callback;

import crypto.CryptoOptions;
import crypto.EncryptMail;

import java.util.List;
import java.util.Map;

/**
 * 邮件加解密接口
 */
public interface IMailEptInterface {
    /**
     * 解密邮件
     * @param context
     * @param cryptoOptions
     * @param mail
     * @param callback
     */
    void decryptMail(Context context, CryptoOptions cryptoOptions, EncryptMail mail,
                     Callback<EncryptMail> callback);

    /**
     * 批量解密邮件
     * @param context
     * @param cryptoMap
     * @param callback
     */
    void decryptMail(Context context, Map<CryptoOptions, EncryptMail> cryptoMap,
                     Callback<List<EncryptMail>> callback);

    /**
     * 加密邮件
     * @param context
     * @param cryptoOptions
     * @param mail
     * @param callback
     */
    void encryptMail(Context context, CryptoOptions cryptoOptions, EncryptMail mail,
                     Callback<EncryptMail> callback);

    /**
     * 解密附件
     * @param context
     * @param cryptoOptions
     * @param attachFileId
     * @param callback
     */
    void decryptAttach(Context context, CryptoOptions cryptoOptions, String attachFileId,
                       Callback<String> callback);

    /**
     * 根据收件人获取相应的密钥
     * @param context
     * @param cryptoOptions
     * @param toList
     * @param callback
     */
    void forwardEptKey(Context context, CryptoOptions cryptoOptions, List<String> toList,
                       Callback<CryptoOptions> callback);

    /**
     * 是否应该进行加密
     * @param context
     * @param toList
     * @param callback
     */
    void isShouldEncrypt(final Context context, List<String> toList,
                         Callback<CryptoOptions> callback);
}
