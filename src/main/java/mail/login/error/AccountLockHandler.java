/*
 * Handles login error 1119, as chosen by ErrorHandlerFactory, by opening the account-lock
 * validation page for the account with the session taken from the exception.
 */
package mail.login.error;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.exception.ExceptionDataModel;
import com.alibaba.alimei.ui.library.activity.ValidateAccountLockActivity;
import com.alibaba.alimei.ui.library.mvp.MailLoginPresenter;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.log4.Logger2;

public class AccountLockHandler implements ErrorHandler {
    private static transient IpChange $ipChange;

    AccountLockHandler() {
    }

    @Override // mail.login.error.ErrorHandler
    public void handle(String str, AlimeiSdkException alimeiSdkException, MailLoginPresenter mailLoginPresenter) {
        IpChange ipChange = $ipChange;
        if (!AndroidInstantRuntime.support(ipChange, "1131536657")) {
            ExceptionDataModel exceptionData = alimeiSdkException.getExceptionData();
            // Without exception data there is no session id, so the handler does nothing at all,
            // not even logging.
            if (exceptionData != null) {
                // Passes the account string, the session id and 1 to the launch; the verbose log
                // then records the account in plain text.
                ValidateAccountLockActivity.launch(mailLoginPresenter.getActivity(), str, exceptionData.getSessionId(), 1);
                Logger2.verbose("InvalidVerifyHandler", "1119 pw error out of times, goto validate page, account:" + str);
                return;
            }
            return;
        }
        ipChange.ipc$dispatch("1131536657", new Object[]{this, str, alimeiSdkException, mailLoginPresenter});
    }
}
