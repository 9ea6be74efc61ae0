/*
 * Keeps the gesture unlock code and the fingerprint flag in the private preferences file
 * "alm_sp_gesture_unlock", opened through the Context passed to each call, so no state lives in
 * the object itself. Writes go through apply, which updates the in-memory preferences at once and
 * writes to disk in the background. Each method first checks the instant-run hook and, when the
 * runtime supports a patch for that method id, returns the patched result instead; boolean results
 * are unboxed from the patch's return value.
 */
package app.gesture;

import android.content.Context;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class SharedPrefGestureStore implements GestureStore {
    // Patch hook filled in by the instant-run runtime.
    private static transient IpChange $ipChange;

    @Override
    public String getUnlockCode(Context context) {
        IpChange change = $ipChange;
        // Mode 0 is Context.MODE_PRIVATE; this returns null when no code has ever been stored.
        return AndroidInstantRuntime.support(change, "-1063775692") ? (String) change.ipc$dispatch("-1063775692", new Object[]{this, context}) : context.getSharedPreferences("alm_sp_gesture_unlock", 0).getString("alm_gesture_unlock_code", (String) null);
    }

    @Override
    public void setUnlockCode(Context context, String code) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1689393190")) {
            change.ipc$dispatch("-1689393190", new Object[]{this, context, code});
        } else {
            // A null code is stored as a null string value, so a later read returns null again.
            context.getSharedPreferences("alm_sp_gesture_unlock", Context.MODE_PRIVATE).edit().putString("alm_gesture_unlock_code", code).apply();
        }
    }

    @Override
    public void setFingerprintEnabled(Context context, boolean enabled) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1142603638")) {
            change.ipc$dispatch("1142603638", new Object[]{this, context, Boolean.valueOf(enabled)});
        } else {
            context.getSharedPreferences("alm_sp_gesture_unlock", Context.MODE_PRIVATE).edit().putBoolean("alm_finger_print_key", enabled).apply();
        }
    }

    @Override
    public boolean isFingerprintEnabled(Context context) {
        IpChange change = $ipChange;
        // Returns false until setFingerprintEnabled has written the flag.
        return AndroidInstantRuntime.support(change, "-226510488") ? ((Boolean) change.ipc$dispatch("-226510488", new Object[]{this, context})).booleanValue() : context.getSharedPreferences("alm_sp_gesture_unlock", 0).getBoolean("alm_finger_print_key", false);
    }

    @Override
    public void clearUnlockCode(Context context) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "2002388869")) {
            change.ipc$dispatch("2002388869", new Object[]{this, context});
        } else {
            // Clearing stores an empty string instead of removing the key, so getUnlockCode then
            // returns "" rather than null, and callers checking only for null will treat the
            // cleared code as set.
            this.setUnlockCode(context, "");
        }
    }
}
