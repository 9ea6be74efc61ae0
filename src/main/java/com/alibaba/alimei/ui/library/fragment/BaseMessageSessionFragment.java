/*
 * Shows the mails of one conversation in a recycler list and lets the user switch into a
 * multi-select edit mode. onCreate reads the current account, binds the mail proxy displayer's
 * observer and registers an account-change listener; onActivityCreated builds the adapter and
 * fills it for conversationId. After that, displayer callbacks re-pull the list through
 * refreshContent, which also sets the subject line. Entering or leaving edit mode slides the
 * session container and footer in or out, and the adapter's selection count drives the footer's
 * enabled state and the select-all label. Subclasses choose whether the header shows, and the host
 * hears clicks, mode changes and back presses through SessionCallback.
 */
package com.alibaba.alimei.ui.library.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.account.util.UiUtilities;

import com.alibaba.alimei.framework.displayer.DisplayerObserver;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.displayer.AbsMailProxyDisplayer;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.adapter.CMailRecyclerListAdapter;
import com.alibaba.alimei.ui.library.fragment.maillist.AbsMailListV2Fragment;
import com.alibaba.mail.base.activity.base.BaseActivity;
import com.alibaba.mail.base.component.FooterActionLayout;
import com.alibaba.mail.base.component.recyclerview.CommonRecyclerView;
import com.alibaba.mail.base.util.AnimatorUtils;

import app.util2.ViewUtils2;

import app.event.EventListener;
import app.event.EventMessage;

import java.lang.ref.WeakReference;
import java.util.List;

import app.log3.AlimeilLogger;

import app.log4.Logger2;

import app.menu.MenuItem2;

import app.account4.AlimeiSdkProxy;
import app.account4.MailFacade;

/**
 * 邮件会话通用fragment
 */
public abstract class BaseMessageSessionFragment extends AbsMailListV2Fragment implements View.OnClickListener {

