/*
 * Resolves an EncryptPolicy constant to its mail-handling strategy. A static map is filled once,
 * when the class is initialised, with one handler instance for each of the six enum constants.
 * Every lookup for the same constant therefore returns that same shared instance, so any state a
 * handler keeps is seen by all callers.
 */
package com.alibaba.alimei.sdk.task.update.encrypt.policy;

import com.alibaba.alimei.framework.log.LogHelper;
import com.alibaba.alimei.sdk.task.update.encrypt.policy.impl.HandleEptNewMailPolicy;
import com.alibaba.alimei.sdk.task.update.encrypt.policy.impl.HandleEptToEptMailPolicy;
import com.alibaba.alimei.sdk.task.update.encrypt.policy.impl.HandleEptToNoEptMailPolicy;
import com.alibaba.alimei.sdk.task.update.encrypt.policy.impl.HandleNoEptNewMailPolicy;
import com.alibaba.alimei.sdk.task.update.encrypt.policy.impl.HandleNoEptToEnptMailPolicy;
import com.alibaba.alimei.sdk.task.update.encrypt.policy.impl.HandleNoEptToNoEptMailPolicy;

import java.util.HashMap;

public class EptPolicyFactory {
    private static final String TAG = "EptPolicyFactory";
    /**
     * Sized for the six entries put in by the static block below.
     */
    private static final HashMap<EncryptPolicy,IHandleEncryptMailPolicy> sEptArrayMap = new HashMap<>(6);

    static {
        sEptArrayMap.put(EncryptPolicy.NoEncrypt,new HandleNoEptNewMailPolicy());
        sEptArrayMap.put(EncryptPolicy.Encrypt,new HandleEptNewMailPolicy());
        sEptArrayMap.put(EncryptPolicy.Encrypt_To_Encrypt,new HandleEptToEptMailPolicy());
        sEptArrayMap.put(EncryptPolicy.NoEncrypt_To_Encrypt,new HandleNoEptToEnptMailPolicy());
        sEptArrayMap.put(EncryptPolicy.Encrypt_To_NoEncrypt,new HandleEptToNoEptMailPolicy());
        sEptArrayMap.put(EncryptPolicy.NoEncrypt_To_NoEncrypt,new HandleNoEptToNoEptMailPolicy());
    }

    public static IHandleEncryptMailPolicy getEptPolicy(EncryptPolicy policy){
        IHandleEncryptMailPolicy policy1 = sEptArrayMap.get(policy);
        // Only a key with no entry reaches this branch. For example, a null policy has no mapping,
        // so get returns null; the error is logged and an IllegalStateException is thrown instead
        // of returning null.
        if(policy1 == null){
            LogHelper.error(TAG,"getEptPolicy is null");
            throw new IllegalStateException("getEptPolicy is null");
        }
        return policy1;
    }
}
