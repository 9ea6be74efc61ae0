package com.obravex.alilang.login;

import androidx.annotation.Nullable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Callback for login results, errors and cancellation of additional auth.
 */
public interface LoginCallback {

    void onAuthFinished(int code);

    /**
     * Error during login.
     *
     * @param errorCode error code
     * @param message   error message
     */
    void onError(@ErrorCode int errorCode, @Nullable String message);

    /**
     * Register a callback to be called when additional auth is cancel by user.
     *
     * @param cancelCallback callback
     */
    void registerCancelCallback(AuthCancelCallback cancelCallback);

    interface AuthCancelCallback {
        void onAuthCancelled();
    }

    /**
     * Source-only marker limited to parameters. It declares no values.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    @interface LogoutReason {
    }
}
