/*
 * Empty BasePresenter subclass, used as the presenter type argument of AccountCallback.
 */
package app.account.callback;

import mvp.BasePresenter;

public class AccountBase extends BasePresenter {
}
