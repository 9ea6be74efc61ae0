/*
 * Headerless session fragment that serves as a ViewContainer, exposing its collapsed, expanded and
 * container views as the top, bottom and content views. Callers bind it to an activity, snippet
 * and folder, and binding also refreshes its content. When it is attached, or restores state,
 * inside an AbsMainActivity, it finds the home pager fragment by tag and asks that fragment to
 * remove it.
 */
package com.alibaba.alimei.ui.library.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.alibaba.alimei.biz.base.ui.library.activity.AbsMainActivity;
import com.alibaba.alimei.biz.base.ui.library.fragment.AbsHomePagerFragment;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;

import app.contact.callback.ViewContainer;
import app.log3.AlimeilLogger;
import app.log4.Logger2;

import org.jetbrains.annotations.NotNull;

@SuppressLint("InflateParams")
public class MessageSessionFragmentEx extends BaseMessageSessionFragment implements ViewContainer {
    public void bindSessionWithFolder(Activity activity, MailSnippetModel model, FolderModel folder) {
        this.activity11 = activity;
        this.mailSnippet = model;
        this.conversationId = model.conversationId;
        this.folder = folder;
        // The refresh comes last, after every field for the new session has been assigned.
        refreshContent();
    }

    public void restoreInstanceState(Bundle inState) {
        FragmentActivity activity = getActivity();
        AlimeilLogger.logDebugTagged("MessageSessionFragment", " MessageSessionFragmentEx restoreInstanceState");
        // Outside an AbsMainActivity there is no home pager to look up, so nothing happens;
        // inState is never read.
        if (null == activity || !(activity instanceof AbsMainActivity)) {
            return;
        }

        AbsMainActivity mainActivity = (AbsMainActivity) activity;
        FragmentManager mgr = mainActivity.getSupportFragmentManager();

        Fragment fragment = mgr.findFragmentByTag("alimail_home_pager_fragment");
        // instanceof also rejects a null result, so a missing tag is skipped quietly.
        if (fragment instanceof AbsHomePagerFragment) {
            ((AbsHomePagerFragment) fragment).removeFragment(this);
        }

        Logger2.debug("MessageSessionFragment", " MessageSessionFragmentEx restoreInstanceState reset listener");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // getActivity() is read after super.onAttach, which has already linked this fragment to
        // its host.
        if (null == getActivity() || !(getActivity() instanceof AbsMainActivity)) {
            return;
        }

        AbsMainActivity mainActivity = (AbsMainActivity) getActivity();
        FragmentManager mgr = mainActivity.getSupportFragmentManager();

        Fragment fragment = mgr.findFragmentByTag("alimail_home_pager_fragment");
        // Same lookup and removal as in restoreInstanceState, repeated on every attach.
        if (fragment instanceof AbsHomePagerFragment) {
            ((AbsHomePagerFragment) fragment).removeFragment(this);
        }

        Logger2.debug("MessageSessionFragment", " MessageSessionFragmentEx onAttach reset listener");
    }

    @Override
    protected boolean shouldShowHeader() {
        return false;
    }

    @NotNull
    @Override
    public View getTopView() {
        return this.collapsedView;
    }

    @NotNull
    @Override
    public View getBottomView() {
        return this.expandedView;
    }

    @Override
    public void refresh() {
        // Refreshing this container closes the session rather than reloading it.
        closeSession();
    }

    @NotNull
    @Override
    public View getContentView() {
        return this.sessionContainer;
    }
}
