/*
 * Persists a gesture unlock code and a fingerprint on/off flag, each read and written against a
 * given Context.
 */
package app.gesture;

import android.content.Context;

public interface GestureStore {

    void clearUnlockCode(Context context);

    String getUnlockCode(Context context);

    boolean isFingerprintEnabled(Context context);

    void setFingerprintEnabled(Context context, boolean enabled);

    void setUnlockCode(Context context, String code);
}
