/*
 * Session fragment with a visible header, bound by the caller to its activity and a mail snippet
 * whose conversation id it records.
 */
package com.alibaba.alimei.ui.library.fragment;

import android.annotation.SuppressLint;

import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.ui.library.activity.MessageSessionActivity;

@SuppressLint("InflateParams")
public class MessageSessionFragment extends BaseMessageSessionFragment {
    public void bindSession(MessageSessionActivity activity, MailSnippetModel model) {
        this.activity11 = activity;
        this.mailSnippet = model;
        // A null model fails here with a NullPointerException.
        this.conversationId = model.conversationId;
    }

    @Override
    protected boolean shouldShowHeader() {
        return true;
    }
}
