/*
 * Maps an EptStatus's previous and current encryption flags to one of the four transition
 * EncryptPolicy constants, and treats a null status like both flags false. It never returns plain
 * NoEncrypt or Encrypt.
 */
package com.alibaba.alimei.sdk.task.update.encrypt;

import com.alibaba.alimei.sdk.task.update.encrypt.policy.EncryptPolicy;

public class EptConvert {
    /**
     * 数据转换
     */
    public static EncryptPolicy convert(EptStatus status){
        if(status == null){
            return EncryptPolicy.NoEncrypt_To_NoEncrypt;
        }
        // Example: last true and current false gives Encrypt_To_NoEncrypt, while last false and
        // current true gives NoEncrypt_To_Encrypt.
        if(status.getLastEpt()){
            return status.getCurEpt() ? EncryptPolicy.Encrypt_To_Encrypt :EncryptPolicy.Encrypt_To_NoEncrypt;
        }else{
            return status.getCurEpt() ? EncryptPolicy.NoEncrypt_To_Encrypt : EncryptPolicy.NoEncrypt_To_NoEncrypt;
        }
    }
}
