/*
 * Static entry point that hands out the folder and mail services for an account. Each getter first
 * checks whether the IpChange hook in $ipChange takes over the call. If not, it forwards the
 * account and needSync flag to the nested CppProxy, which passes them on to EasNativeLibrary. The
 * class has no instance methods, so callers use it only through these static getters.
 */
package com.alibaba.alimei.eas.jni;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public abstract class AliEasSDK {

    /**
     * Hook that both getters read before forwarding; being transient, it is not part of any
     * serialized state.
     */
    private static transient IpChange $ipChange;

    /**
     * If the runtime supports this method's key on the hook, the call goes to ipc$dispatch with
     * the account and the boxed needSync, and the result is cast to EasRpcFolderService. Otherwise
     * CppProxy supplies the service.
     */
    public static EasRpcFolderService getFolderService(String account, boolean needSync) {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-1219390355") ? (EasRpcFolderService) ipChange.ipc$dispatch("-1219390355", new Object[]{account, Boolean.valueOf(needSync)}) : CppProxy.getFolderService(account, needSync);
    }

    /**
     * Same routing as getFolderService, with its own key and an EasRpcMailService cast.
     */
    public static EasRpcMailService getMailService(String account, boolean needSync) {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "1815890175") ? (EasRpcMailService) ipChange.ipc$dispatch("1815890175", new Object[]{account, Boolean.valueOf(needSync)}) : CppProxy.getMailService(account, needSync);
    }

    // Native implementations behind the SDK entry points.
    public static final class CppProxy extends AliEasSDK {
        private static transient IpChange $ipChange;

        /**
         * The native library is not in the tree: its stand-in EasNativeLibrary (stubs/) answers.
         */
        public static EasRpcFolderService getFolderService(String str, boolean z) {
            // Both arguments pass through unchanged; no hook check happens at this level.
            return EasNativeLibrary.getFolderService(str, z);
        }

        public static EasRpcMailService getMailService(String str, boolean z) {
            return EasNativeLibrary.getMailService(str, z);
        }
    }
}
