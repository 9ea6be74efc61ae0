/*
 * Names the keys of the gesture lock's private preference file "lock" and provides static helpers
 * that read and write them. Every write uses commit, so it finishes before the helper returns. A
 * lazily created singleton keeps listeners, and LockActivity notifies them after a correct
 * pattern. markForgotLock wipes the whole file before setting its flag, so the switch, the pattern
 * and any recorded account are lost together.
 */
package com.alibaba.cloudmail.guesturelock;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class LockManager {
    /**
     * Created on the first getInstance call, with no locking around the check.
     */
    private static LockManager instance;
    // 保存 keys 的 pref name
    public static String prefsName = "lock";
    // 保存是否开启锁屏功能的变量名
    public static String switchKey = "lock_switch_key";
    // 保存 lock keys 的变量名
    public static String lockKey = "lock_key";

    public static String firstLoginSuccessKey = "is_first_login_success";

    /**
     * 是否忘记锁屏密码
     */
    public static String forgotLockKey =  "lock_forgot_key";

    /**
     * 忘记手势密码时记录的账号
     */
    public static String forgotKeyAccount = "forgot_key_account";

    /**
     * Guarded by its own monitor in notifyListeners and removeNullListeners.
     */
    private List<OnLockListener> listeners = new ArrayList<OnLockListener>();


    private LockManager() {

    }

    public static LockManager getInstance() {
        if (instance == null) {
            instance = new LockManager();
        }

        return instance;
    }

    public static interface OnLockListener {
        void onLocked();
    }

    /**
     * Holds the list's monitor while it calls onLocked on each non-null entry and removes null
     * entries.
     */
    public final void notifyListeners() {
        synchronized (listeners) {
            for (OnLockListener listener : listeners) {
                if (listener == null) {
                    listeners.remove(listener);
                } else {
                    listener.onLocked();
                }
            }
        }
    }

    public final void removeNullListeners() {
        synchronized (listeners) {
            for (OnLockListener listener : listeners) {
                if (listener == null) {
                    listeners.remove(listener);
                }
            }
        }
    }

    /**
     * Returns null when no pattern is saved, and LockActivity treats that as nothing to unlock.
     */
    public static String getLockKey(Context context) {
        return context.getSharedPreferences(LockManager.prefsName, Context.MODE_PRIVATE).getString(
                LockManager.lockKey, null);
    }

    /**
     * Removes every key in the file, including the switch, the forgotten flag and the forgotten
     * account.
     */
    public static void clearLockPrefs(Context context) {
        context.getSharedPreferences(LockManager.prefsName, Context.MODE_PRIVATE).edit().clear().commit();
    }

    public static void setLockSwitch(Context context, boolean isLockSwitchOn) {
        context.getSharedPreferences(LockManager.prefsName, Context.MODE_PRIVATE).edit()
                .putBoolean(LockManager.switchKey, isLockSwitchOn).commit();
    }

    /**
     * Returns false when the switch was never written.
     */
    public static boolean isLockSwitchOn(Context context) {
        return context.getSharedPreferences(LockManager.prefsName, Context.MODE_PRIVATE).getBoolean(LockManager.switchKey,
                false);
    }

    /**
     * 手势密码开关打开，并且终端有手势密码
     */
    public static boolean isLockEnabled(Context context) {
        // For example, the switch on with no saved pattern gives false, and so does a pattern with
        // the switch off.
        return isLockSwitchOn(context) && getLockKey(context) != null;
    }

    public static boolean isForgotLockSet(Context context) {
        return context.getSharedPreferences(LockManager.prefsName, Context.MODE_PRIVATE).getBoolean(LockManager.forgotLockKey,
                false);
    }

    public static void markForgotLock(Context context) {
        // The file is cleared first so the flag written next survives; afterwards the file holds
        // only forgotLockKey set to true.
        LockManager.clearLockPrefs(context);
        context.getSharedPreferences(LockManager.prefsName, Context.MODE_PRIVATE).edit()
                .putBoolean(LockManager.forgotLockKey, true).commit();
    }

    public static void clearForgotLock(Context context) {
        context.getSharedPreferences(LockManager.prefsName, Context.MODE_PRIVATE).edit()
                .remove(LockManager.forgotLockKey).commit();
    }

    public static void setForgotKeyAccount(Context context, String account) {
        context.getSharedPreferences(LockManager.prefsName, Context.MODE_PRIVATE).edit()
                .putString(LockManager.forgotKeyAccount, account).commit();
    }

    public static String getForgotKeyAccount(Context context) {
        // Returns an empty string, not null, when no account has been recorded.
        return context.getSharedPreferences(LockManager.prefsName, Context.MODE_PRIVATE).getString(
                LockManager.forgotKeyAccount, "");
    }

    public static void clearForgotKeyAccount(Context context) {
        context.getSharedPreferences(LockManager.prefsName, Context.MODE_PRIVATE).edit()
                .remove(LockManager.forgotKeyAccount).commit();
    }

}
