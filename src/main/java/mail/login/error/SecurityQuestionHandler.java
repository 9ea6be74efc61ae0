/*
 * Handles login error 3003 by opening the double-factor login page with the security questions
 * from the exception, then logging the account.
 */
package mail.login.error;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.exception.ExceptionDataModel;
import com.alibaba.alimei.ui.library.activity.MailDoubleFactorLoginActivity;
import com.alibaba.alimei.ui.library.mvp.MailLoginPresenter;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.util4.StringUtils2;
import app.log4.Logger2;

public class SecurityQuestionHandler implements ErrorHandler {
    private static transient IpChange $ipChange;

    SecurityQuestionHandler() {
    }

    @Override // mail.login.error.ErrorHandler
    public void handle(String str, AlimeiSdkException alimeiSdkException, MailLoginPresenter mailLoginPresenter) {
        IpChange ipChange = $ipChange;
        if (!AndroidInstantRuntime.support(ipChange, "-1737595085")) {
            ExceptionDataModel exceptionData = alimeiSdkException.getExceptionData();
            // Without a data model there are no questions or session to pass on, so it only logs
            // and returns.
            if (exceptionData == null) {
                Logger2.verbose("DoubleFactorQuestionHandler", "handle doubleFactorQuestionHandler fail for dataModel is null");
                return;
            }
            // Passes null for the security phone and 2 as the last argument, where
            // DynamicVerifyHandler passes the phone and 3.
            MailDoubleFactorLoginActivity.actionStart(mailLoginPresenter.getActivity(), str, exceptionData.getSessionId(), exceptionData.getQuestions(), null, 2);
            // The log line is written only after the page is launched and, like the one in
            // AccountLockHandler, includes the account string.
            Logger2.verbose("DoubleFactorQuestionHandler", StringUtils2.concatStrings("3003 need second verify, account:", str));
            return;
        }
        ipChange.ipc$dispatch("-1737595085", new Object[]{this, str, alimeiSdkException, mailLoginPresenter});
    }
}
