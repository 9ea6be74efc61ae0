/*
 * Fallback login-error handler that shows a dialog with the login-error title and either a fixed
 * network-error message or the exception's own text.
 */
package mail.login.error;

import android.content.res.Resources;

import app.account.util.DialogFactory;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.mvp.MailLoginPresenter;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class GeneralErrorHandler implements ErrorHandler {
    private static transient IpChange $ipChange;

    GeneralErrorHandler() {
    }

    @Override // mail.login.error.ErrorHandler
    public void handle(String str, AlimeiSdkException alimeiSdkException, MailLoginPresenter mailLoginPresenter) {
        IpChange ipChange = $ipChange;
        if (!AndroidInstantRuntime.support(ipChange, "129151284")) {
            Resources resources = mailLoginPresenter.getActivity().getResources();
            // A network failure gets the fixed localized network-error string, whatever the
            // exception says.
            if (alimeiSdkException.isNetworkError()) {
                DialogFactory.showDialog(mailLoginPresenter.getActivity(), resources.getString(UiResourceIds.loginErrorTitle), resources.getString(UiResourceIds.networkErrorMessage), resources.getString(17039370), null, null);
            } else {
                // Every other failure shows getErrorMsg() as returned. Unlike DialogErrorHandler,
                // the text therefore varies with each exception, and the user sees whatever the
                // SDK put there.
                DialogFactory.showDialog(mailLoginPresenter.getActivity(), resources.getString(UiResourceIds.loginErrorTitle), alimeiSdkException.getErrorMsg(), resources.getString(17039370), null, null);
            }
        } else {
            ipChange.ipc$dispatch("129151284", new Object[]{this, str, alimeiSdkException, mailLoginPresenter});
        }
    }
}
