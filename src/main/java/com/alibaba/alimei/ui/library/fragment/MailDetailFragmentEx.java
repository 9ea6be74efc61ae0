/*
 * Shows one mail as a detail fragment in the home pager, with its own title bar. On attach, and
 * again in restoreInstanceState, it registers itself with the home pager fragment found by tag.
 * The title bar is built lazily the first time getBottomView asks for the bar. refreshData decides
 * whether a model is the mail already shown, in which case only its flags, tags and headers are
 * synced, or another mail, in which case the views are cleared and the detail is reloaded from
 * local storage. Each method but blockLongClick first asks AndroidInstantRuntime whether a
 * replacement is registered under its key and, if so, forwards the call through ipc$dispatch.
 */
package com.alibaba.alimei.ui.library.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.account.util.MailUtils;

import com.alibaba.alimei.biz.base.ui.library.activity.AbsMainActivity;
import com.alibaba.alimei.biz.base.ui.library.fragment.AbsHomePagerFragment;
import com.alibaba.alimei.biz.base.ui.library.widget.TitleBarWebView;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.mail.base.DebouncedClickListener;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import ui.actionbar.ActionBarBuilder;
import ui.actionbar.PrimaryActionBarConfig;
import app.contact.callback.ViewContainer;
import app.account2.GeneralFeatureConfigHelper;
import app.log3.AlimeilLogger;
import app.log4.Logger2;
import app.menu.MenuItem2;
import app.bodyscale.MailTracker;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MailDetailFragmentEx extends MailBaseDetailFragment implements ViewContainer {
    private static transient IpChange $ipChange;
    /**
     * Set in onAttach; initTitleBar passes it to ActionBarBuilder, so the title bar can only be
     * built after attach.
     */
    private Activity attachedActivity;
    private TextView backButton;
    /**
     * Filled only in initTitleBar, where the ops container is its single entry.
     */
    private List<View> contentViews;
    private ViewGroup contentContainer2;
    /**
     * Besides holding the title view, a non-null value marks the title bar as built; getBottomView
     * checks it to build the bar only once.
     */
    private TextView titleText;

    /**
     * Builds the action bar into the inherited avatarLoader field and wires its buttons: back goes
     * to the action listener, the two ops items go to menuClickListener, and a tap on the bar
     * scrolls the mail to the top.
     */
    private void initTitleBar() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-224037428")) {
            ipChange.ipc$dispatch("-224037428", new Object[]{this});
            return;
        }
        this.avatarLoader = ActionBarBuilder.create(this.attachedActivity, new PrimaryActionBarConfig());
        // The left button view is taken before its icon is set; the back listener is attached to
        // that same view.
        this.backButton = this.avatarLoader.getLeftButton();
        this.avatarLoader.setLeftButton(UiResourceIds.backIcon);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            private static transient IpChange $ipChange;

            @Override
            public void onClick(View view) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-693938000")) {
                    ipChange.ipc$dispatch("-693938000", new Object[]{this, view});
                    return;
                }
                // The listener is read at click time, so one set later through setListener is
                // still used; with none set the click does nothing.
                MailBaseDetailFragment.MailDetailActionListener listener = MailDetailFragmentEx.this.actionListener;
                if (listener != null) {
                    listener.onBack();
                }
            }
        });
        this.titleText = this.avatarLoader.getTitleView();
        // INVISIBLE keeps the title's layout space while hiding its text.
        this.titleText.setVisibility(View.INVISIBLE);
        this.contentViews = new ArrayList<>();
        ViewGroup contentContainer = this.avatarLoader.getOpsContainer();
        this.contentContainer2 = contentContainer;
        this.contentViews.add(contentContainer);
        // Two ops items are added in this order; their action codes are handed to
        // menuClickListener when clicked.
        MenuItem2 ofActionAndIcon = MenuItem2.ofActionAndIcon(19, UiResourceIds.firstOpsItemIcon);
        MenuItem2 ofActionAndIcon2 = MenuItem2.ofActionAndIcon(0, UiResourceIds.secondOpsItemIcon);
        ArrayList<MenuItem2> arrayList = new ArrayList<>(4);
        arrayList.add(ofActionAndIcon);
        arrayList.add(ofActionAndIcon2);
        this.avatarLoader.addOpsItems(arrayList, this.menuClickListener);
        // A debounced tap anywhere on the bar scrolls the mail web view to the top; before the web
        // view exists the tap is ignored.
        this.avatarLoader.getBar().setOnClickListener(new DebouncedClickListener() {
            private static transient IpChange $ipChange;

            @Override
            public void onDebouncedClick(View view) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-84006274")) {
                    ipChange.ipc$dispatch("-84006274", new Object[]{this, view});
                    return;
                }
                TitleBarWebView webView = MailDetailFragmentEx.this.titleBarWebView;
                if (webView != null) {
                    webView.scrollToTop();
                }
            }
        });
    }

    /**
     * Stores the given string under the "extra_server_ids" argument so the fragment can read it
     * after being recreated.
     */
    public static MailDetailFragmentEx newInstance(String str) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "945856622")) {
            return (MailDetailFragmentEx) ipChange.ipc$dispatch("945856622", new Object[]{str});
        }
        MailDetailFragmentEx mailDetailFragmentEx = new MailDetailFragmentEx();
        Bundle bundle = new Bundle();
        bundle.putString("extra_server_ids", str);
        mailDetailFragmentEx.setArguments(bundle);
        return mailDetailFragmentEx;
    }

    /**
     * The first call builds the title bar; later calls return the same bar. Because building needs
     * attachedActivity, this must not run before onAttach.
     */
    @Override
    @NotNull
    public View getBottomView() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1447670080")) {
            return (View) ipChange.ipc$dispatch("1447670080", new Object[]{this});
        }
        if (this.titleText == null) {
            initTitleBar();
        }
        return this.avatarLoader.getBar();
    }

    /**
     * Redraws the current mail's detail views without loading any data.
     */
    public void refreshContent() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "835957488")) {
            ipChange.ipc$dispatch("835957488", new Object[]{this});
            return;
        }
        // Only a shown mail has detail views to refresh.
        if (this.mailDetail != null) {
            refreshDetailViews();
        }
    }

    /**
     * Example: the stored account "u1" equals the current one and the model's serverId "A" equals
     * mailId "A", so only flags and tags are synced. If the current account were "u2", or the id
     * were "B", the views would be cleared and mail "B" loaded.
     */
    public void refreshData(MailDetailModel mailDetailModel) {
        boolean z;
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "688837341")) {
            ipChange.ipc$dispatch("688837341", new Object[]{this, mailDetailModel});
            return;
        }
        // Tracked on every call, including a null model and the same mail.
        MailTracker.onMailDetailView();
        String currentAccountName2 = MailUtils.getCurrentAccountName2();
        // True when the current account differs from the stored accountName; it decides the path
        // below and is passed on to clearDetailViews.
        boolean equals = TextUtils.equals(currentAccountName2, accountName) ^ true;
        String serverId;
        // A null model, or the same account with no new server id (null id or the current id):
        // keep the loaded mail and only sync its flags. Any other case falls through to a full reload.
        if (mailDetailModel == null || (!equals && ((serverId = mailDetailModel.serverId) == null || serverId.equals(this.mailId)))) {
            Logger2.w("MailDetailFragmentEx", "[refreshData] same mail accountName:" + currentAccountName2 + " mAccountName:" + this.accountName + " mServerId:" + this.mailId + " model.serverId:" + (mailDetailModel != null ? mailDetailModel.serverId : null));
            // The stored account is replaced only by a non-empty name, so an empty current name
            // keeps the old one.
            if (!TextUtils.isEmpty(currentAccountName2)) {
                this.accountName = currentAccountName2;
            }
            // Flags are synced only when the loaded mail has the same non-null server id as the
            // model. A null model or a null model id ends here with just the account update.
            if (mailDetailModel != null && this.mailDetail != null && this.mailDetail.serverId != null && this.mailDetail.serverId.equals(mailDetailModel.serverId)) {
                // The reminder flag is copied, and the body is shown only when the model marks the
                // mail as a reminder.
                if (mailDetailModel.isReminder != this.mailDetail.isReminder) {
                    MailSnippetModel mailSnippetModel = this.mailDetail;
                    mailSnippetModel.isReminder = mailDetailModel.isReminder;
                    if (mailSnippetModel == null || !mailDetailModel.isReminder) {
                        z = false;
                    } else {
                        z = true;
                    }
                    setBodyVisible(z);
                }
                // Showing the mail marks it read locally before the unread badge is updated.
                this.mailDetail.isRead = true;
                updateUnreadBadge();
                this.mailDetail.tags = mailDetailModel.tags;
                updateTagView();
                updateHeaderViews();
                // Detail views are redrawn only once the HTML body has been loaded.
                if (this.mailDetail.hasMailHtmlBodyLoaded) {
                    refreshDetailViews();
                    return;
                }
                return;
            }
            return;
        }
        // Reached for a non-null model when the account changed, even with the same server id, or
        // when the same account got a different non-null server id.
        Logger2.w("MailDetailFragmentEx", "[refreshData] not same mail accountName:" + currentAccountName2 + " mAccountName:" + this.accountName + " mServerId:" + this.mailId + " model.serverId:" + mailDetailModel.serverId);
        if (!TextUtils.isEmpty(currentAccountName2)) {
            // The account is updated before clearDetailViews, which reads accountName to pick the
            // copy policy for the new mail.
            this.accountName = currentAccountName2;
        }
        this.mailId = mailDetailModel.serverId;
        this.mailDetail = mailDetailModel;
        mailDetailModel.isRead = true;
        // Addresses start unhidden for each newly loaded mail.
        this.addressesHidden = false;
        clearDetailViews(equals);
        Handler handler = this.handler;
        if (handler != null) {
            // Queues message 2 on the fragment's handler with an 800 ms delay before the local
            // load starts; skipped when there is no handler.
            handler.sendEmptyMessageDelayed(2, 800L);
        }
        loadMailDetailFromLocal();
    }

    /**
     * Repeats the registration done in onAttach. Nothing is registered unless the activity is an
     * AbsMainActivity and the tagged fragment is an AbsHomePagerFragment.
     */
    public void restoreInstanceState(Bundle bundle) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-506477642")) {
            ipChange.ipc$dispatch("-506477642", new Object[]{this, bundle});
            return;
        }
        FragmentActivity activity = getActivity();
        AlimeilLogger.logDebugTagged("MailDetailFragmentEx", " MailDetailFrgmentEx restoreInstanceState");
        if (activity instanceof AbsMainActivity) {
            Fragment findFragmentByTag = ((AbsMainActivity) activity).getSupportFragmentManager().findFragmentByTag("alimail_home_pager_fragment");
            if (findFragmentByTag instanceof AbsHomePagerFragment) {
                ((AbsHomePagerFragment) findFragmentByTag).addFragment(this);
            }
            Logger2.d("MailDetailFragmentEx", " MailDetailFrgmentEx restoreInstanceState reset listener");
        }
    }

    /**
     * The flag is passed unchanged to the base class; the per-mail state kept here is reset after
     * it.
     */
    @Override
    protected void clearDetailViews(boolean z) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "119850127")) {
            ipChange.ipc$dispatch("119850127", new Object[]{this, Boolean.valueOf(z)});
            return;
        }
        super.clearDetailViews(z);
        // Body state, mailbox name and log tag are cleared so nothing from the previous mail
        // carries over.
        this.bodyLoaded = false;
        this.mailboxName = null;
        this.logTag = null;
        TitleBarWebView titleBarWebView2 = this.titleBarWebView;
        if (titleBarWebView2 != null) {
            // The web view shows its loading state, and its content height is reset to 0 until new
            // content arrives.
            titleBarWebView2.showLoading();
            this.titleBarWebView.setRealContentHeight(0.0f);
        }
        if (!(this.translateView == null || this.translateView.getLayoutParams() == null)) {
            ((AbsoluteLayout.LayoutParams) this.translateView.getLayoutParams()).y = Integer.MAX_VALUE;
        }
        TextView textView = this.embeddedDateView;
        if (textView != null) {
            // The date view is reset to its default text and hidden, and its clicks go to this
            // fragment.
            textView.setText(UiResourceIds.embeddedDateText);
            this.embeddedDateView.setVisibility(View.GONE);
            this.embeddedDateView.setOnClickListener(this);
        }
        // The copy policy is applied on every clear once the web view exists. The else path
        // restores long clicks so a forbidden account does not leave them blocked for the next one.
        if (this.titleBarWebView == null) {
            return;
        }
        // The policy is read per account, so switching accounts can turn copy blocking on or off.
        if (GeneralFeatureConfigHelper.isForbiddenCopy(this.accountName)) {
            this.titleBarWebView.setLongClickable(false);
            this.titleBarWebView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View view) {
                    return MailDetailFragmentEx.blockLongClick(view);
                }
            });
            return;
        }
        this.titleBarWebView.setLongClickable(true);
        this.titleBarWebView.setOnLongClickListener(null);
    }

    /**
     * Stores the activity for initTitleBar, then registers with the home pager fragment when it
     * can be found.
     */
    @Override
    public void onAttach(Activity activity) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1032121222")) {
            ipChange.ipc$dispatch("-1032121222", new Object[]{this, activity});
            return;
        }
        super.onAttach(activity);
        this.attachedActivity = activity;
        AlimeilLogger.logDebugTagged("MailDetailFragmentEx", " MailDetailFrgmentEx onAttach check Activity");
        if (activity instanceof AbsMainActivity) {
            Fragment findFragmentByTag = ((AbsMainActivity) activity).getSupportFragmentManager().findFragmentByTag("alimail_home_pager_fragment");
            if (findFragmentByTag instanceof AbsHomePagerFragment) {
                ((AbsHomePagerFragment) findFragmentByTag).addFragment(this);
            }
            Logger2.d("MailDetailFragmentEx", " MailDetailFrgmentEx onAttach reset listener");
        }
    }

    @Override
    @NotNull
    public View getContentView() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2103064078")) {
            return (View) ipChange.ipc$dispatch("-2103064078", new Object[]{this});
        }
        return null;
    }

    /**
     * Returns true, so a secure load is requested unless a dispatched replacement answers
     * otherwise.
     */
    @Override
    protected boolean needsSecureLoad() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1300449322")) {
            return ((Boolean) ipChange.ipc$dispatch("-1300449322", new Object[]{this})).booleanValue();
        }
        return true;
    }

    @Override
    @NotNull
    public View getTopView() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1161450582")) {
            return (View) ipChange.ipc$dispatch("1161450582", new Object[]{this});
        }
        return null;
    }

    /**
     * Apart from the dispatch check the body is empty, so refreshing goes through refreshContent
     * or refreshData instead.
     */
    @Override
    public void refresh() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "629793597")) {
            ipChange.ipc$dispatch("629793597", new Object[]{this});
        }
    }

    /**
     * Returns false for any pair of coordinates unless a dispatched replacement decides otherwise.
     */
    @Override
    public boolean canSlide(float f, float f2) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1132757873")) {
            return ((Boolean) ipChange.ipc$dispatch("-1132757873", new Object[]{this, Float.valueOf(f), Float.valueOf(f2)})).booleanValue();
        }
        return false;
    }

    /**
     * The back button reads this field at click time, so the listener can be set before or after
     * the title bar is built.
     */
    @Override
    public void setListener(MailBaseDetailFragment.MailDetailActionListener mailDetailActionListener) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1586429957")) {
            ipChange.ipc$dispatch("1586429957", new Object[]{this, mailDetailActionListener});
            return;
        }
        this.actionListener = mailDetailActionListener;
    }

    // Consumes long clicks so the mail content cannot be selected when copying is forbidden.
    private static boolean blockLongClick(View view) {
        return true;
    }
}