    /**
     * Built only in onActivityCreated when an account exists, so it can stay null; refreshContent,
     * getSnippetList, toggleAll and onDestroy check for that.
     */
    protected CMailRecyclerListAdapter adapter = null;
    /**
     * Set in onAttach, with a fallback to getActivity() in bindViewHolder; onValueChanged reads
     * string resources through it.
     */
    protected Activity activity11;
    /**
     * Its conversationId keys the reloads in refreshContent and onActivityResult; while it is
     * null, refreshContent only passes the folder to the adapter.
     */
    protected MailSnippetModel mailSnippet;
    /**
     * Used only for the first fill of the adapter in onActivityCreated; later reloads go by
     * mailSnippet.conversationId.
     */
    protected String conversationId = null;
    protected FolderModel folder = null;
    //全选按钮
    protected TextView toggleTextView;
    protected View backButton;
    protected TextView subjectText;
    protected View sessionContainer;
    protected CommonRecyclerView recyclerView;
    /**
     * Created lazily by getDisplayer and reset to null by unregisterDisplayer after an account
     * change, so the next access binds to the new account.
     */
    protected AbsMailProxyDisplayer mailDisplayer = null;
    protected FooterActionLayout footerLayout;
    protected View collapsedView;
    protected View expandedView;
    protected View toggleButton;
    protected TextView countText;
    protected EventListener accountListener;
    private View headerView;
    protected UserAccountModel userAccount;
    protected BaseMessageSessionFragment.SessionCallback callback;
    /**
     * Only data changes and load success act; both re-pull the conversation through
     * refreshContent, and the other callbacks are left empty.
     */
    private DisplayerObserver displayerObserver = new DisplayerObserver(){
        @Override
        public void onPreloadSuccess() {
        }

        @Override
        public void onLoadStarted() {
        }

        @Override
        public void onDataChanged() {
            BaseMessageSessionFragment.this.refreshContent();
        }

        @Override
        public void onLoadSuccess() {
            BaseMessageSessionFragment.this.refreshContent();
        }

        @Override
        public void onLoadError(AlimeiSdkException e) {
        }
    };
    /**
     * Registers the observer at the moment it creates the displayer, so each displayer gets the
     * observer once. It reads userAccount.accountName, so it needs a non-null account.
     */
    private AbsMailProxyDisplayer getDisplayer() {
        if(mailDisplayer == null) {
            this.mailDisplayer = AlimeiSdkProxy.getMailProxyDisplayer(this.userAccount.accountName);
            this.mailDisplayer.registerObserver(this.displayerObserver);
        }
        return mailDisplayer;
    }
    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void onActivityCreated(Bundle savedInstanceState) {
        // Three cases: no account but an activity finishes the activity; no account and no
        // activity only runs the superclass setup; otherwise the list is built. The adapter is
        // created before super.onActivityCreated, so getAdapter already returns it during that
        // call.
        if(this.userAccount == null && this.getActivity() != null) {
            super.onActivityCreated(savedInstanceState);
            AlimeilLogger.logDebugTagged("MessageSessionFragment", "onActivityCreated mUserAccount is null, finish activity");
            this.getActivity().finish();
        } else if(this.userAccount == null) {
            super.onActivityCreated(savedInstanceState);
        } else {
            // The list is filled only from the displayer, here and in refreshContent, never by
            // pull or paging.
            this.recyclerView.setPullRefreshEnable(false);
            this.recyclerView.setLoadMoreEnable(false);
            this.adapter = new CMailRecyclerListAdapter((BaseActivity)this.getActivity(), this.userAccount.accountName, recyclerView);
            super.onActivityCreated(savedInstanceState);
            this.adapter.setCountListener(this);
            this.recyclerView.setAdapter(this.adapter);
            // Fills the list at once, then refreshContent runs so the subject text is set as well.
            this.adapter.replaceData(this.getDisplayer().getConversationMailList(this.conversationId));
            this.recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            this.refreshContent();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After leaving edit mode, it goes back when the conversation
        // has at most one mail left, or no list at all. Failures only get logged.
        if(2 == requestCode && resultCode == Activity.RESULT_OK) {
            // Edit mode is left before the check. With one mail left, or a null list, the host
            // gets onBack; with three mails the page stays. A null mailSnippet throws inside the
            // try and is only logged.
            this.closeSession();

            try
            {
                List<MailSnippetModel> conversationMailList = this.getDisplayer().getConversationMailList(this.mailSnippet.conversationId);
                if(conversationMailList == null || conversationMailList.size() <= 1) {
                    if(this.callback != null) {
                        this.callback.onBack();
                    }
                }
            }
            catch (Throwable e)
            {
                Logger2.errorWithThrowable("MessageSessionFragment", e);
            }
        }

    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity11 = activity;
    }

    /**
     * Back goes to the host, the toggle button leaves edit mode, and the toggle text selects or
     * clears everything; other views are ignored.
     */
    @Override
    public void onClick(View v) {
        if(this.backButton == v) {
            if(this.callback != null) {
                this.callback.onBack();
            }
        } else if(this.toggleButton == v) {
            this.closeSession();
        } else if(this.toggleTextView == v) {
            this.toggleAll();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The account comes from the facade here; onActivityCreated later checks it again before
        // it builds anything.
        this.userAccount = MailFacade.getAccountApi().getCurrentUserAccount();
        if(this.userAccount == null && this.getActivity() != null) {
            AlimeilLogger.logDebugTagged("MessageSessionFragment", "onCreate mUserAccount is null, finish activity");
            this.getActivity().finish();
        } else {
            // Registers directly instead of through getDisplayer, so the field is set and
            // getDisplayer then returns this same instance without registering twice.
            this.mailDisplayer = AlimeiSdkProxy.getMailProxyDisplayer(this.userAccount.accountName);
            this.mailDisplayer.registerObserver(this.displayerObserver);
            // The listener holds the fragment only weakly and is removed again in onDestroy.
            this.accountListener = new BaseMessageSessionFragment.AccountChangeListener(this);
            MailFacade.getStorage().registerEventListener(this.accountListener);
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        try
        {
            // The field check stops getDisplayer from creating and registering a fresh displayer
            // just to unregister it.
            if(this.mailDisplayer != null) {
                this.getDisplayer().unregisterObserver(this.displayerObserver);
            }

            if(this.adapter != null) {
                this.adapter.refreshAll();
            }
        }
        catch (Throwable e)
        {
            Logger2.errorWithThrowable("MessageSessionFragment", e);
        }

        // Sits outside the try so the storage listener is removed even when the cleanup above
        // throws.
        MailFacade.getStorage().unregisterEventListener(this.accountListener);
    }
    @Override
    protected void onEditModeChanged(boolean editModel) {
        //编辑模式
        if(!editModel) {
            // Leaving edit mode: the container slides out top to bottom. The end and cancel
            // handlers do the same work, so the header and footer settle the same way even when
            // the animation is cut short.
            android.animation.AnimatorSet animatorSet = AnimatorUtils.slideOut(sessionContainer, AnimatorUtils.Orientation.TOP_TO_BOTTOM);

            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    BaseMessageSessionFragment.this.sessionContainer.setVisibility(View.GONE);
                    BaseMessageSessionFragment.this.updateFooter();
                    BaseMessageSessionFragment.this.expandedView.setVisibility(View.VISIBLE);
                    BaseMessageSessionFragment.this.collapsedView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    BaseMessageSessionFragment.this.sessionContainer.setVisibility(View.GONE);
                    BaseMessageSessionFragment.this.updateFooter();
                    BaseMessageSessionFragment.this.expandedView.setVisibility(View.VISIBLE);
                    BaseMessageSessionFragment.this.collapsedView.setVisibility(View.GONE);
                }
            });
            animatorSet.start();
            // Selection is cleared at once, not after the animation ends.
            adapter.clearSelection();
        } else {
            // The footer is rebuilt disabled; onValueChanged enables it once something is
            // selected.
            this.updateFooter();
            this.sessionContainer.setVisibility(View.VISIBLE);

            // A container that has not been laid out yet is measured with unspecified specs, so it
            // has a measured height before the slide-in animation starts.
            if(this.sessionContainer.getMeasuredHeight() <= 0x00000000) {
                this.sessionContainer.measure(0, 0);
            }
            android.animation.AnimatorSet animatorSet = AnimatorUtils.slideIn(sessionContainer, AnimatorUtils.Orientation.BOTTOM_TO_TOP);
            animatorSet.start();
            this.expandedView.setVisibility(View.GONE);
            this.collapsedView.setVisibility(View.VISIBLE);
        }
        if(this.callback != null) {
            this.callback.onModeChanged(editModel);
        }
        // Edit mode sets selection mode 1 and normal mode sets 2; the visible rows are then
        // redrawn to match.
        adapter.setSelectionMode(!editModel ? 0x2 : 0x1);
        adapter.refreshVisibleItems();
    }
    @Override
    protected void initAdapter() {
        // Only click wiring is done here; the adapter itself is created in onActivityCreated.
        this.backButton.setOnClickListener(this);
        this.toggleButton.setOnClickListener(this);
        this.toggleTextView.setOnClickListener(this);
    }
    @Override
    protected void bindViewHolder(View rootView) {
        if(this.activity11 == null) {
            this.activity11 = this.getActivity();
        }
        this.headerView = (View) ViewUtils2.findView(rootView, ResourceIds.fragment_mail_display_top_view);
        this.subjectText = (TextView) ViewUtils2.findView(rootView, ResourceIds.fragment_mail_title_textview);
        this.recyclerView = (CommonRecyclerView)this.findViewIn(rootView, ResourceIds.fragment_mail_list_recyclerview);
        // Has to run before the header check below, since that check removes expandedView and
        // collapsedView, which this call looks up.
        this.bindViews2(rootView);
        this.sessionContainer = (View) ViewUtils2.findView(rootView, ResourceIds.session_container);
        this.footerLayout = (FooterActionLayout) ViewUtils2.findView(rootView, ResourceIds.main_navigation_activity_toolbar);
        ViewGroup parent = (ViewGroup) ViewUtils2.findView(rootView, ResourceIds.header_container);
        // Without a header, both header variants are taken out of their container; with one, the
        // container's padding is zeroed.
        if(!this.shouldShowHeader()) {
            parent.removeView(this.expandedView);
            parent.removeView(this.collapsedView);
        } else {
            parent.setPadding(0x00000000, 0x00000000, 0x00000000, 0x00000000);
        }

    }
    private void bindViews2(View rootView) {
        this.expandedView = (View) ViewUtils2.findView(rootView, ResourceIds.expanded_view);
        this.backButton = (View) ViewUtils2.findView(rootView, ResourceIds.back_button);
        this.collapsedView = (View) ViewUtils2.findView(rootView, ResourceIds.collapsed_view);
        this.toggleTextView = (TextView) ViewUtils2.findView(rootView, ResourceIds.toggle_text_view);
        this.countText = (TextView) ViewUtils2.findView(rootView, ResourceIds.count_text);
        this.toggleButton = (View) ViewUtils2.findView(rootView, ResourceIds.toggle_button);
    }
    /**
     * When the adapter reports isAllLoaded, the selection is cleared and the label goes back to
     * select-all; otherwise everything is selected and the label reads deselect-all.
     * onValueChanged uses the same check to set the label.
     */
    private void toggleAll() {
        if(this.adapter != null) {
            if(this.adapter.isAllLoaded()) {
                this.toggleTextView.setText(UiResourceIds.select_all);
                this.adapter.clearSelection();
            } else {
                this.toggleTextView.setText(UiResourceIds.deselect_all);
                this.adapter.selectAll();
            }
        }
    }
    private void updateFooter() {

        // The menu is rebuilt on each call and always starts disabled and unclickable; callers
        // enable it when needed.
        List<MenuItem2> items = this.buildMenuItems();
        this.footerLayout.setItems(items);
        ViewUtils2.setChildrenEnabled(this.footerLayout, false);
        ViewUtils2.setChildrenClickable(this.footerLayout, false);
        this.footerLayout.setOnMenuItemClickListener(this.itemActionHandler);
    }
    /**
     * Clearing the field makes the next getDisplayer call fetch and register a displayer for the
     * current userAccount.
     */
    private void unregisterDisplayer() {
        if(this.mailDisplayer != null) {
            this.mailDisplayer.unregisterObserver(this.displayerObserver);
            Logger2.debug("MessageSessionFragment", "----------unregisterMailDisplayer-----------");
            this.mailDisplayer = null;
        }
    }
    /**
     * 更新会话页面数据
     */
    protected void refreshContent() {
        try {
            // Does nothing until the fragment is added and the adapter exists.
            if(this.isAdded() && this.adapter != null) {
                this.adapter.setFolder(this.folder);
                if(this.mailSnippet != null) {
                    List<MailSnippetModel> e = this.getDisplayer().getConversationMailList(this.mailSnippet.conversationId);
                    this.adapter.replaceData(e);
                    // A null list counts as empty. The data is still replaced, but the subject
                    // keeps its old text.
                    int size = e != null?e.size():0;
                    if(size > 0) {
                        // The subject comes from the last mail: with three mails it is taken from
                        // index 2 after stripPrefixes, and an empty result shows the no-subject
                        // string.
                        String subjectString = UiUtilities.stripPrefixes(e.get(size - 1).subject);
                        this.subjectText.setText(TextUtils.isEmpty(subjectString)?this.getString(UiResourceIds.no_subject):subjectString);
                    }
                }
            }
        } catch (Throwable throwable) {
            // Any failure is printed and logged, so a displayer error never reaches the observer
            // callbacks.
            throwable.printStackTrace();
            Logger2.errorWithThrowable("exception for messageSessionFragment", throwable);
        }

    }
    /**
     * Returns true when it has handled back by leaving edit mode; false means the host should
     * handle back itself.
     */
    public boolean consumeBack() {
        if(this.isEditMode()) {
            this.closeSession();
            return true;
        } else {
            return false;
        }
    }

