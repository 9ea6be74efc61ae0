/*
 * Runs the system BiometricPrompt on Android P and later and turns its results into AuthCallback
 * events. getInstance returns one shared instance and, on every call, rebuilds the static
 * CryptoObject from a new cipher; if that throws, the previous object (or null on the first call)
 * remains. authenticate stores its callback and a fresh CancellationSignal in the instance, and
 * authenticationCallback and cancel then use them. Because the instance is shared, a second
 * authenticate replaces both.
 */
package fingerprint;

import android.app.Activity;
import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import crypto.CryptoProvider;

import prompt.PromptInfo;

import app.res2.StringIds;

import com.alibaba.alimei.settinginterface.library.impl.fingerprint.FingerprintAndrM;

/**
 * Biometric prompt authenticator provider.
 *
 */
@RequiresApi(api = Build.VERSION_CODES.P)
public class BiometricAuthenticator implements Authenticator {

    /**
     * Created lazily with a double null check; the lock taken is the FingerprintAndrM class
     * object.
     */
    private static BiometricAuthenticator instance;

    /**
     * Static, so every caller sees the cipher built by the most recent successful getInstance.
     */
    private static BiometricPrompt.CryptoObject cryptoObject;

    private CancellationSignal cancellationSignal;

    /**
     * authenticationCallback reads this field, so prompt results go to the callback of the latest
     * authenticate call.
     */
    private AuthCallback callback;

    public static BiometricAuthenticator getInstance() {
        if (instance == null) {
            synchronized (FingerprintAndrM.class) {
                if (instance == null) {
                    instance = new BiometricAuthenticator();
                }
            }
        }
        // Runs on every call, not just the first, so each getInstance builds a new cipher.
        try {
            cryptoObject = new BiometricPrompt.CryptoObject(new CryptoProvider().createCipher());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    @Override
    public void authenticate(Activity activity, PromptInfo promptInfo, AuthCallback callback) {
        this.callback = callback;
        // A null or empty title or negative text falls back to the default string resources.
        String title = TextUtils.isEmpty(promptInfo.getTitle())
            ? activity.getString(StringIds.DEFAULT_TITLE) : promptInfo.getTitle();
        String negative = TextUtils.isEmpty(promptInfo.getNegativeButtonText())
            ? activity.getString(StringIds.DEFAULT_NEGATIVE_TEXT) : promptInfo.getNegativeButtonText();
        // The negative button's clicks run on the main executor and report a cancel.
        BiometricPrompt.Builder builder = new BiometricPrompt.Builder(activity)
            .setTitle(title)
            .setNegativeButton(negative, activity.getMainExecutor(), (dialogInterface, i) -> {
                // Uses the callback captured from this authenticate call, not the field.
                if (callback != null) {
                    callback.onCancel();
                }
            });
        // The subtitle and description are set only when they are non-empty; otherwise the prompt
        // leaves them out.
        if (!TextUtils.isEmpty(promptInfo.getSubtitle())) {
            builder.setSubtitle(promptInfo.getSubtitle());
        }
        if (!TextUtils.isEmpty(promptInfo.getDescription())) {
            builder.setDescription(promptInfo.getDescription());
        }
        BiometricPrompt biometricPrompt = builder.build();
        cancellationSignal = new CancellationSignal();
        cancellationSignal.setOnCancelListener(() -> {
        });
        // With a cipher the prompt is bound to it; if cipher creation failed, plain authentication
        // runs instead.
        if (cryptoObject != null) {
            biometricPrompt.authenticate(cryptoObject, cancellationSignal, activity.getMainExecutor(),
                authenticationCallback);
        } else {
            biometricPrompt.authenticate(cancellationSignal, activity.getMainExecutor(), authenticationCallback);
        }
    }

    @Override
    public boolean checkAvailable(Context context, AuthCallback callback) {
        // Hardware is checked first, so a device with no sensor gets only onNoHardware, never
        // onNotEnrolled.
        if (!FingerprintManagerCompat.from(context).isHardwareDetected()) {
            if (callback != null) {
                callback.onNoHardware();
            }
            return false;
        }
        if (!FingerprintManagerCompat.from(context).hasEnrolledFingerprints()) {
            if (callback != null) {
                callback.onNotEnrolled();
            }
            return false;
        }
        return true;
    }

    @Override
    public void cancel() {
        // Does nothing before any authenticate or once the signal is already cancelled, so
        // repeated calls are harmless.
        if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
            cancellationSignal.cancel();
        }
    }

    private BiometricPrompt.AuthenticationCallback authenticationCallback =
        new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Only BIOMETRIC_ERROR_CANCELED and BIOMETRIC_ERROR_USER_CANCELED are forwarded.
                // Lockout, timeout and other error codes produce no callback.
                if (callback != null && (errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED
                        || errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED)) {
                    callback.onCancel();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                // Fires on each rejected attempt while the prompt stays open, so onFailed can
                // arrive several times before a success or cancel.
                super.onAuthenticationFailed();
                if (callback != null) {
                    callback.onFailed();
                }
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                // Help messages are not passed on to AuthCallback.
                super.onAuthenticationHelp(helpCode, helpString);
            }
        };

}
