/*
 * Contract for login-error handlers: each reacts to one SDK exception for an account through the
 * login presenter.
 */
package mail.login.error;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.ui.library.mvp.MailLoginPresenter;

public interface ErrorHandler {
    void handle(String str, AlimeiSdkException alimeiSdkException, MailLoginPresenter mailLoginPresenter);
}
