package mail.login.error;

import android.text.TextUtils;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.exception.ExceptionDataModel;
import com.alibaba.alimei.ui.library.MailPageRouter;
import com.alibaba.alimei.ui.library.mvp.MailLoginPresenter;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.log4.Logger2;

/**
 * Opens the second-verify login page in mode 4 with the session id and security phone from the
 * exception, and the server's message when the session's code was refused.
 */
public class SecondVerifyHandler implements ErrorHandler {
    private static transient IpChange $ipChange;
    /** Session of the page opened last: the same session again means its code was refused. */
    private static String openedSessionId;

    SecondVerifyHandler() {
    }

    @Override // mail.login.error.ErrorHandler
    public void handle(String str, AlimeiSdkException alimeiSdkException, MailLoginPresenter mailLoginPresenter) {
        IpChange ipChange = $ipChange;
        if (!AndroidInstantRuntime.support(ipChange, "1033118740")) {
            ExceptionDataModel exceptionData = alimeiSdkException.getExceptionData();
            // Without exception data there is no session to pass on. The failure is only logged
            // and no page opens.
            if (exceptionData == null) {
                Logger2.verbose("SecondVerfiyHandler", "handle secondVerfiy fail for dataModel is null");
                return;
            }
            String failure = TextUtils.equals(openedSessionId, exceptionData.getSessionId()) ? alimeiSdkException.getErrorMsg() : null;
            openedSessionId = exceptionData.getSessionId();
            MailPageRouter.openSecondVerifyLogin(mailLoginPresenter.getActivity(), str, exceptionData.getSessionId(), exceptionData.getSecurityPhone(), 4, failure);
            return;
        }
        ipChange.ipc$dispatch("1033118740", new Object[]{this, str, alimeiSdkException, mailLoginPresenter});
    }
}
