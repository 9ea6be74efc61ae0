/*
 * Account event hooks on a detail presenter typed by AccountBase: sync and login errors, a loaded
 * account, hiding progress and login success arrive as methods with empty bodies, which subclasses
 * may override.
 */
package app.account.callback;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;

import mvp.BaseDetailPresenter;

public class AccountCallback extends BaseDetailPresenter<AccountBase> {


    public String getErrorMessage(){
        throw null;
    }

    public void onSyncError(AlimeiSdkException throwable) {
    }

    public void onLoginError(AlimeiSdkException throwable) {
    }

    public void onAccountLoaded(UserAccountModel userAccount) {
    }

    public void hideProgress() {
    }

    public void onLoginSucceeded() {
    }

    public void onProgress(int total, int current) {
        throw null;
    }
}
