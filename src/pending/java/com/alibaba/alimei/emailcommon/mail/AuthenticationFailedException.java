/*
 * Defines an authentication failure whose construction has side effects. Constructors with fewer
 * arguments fill in a null cause and turn handling on. With handling on, the constructor asks
 * CommonEmailManager to refresh the account's token when its handler accepts that account. Every
 * constructor then writes the message and the cause's message to the mail log. Handling runs
 * inside the constructor, before the caller throws the exception. The refresh result is never
 * reported back to the exception.
 */
package com.alibaba.alimei.emailcommon.mail;

import android.text.TextUtils;

import com.alibaba.alimei.emailcommon.AuthFailureHandler;
import com.alibaba.alimei.emailcommon.AuthResult;
import com.alibaba.alimei.emailcommon.CommonEmailManager;
import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;

import callback.ResultCallback;
import app.debug.MailLogUtils;

public class AuthenticationFailedException extends MessagingException {

    public static final long serialVersionUID = -1L;

    /**
     * Passes a null cause on, so handling stays on.
     */
    public AuthenticationFailedException(String accountName, SDKError error, String message) {
        this(accountName, error, message, null);
    }

    /**
     * The refresh is requested only when the handler exists and shouldHandle accepts the account.
     * Both callback methods are empty, so success or failure of the refresh changes nothing here.
     */
    private void handleAuthFail(String accountName) {
        AuthFailureHandler authFailureHandler = CommonEmailManager.getInstance();
        if (authFailureHandler != null && authFailureHandler.shouldHandle(accountName)) {
            ResultCallback<AuthResult> authResultCallback = new ResultCallback<AuthResult>() {
                @Override
                public void onSuccess(AuthResult result) {
                }

                @Override
                public void onException(AlimeiSdkException exception) {

                }
            };
            CommonEmailManager.getInstance().refreshToken(accountName, authResultCallback);
        }
    }

    public AuthenticationFailedException(String accountName, SDKError error, String message, Throwable throwable) {
        this(accountName, error, message, throwable, true);
    }

    /**
     * Passing false skips the token refresh, but the log entry is still written.
     */
    public AuthenticationFailedException(String accountName, SDKError error, String message, Throwable throwable, boolean isNeedHandle) {
        super(error, message, throwable);
        if (isNeedHandle) {
            handleAuthFail(accountName);
        }
        // The parts are joined with no separator. A message "bad login" and a cause "timeout" give
        // "message:bad loginthrowable:timeout", and an empty string is logged when both are
        // missing.
        StringBuilder logBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(message)) {
            logBuilder.append("message:").append(message);
        }
        if (throwable != null) {
            logBuilder.append("throwable:").append(throwable.getMessage());
        }
        MailLogUtils.logMail("AuthenticationFailedException", logBuilder.toString());
    }
}
