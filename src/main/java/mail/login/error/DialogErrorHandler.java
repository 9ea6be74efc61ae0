/*
 * Handles login error 3006 by showing a dialog with the login-error title and the login-denied
 * message, the same text whatever the exception carries.
 */
package mail.login.error;

import android.content.res.Resources;

import app.account.util.DialogFactory;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.mvp.MailLoginPresenter;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class DialogErrorHandler implements ErrorHandler {
    private static transient IpChange $ipChange;

    DialogErrorHandler() {
    }

    @Override // mail.login.error.ErrorHandler
    public void handle(String str, AlimeiSdkException alimeiSdkException, MailLoginPresenter mailLoginPresenter) {
        IpChange ipChange = $ipChange;
        if (!AndroidInstantRuntime.support(ipChange, "-685467385")) {
            // Strings come from the presenter's activity, which must be non-null because the
            // dialog is also shown on it.
            Resources resources = mailLoginPresenter.getActivity().getResources();
            // Only one button label is given; the two trailing nulls are passed on to
            // DialogFactory unchanged.
            DialogFactory.showDialog(mailLoginPresenter.getActivity(), resources.getString(UiResourceIds.loginErrorTitle), resources.getString(UiResourceIds.loginDeniedMessage), resources.getString(17039370), null, null);
            return;
        }
        ipChange.ipc$dispatch("-685467385", new Object[]{this, str, alimeiSdkException, mailLoginPresenter});
    }
}