    /**
     *
     * @return 显示会话邮件列表页面，且论判断当前页面选中的邮件列表
     */
    @Override
    protected List<MailSnippetModel> getSnippetList() {
        // The selected mails, or null before the adapter exists.
        return this.adapter == null?null:this.adapter.getSelectedMails();
    }
    @Override
    public void onValueChanged(int number) {
        this.updateFooter();
        if(number > 0) {
            ViewUtils2.setChildrenEnabled(this.footerLayout, true);
            ViewUtils2.setChildrenClickable(this.footerLayout, true);
        } else {
            ViewUtils2.setChildrenEnabled(this.footerLayout, false);
            ViewUtils2.setChildrenClickable(this.footerLayout, false);
        }
        this.countText.setText(String.format(this.activity11.getResources().getString(UiResourceIds.selected_count_format), number));
        // The label follows the adapter state, so selecting the last unselected mail by hand also
        // switches it to deselect-all.
        boolean allLoaded = this.adapter.isAllLoaded();
        this.toggleTextView.setText(allLoaded?UiResourceIds.deselect_all:UiResourceIds.select_all);
    }

    /**
     * 点击事件处理
     * @param mail
     */
    @Override
    protected void onMailClick(MailSnippetModel mail) {
        // Null mails are ignored; otherwise the click is passed only to the host.
        if(mail != null) {
            if(this.callback != null) {
                this.callback.onSnippetSelected(mail);
            }
        }
    }
    // false: the header views are removed from their container
    protected abstract boolean shouldShowHeader();

