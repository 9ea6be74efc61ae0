package com.obravex.alilang.login.exchange;

import java.util.List;

/** The public-account screen as its presenter sees it. */
public interface PublicAccountView {

    void showAccounts(List<PublicAccount> accounts);

    void onLoadFailed(int code, String msg);

    void onServerError(int code, String msg);

    void onLoginSuccess();
}
