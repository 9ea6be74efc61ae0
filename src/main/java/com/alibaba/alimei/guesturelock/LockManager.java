/*
 * Keeps gesture-lock settings in the private SharedPreferences file "lock" and passes lock events
 * on to listeners. Each static helper opens that file and reads or writes one key: the on/off
 * switch, the stored password, the forgot flag or the forgot account. Writes use commit, so they
 * are synchronous. clearAll wipes the whole file. A single lazily created instance holds the
 * OnLockListener list, and both notify methods call the listeners while holding that list's
 * monitor.
 */
package com.alibaba.alimei.guesturelock;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Lock status change listener for UI 
 */
public class LockManager {

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static LockManager instance=null;
	
	public static String PREFS_NAME = "lock";
	public static String SWITCH_KEY = "lock_switch_key";
	public static String PASSWORD_KEY = "lock_key";
	public static String FIRST_LOGIN_SUCCESS_KEY = "is_first_login_success";
	public static String FORGOT_KEY = "lock_forgot_key";
	public static String FORGOT_KEY_ACCOUNT = "forgot_key_account";

	/**
	 * The notify methods lock on this list, so each listener callback runs with the monitor held.
	 */
	private List<OnLockListener> listeners = new ArrayList<OnLockListener>();
	
	private LockManager(){
	}
	
	public static LockManager getInstance(){
		if(instance == null){
			instance = new LockManager();
		}
		return instance;
	}
	
	public void notifyLockStarted(){
		synchronized (listeners) {
			for(OnLockListener listener : listeners){
                if(listener == null){
                    listeners.remove(listener);
                    continue;
                }
				listener.onLockStarted();
			}
		}
	}

	public void notifyLockCleared() {
        synchronized (listeners) {
            for (OnLockListener listener : listeners) {
                if (listener == null) {
                    listeners.remove(listener);
                }
                listener.onLockCleared();
            }
        }
    }

	public static String getPassword(Context mContext) {
        // Returns null when no pattern has been saved; LockActivity reads the same file and key.
        return mContext.getSharedPreferences(LockManager.PREFS_NAME, Context.MODE_PRIVATE).getString(LockManager.PASSWORD_KEY, null);
    }
	
	/**
	 * Removes every key in the file, including the switch, the password and both forgot entries.
	 */
	public static void clearAll(Context mContext){
        mContext.getSharedPreferences(LockManager.PREFS_NAME, Context.MODE_PRIVATE)
        .edit()
        .clear()
        .commit();
	}
	
	public static void setSwitchEnabled(Context mContext,boolean enabled){
        mContext.getSharedPreferences(LockManager.PREFS_NAME, Context.MODE_PRIVATE)
        .edit()
        .putBoolean(LockManager.SWITCH_KEY,enabled)
        .commit();
	}
	
	public static boolean isSwitchEnabled(Context mContext){
		// Defaults to false when the key has never been written.
		return mContext.getSharedPreferences(LockManager.PREFS_NAME, Context.MODE_PRIVATE).getBoolean(LockManager.SWITCH_KEY,false);
	}

	public static void markForgotPassword(Context mContext){
        // The clear runs first and is committed on its own, so afterwards only the forgot flag
        // remains, set to true.
        clearAll(mContext);
        mContext.getSharedPreferences(LockManager.PREFS_NAME, Context.MODE_PRIVATE)
        .edit()
        .putBoolean(LockManager.FORGOT_KEY,true)
        .commit();
	}
	
	public static void clearForgotPassword(Context mContext){
        mContext.getSharedPreferences(LockManager.PREFS_NAME, Context.MODE_PRIVATE)
        .edit()
        .remove(LockManager.FORGOT_KEY)
        .commit();
	}
	
	public static String getForgotAccount(Context mContext){
		// Returns an empty string, not null, when the key is absent.
		return mContext.getSharedPreferences(LockManager.PREFS_NAME, Context.MODE_PRIVATE).getString(LockManager.FORGOT_KEY_ACCOUNT,"");
	}
	
	public static void clearForgotAccount(Context mContext){
        mContext.getSharedPreferences(LockManager.PREFS_NAME, Context.MODE_PRIVATE)
        .edit()
        .remove(LockManager.FORGOT_KEY_ACCOUNT)
        .commit();
	}

	public interface OnLockListener{
        public void onLockStarted();
        public void onLockCleared();
    }
}
