/*
 * Listens for a finger through one CancellationSignal field. Each authenticate call cancels the
 * previous listen's signal and makes a new one, and cancel() stops the current one. Results reach
 * the AuthCallback as onStart, then onSuccess, onFailed or onCancel.
 */
package com.alibaba.alimei.settinginterface.library.impl.fingerprint;

import android.app.Activity;
import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import fingerprint.AuthCallback;
import fingerprint.Authenticator;
import prompt.PromptInfo;

/**
 * Fingerprint authentication through FingerprintManager (Marshmallow and later, and the choice on
 * Pie when the biometric prompt is not asked for). The device shows no dialog of its own, so the
 * prompt texts are left to the calling screen.
 */
public class FingerprintAndrM implements Authenticator {

    private CancellationSignal cancellationSignal;

    @Override
    public boolean checkAvailable(Context context, AuthCallback callback) {
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
        if (!manager.isHardwareDetected()) {
            if (callback != null) {
                callback.onNoHardware();
            }
            return false;
        }
        if (!manager.hasEnrolledFingerprints()) {
            if (callback != null) {
                callback.onNotEnrolled();
            }
            return false;
        }
        return true;
    }

    /** Checks the device and, when it can, starts listening for a finger. */
    public void authenticate(Activity activity, AuthCallback callback) {
        // Does nothing more when checkAvailable has already reported the reason through the
        // callback.
        if (checkAvailable(activity, callback)) {
            authenticate(activity, null, callback);
        }
    }

    @Override
    public void authenticate(Activity activity, PromptInfo promptInfo, final AuthCallback callback) {
        // Stops the earlier listen before its signal is replaced; once replaced, it could no
        // longer be cancelled.
        cancel();
        cancellationSignal = new CancellationSignal();
        if (callback != null) {
            callback.onStart();
        }
        // Passes no crypto object, flags 0 and no handler; promptInfo is not read.
        FingerprintManagerCompat.from(activity).authenticate(null, 0, cancellationSignal,
                new FingerprintManagerCompat.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errMsgId, CharSequence errString) {
                        // Errors other than cancellation are not passed to the callback.
                        if (callback != null && errMsgId == 5 /* FINGERPRINT_ERROR_CANCELED */) {
                            callback.onCancel();
                        }
                    }

                    @Override
                    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        if (callback != null) {
                            callback.onFailed();
                        }
                    }
                }, null);
    }

    @Override
    public void cancel() {
        // The field is kept after cancelling, so a second cancel() does nothing.
        if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
            cancellationSignal.cancel();
        }
    }
}
