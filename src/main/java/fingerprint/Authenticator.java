package fingerprint;

import prompt.PromptInfo;

import android.app.Activity;
import android.content.Context;

/**
 * Authenticator interface;
 *
 */
public interface Authenticator {

    /**
     * check biometric available.
     *
     * @param context  context
     * @param callback AuthCallback
     */
    boolean checkAvailable(Context context, AuthCallback callback);

    /**
     * @param activity   Activity
     * @param promptInfo PromptInfo.
     * @param callback   AuthCallback.
     */
    void authenticate(Activity activity, PromptInfo promptInfo, AuthCallback callback);

    /**
     * stop auth.
     */
    void cancel();
}
