/*
 * Handles login error 3002 by opening the double-factor login page with the session id, questions
 * and security phone taken from the exception.
 */
package mail.login.error;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.exception.ExceptionDataModel;
import com.alibaba.alimei.ui.library.activity.MailDoubleFactorLoginActivity;
import com.alibaba.alimei.ui.library.mvp.MailLoginPresenter;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.log4.Logger2;

public class DynamicVerifyHandler implements ErrorHandler {
    private static transient IpChange $ipChange;

    DynamicVerifyHandler() {
    }

    @Override // mail.login.error.ErrorHandler
    public void handle(String str, AlimeiSdkException alimeiSdkException, MailLoginPresenter mailLoginPresenter) {
        IpChange ipChange = $ipChange;
        if (!AndroidInstantRuntime.support(ipChange, "1251732384")) {
            ExceptionDataModel exceptionData = alimeiSdkException.getExceptionData();
            // A missing data model only writes a verbose log line, so the user sees no page and no
            // dialog for this attempt.
            if (exceptionData == null) {
                Logger2.verbose("DoubleFactorDynamicHandler", "handle doubleFactorDynamicHandler fail for dataModel is null");
                return;
            }
            // This opens the same page as SecurityQuestionHandler, but passes the security phone
            // and 3 as the last argument, where that handler passes null and 2.
            MailDoubleFactorLoginActivity.actionStart(mailLoginPresenter.getActivity(), str, exceptionData.getSessionId(), exceptionData.getQuestions(), exceptionData.getSecurityPhone(), 3);
            return;
        }
        ipChange.ipc$dispatch("1251732384", new Object[]{this, str, alimeiSdkException, mailLoginPresenter});
    }
}
