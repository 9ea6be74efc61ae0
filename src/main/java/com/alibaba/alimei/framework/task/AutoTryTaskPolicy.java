/*
 * Groups the retry options for AutoTryTask and converts them to and from their enum names, falling
 * back to Wifi and Delete.
 */
package com.alibaba.alimei.framework.task;

public class AutoTryTaskPolicy {
    public interface AutoTryHandler {
        /**
         * Called once the task has failed getMaxTry() times.
         */
        void onAutoTryFailure(AutoTryTask task);
    }

    public enum AutoTryNetwork {
        All,
        Wifi
    }

    public enum AutoTryFailure {
        Delete, 
        Remain
    }

    /**
     * Exact, case-sensitive match on the enum name; for example "All" gives All, but "all", null
     * or any other text gives Wifi.
     */
    public static AutoTryNetwork parseNetwork(String pNetwork) {
        for (AutoTryNetwork network : AutoTryNetwork.values()) {
            if (network.name().equals(pNetwork)) {
                return network;
            }
        }
        return AutoTryNetwork.Wifi;
    }

    /**
     * Null maps to "Wifi", so parseNetwork of the result yields Wifi again.
     */
    public static String networkName(AutoTryNetwork pNetwork) {
        if (pNetwork == null) {
            return AutoTryNetwork.Wifi.name();
        }
        return pNetwork.name();
    }

    /**
     * Same matching as parseNetwork; "Remain" gives Remain, anything else gives Delete.
     */
    public static AutoTryFailure parseFailure(String pFailure) {
        for (AutoTryFailure failure : AutoTryFailure.values()) {
            if (failure.name().equals(pFailure)) {
                return failure;
            }
        }
        return AutoTryFailure.Delete;
    }

    public static String failureName(AutoTryFailure pFailure) {
        if (pFailure == null) {
            return AutoTryFailure.Delete.name();
        }
        return pFailure.name();
    }
}
