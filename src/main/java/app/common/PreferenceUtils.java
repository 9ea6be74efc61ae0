/*
 * Returns one shared preferences store, named "PreferenceUtils", for the whole app. The main
 * process gets a lazily built SafeSharedPreferences over the app's private file, and any other
 * process gets a lazily built RemoteSharedPreferences for the same name. The process check runs
 * once when the class loads, and both stores are cached in static fields for later calls.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.android.calendarui.widget.base.utilinterface.preference.RemoteSharedPreferences;
import com.alibaba.doraemon.ProcessUtils;

import app.calendar.CalendarHolder;

/**
 * 提供可以用于进程间访问的SharedReference，可以跟用SharedPeference一样用。
 *
 */
public class PreferenceUtils {
    private static RemoteSharedPreferences fallbackPrefs;
    private static SharedPreferences sharedPrefs;
    private static boolean isMainProcess=true;

    /**
     * Reads through getSharedPreferences, so the value comes from whichever store this process
     * uses, and defValue comes back when the key is absent.
     */
    public static float getFloat2(Context context, String key, float defValue) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getFloat(key, defValue);
    }


    static {
       // Runs once at class load; its result fixes which branch every later getSharedPreferences
       // call takes for the rest of the process.
       isMainProcess = ProcessUtils.isMainProcess(CalendarHolder.getApplication());
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        // The application context replaces the caller's whenever it is set, so the caller's
        // context is used only before the application is available.
        if (CalendarHolder.getApplication() != null) {
            context = CalendarHolder.getApplication();
        }
        SharedPreferences sharedPreferences;

        if(isMainProcess) {
            if (sharedPrefs == null) {
                // The inner null test stops a thread that waited on the lock from building a
                // second wrapper after another thread already built one.
                synchronized (PreferenceUtils.class) {
                    if (sharedPrefs == null) {
                        // 用一个又加了层保护
                        sharedPrefs = new SafeSharedPreferences(
                                context.getSharedPreferences("PreferenceUtils", Context.MODE_PRIVATE));
                    }
                }
            }
            sharedPreferences=sharedPrefs;
        }else{
            if (fallbackPrefs == null) {
                fallbackPrefs = new RemoteSharedPreferences(context, "PreferenceUtils");
            }
            sharedPreferences=fallbackPrefs;
        }

        return sharedPreferences;
    }

}
