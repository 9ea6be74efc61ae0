/*
 * Receives the HTML body of a mail loaded for the compose screen and hands it to the UI thread. On
 * success it drops the result when the fragment's activity is finished or missing, or when the
 * fragment is no longer added. Otherwise it posts an HtmlBodyLoadTask, which reads this callback's
 * fragment and model fields. Failures are only logged.
 */
package com.alibaba.alimei.ui.library.fragment;

import app.account.api.Callback2;
import app.log4.Logger2;
import app.util2.ViewUtils2;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class HtmlBodyCallback implements Callback2<String> {
    
    /**
     * Package-private so that HtmlBodyLoadTask can reach the fragment and the mail model through
     * this callback.
     */
    final MessageComposeFragment fragment;
    final MailDetailModel model;

    @Override
    public void onSuccess(final String html) {
        // When a replacement is registered for this method id, the call is forwarded with this and
        // the html, and the body below is skipped.
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1314152072")) {
            ipChange.ipc$dispatch("1314152072", new Object[]{this, html});
            return;
        }
        if (ViewUtils2.isActivityFinished(fragment.getActivity())) {
            return;
        }
        if (fragment.getActivity() == null || !fragment.isAdded()) {
            return;
        }
        // The task runs later on the UI thread, so it checks the fragment's state again before
        // touching it.
        fragment.getActivity().runOnUiThread(new HtmlBodyLoadTask(this, html));
    }

    private static transient IpChange $ipChange;

    HtmlBodyCallback(MessageComposeFragment fragment, MailDetailModel model) {
        this.fragment = fragment;
        this.model = model;
    }

    @Override
    public void onException(AlimeiSdkException exception) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1741342181")) {
            ipChange.ipc$dispatch("-1741342181", new Object[]{this, exception});
            return;
        }
        // Errors are logged under the compose tag, and the fragment gets no notice of them.
        Logger2.errorWithThrowable("MessageCompose", exception);
    }
}