    public void setFolder(FolderModel folder) {
        this.folder = folder;
    }

    public void setCallback(BaseMessageSessionFragment.SessionCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String getAccountId()
    {
        // Reads userAccount without a check, so it needs an account to be present.
        return this.userAccount.accountName;
    }

    @Override
    protected AbsBaseModel getCurrentModel() {
        return this.folder;
    }

    @Override
    protected CMailRecyclerListAdapter getAdapter() {
        return this.adapter;
    }

    @Override
    protected CommonRecyclerView getListView() {
        return this.recyclerView;
    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds2.fragment_message_session;
    }

    @Override
    protected View getSnackbarAnchor() {
        return this.headerView;
    }

    @Override
    public boolean canSlide(float touchX, float touchY) {
        // Sliding is never allowed on this page, whatever the touch point.
        return false;
    }

    protected boolean useDefaultTitleBar() {
        return false;
    }

    @Override
    protected void toggleSelection(MailSnippetModel mail) {
        this.adapter.toggleSelection(mail);
    }

    @Override
    protected boolean isSessionKeyEnabled() {
        return false;
    }

    // leaves edit mode
    public void closeSession() {
        // Same path as the toggle button and consumeBack; onActivityResult also uses it before it
        // checks the remaining mails.
        this.setEditMode(false);
    }

    /**
     * Every call site checks that a callback is set first, so a host can leave it unset.
     */
    public interface SessionCallback {

        /**
         * 点击某一封邮件时
         * @param mailSnippet 相应的摘要
         */
        void onSnippetSelected(MailSnippetModel mailSnippet);

        /**
         * 已进入或退出编辑模式
         * @param editMode 当前是否为编辑模式
         */
        void onModeChanged(boolean editMode);

        /**
         * 点击back
         */
        void onBack();
    }

    public static class AccountChangeListener implements EventListener {

        /**
         * A weak reference, so the registered listener does not by itself keep the fragment alive.
         */
        private WeakReference<BaseMessageSessionFragment> fragmentRef;

        public AccountChangeListener(BaseMessageSessionFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onEvent(EventMessage event) {
            BaseMessageSessionFragment fragment = this.getFragment();
            // Events are dropped once the fragment has been collected or is no longer attached.
            if(fragment != null && fragment.isAttached()) {
                String action = event.action;
                if("account_changed".equals(action)) {
                    // The new account replaces the old one, and the displayer is dropped so the
                    // next getDisplayer binds to this account.
                    fragment.userAccount = (UserAccountModel)event.data;
                    fragment.unregisterDisplayer();
                }

            }
        }

        private BaseMessageSessionFragment getFragment() {
            return this.fragmentRef.get();
        }
    }

    private boolean isAttached() {
        // Requires both an added state and a live activity before account events are applied.
        return this.isAdded() && this.getActivity() != null;
    }

}
