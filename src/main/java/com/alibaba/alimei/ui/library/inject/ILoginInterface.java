/*
 * Callbacks around the start and end of an account's login, plus an async request for an
 * auto-login ticket.
 */
package com.alibaba.alimei.ui.library.inject;

import com.alibaba.alimei.ui.library.Callback;

public interface ILoginInterface {

    void onLoginStart(String account);

    void onLoginEnd(String account, boolean isSuccess);

    void obtainAutoLoginTicket(String account, Object userTag, Callback<String> callback);
}
