/*
 * Applies a loaded HTML body on the UI thread: it stores the body in the mail model and flags it
 * as loaded, then has the fragment replace inline images, show the html as quoted content and turn
 * quoted text on.
 */
package com.alibaba.alimei.ui.library.fragment;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class HtmlBodyLoadTask implements Runnable {

    final HtmlBodyCallback callback;
    final String html;

    @Override
    public void run() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1370169284")) {
            ipChange.ipc$dispatch("1370169284", new Object[]{this});
            return;
        }
        // The fragment may have become inactive between posting and running, and then the update
        // is skipped.
        if (!callback.fragment.isActive()) {
            return;
        }
        callback.model.htmlContent = html;
        callback.model.hasMailHtmlBodyLoaded = true;
        callback.fragment.replaceInlineImages();
        // The same html string is passed as both arguments.
        callback.fragment.showQuotedContent(html, html);
        callback.fragment.setIncludeQuotedText(true, true);
    }

    private static transient IpChange $ipChange;

    HtmlBodyLoadTask(HtmlBodyCallback callback, String html) {
        this.callback = callback;
        this.html = html;
    }
}
