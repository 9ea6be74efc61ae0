package contract;

import android.view.View;

/** The login screen as its presenter sees it: focus handling of the inputs and the login results. */
public interface FocusListener extends View.OnFocusChangeListener {

    void onLoginError(int errorCode, String errorMsg);

    void onSessionError(int errorCode, String errorMsg);

    void onSecondAuthRequired(String authCode, boolean exchangePublicAccount, boolean verifyPhoneCode, boolean enableFaceRec);

    void onPublicAccountRequired();

    void onOneStepError(int errorCode, String errorMsg);

    void onSuccess();
}
