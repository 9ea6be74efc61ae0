/*
 * Picks an Authenticator by platform level, checks that it is usable and starts authentication,
 * all inside the private constructor that Builder.create runs. On P or later it uses the shared
 * BiometricAuthenticator when useBiometricPrompt is set, and FingerprintAndrM otherwise. On M it
 * uses FingerprintAndrM, and below M it reports onNoHardware. create returns null whenever
 * authentication did not start.
 */
package fingerprint;

import prompt.PromptInfo;

import android.app.Activity;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.alibaba.alimei.settinginterface.library.impl.fingerprint.FingerprintAndrM;

import app.util2.VersionUtils;

/**
 * Fingerprint Auth Helper.
 *
 */
public class FingerprintAuthHelper {

    private Authenticator authenticator;

    private FingerprintAuthHelper(Builder builder) {
        Authenticator authenticator;
        if (VersionUtils.isPieOrLater()) {
            if (builder.useBiometricPrompt) {
                authenticator = BiometricAuthenticator.getInstance();
            } else {
                authenticator = new FingerprintAndrM();
            }
        } else if (VersionUtils.isMarshmallowOrLater()) {
            authenticator = new FingerprintAndrM();
        } else {
            // builder.callback is used without a null check, so setCallback must be called before
            // create on these platforms.
            builder.callback.onNoHardware();
            return;
        }
        // checkAvailable has already reported onNoHardware or onNotEnrolled; returning leaves the
        // authenticator field null.
        if (!authenticator.checkAvailable(builder.activity, builder.callback)) {
            return;
        }
        this.authenticator = authenticator;
        // PromptInfo carries both resource ids and texts. BiometricAuthenticator reads only the
        // texts and falls back to default strings when they are empty.
        PromptInfo promptInfo = new PromptInfo();
        promptInfo.setTitleResId(builder.titleResId);
        promptInfo.setDescriptionResId(builder.descriptionResId);
        promptInfo.setAccentColor(builder.accentColor);
        promptInfo.setAllowFallback(builder.allowFallback);
        promptInfo.setTitle(builder.titleText);
        promptInfo.setSubtitle(builder.subtitleText);
        promptInfo.setDescription(builder.descriptionText);
        promptInfo.setNegativeButtonText(builder.negativeButtonText);
        this.authenticator.authenticate(builder.activity, promptInfo, builder.callback);
    }

    private Authenticator getAuthenticator() {
        return authenticator;
    }


    /**
     * Only callback and accent color have setters, so the other fields keep their defaults.
     * useBiometricPrompt stays false, which makes P and later pick FingerprintAndrM, and every
     * prompt text is null.
     */
    public static class Builder {

        private Activity activity;
        private int titleResId;
        private int descriptionResId;
        private int accentColor;
        private boolean allowFallback;
        private boolean useBiometricPrompt;
        private String titleText;
        private String subtitleText;
        private String descriptionText;
        private String negativeButtonText;
        private AuthCallback callback;

        public Builder(@NonNull Activity activity) {
            this.activity = activity;
        }

        /**
         * Returns null when authentication could not start, or the Authenticator that is already
         * prompting, which the caller can cancel.
         */
        public Authenticator create() {
            return new FingerprintAuthHelper(this).getAuthenticator();
        }

        /**
         * Set the callback to receive the fingerprint authentication callback.
         *
         * @param callback {@link AuthCallback} a callback to be invoked when fingerprint's status
         *                 changed.
         * @return Builder
         */
        public Builder setCallback(@NonNull AuthCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Set the accent color.
         *
         * @param color the color that will be tinted.
         * @return Builder
         */
        public Builder setAccentColor(@ColorInt int color) {
            this.accentColor = color;
            return this;
        }

    }

}
