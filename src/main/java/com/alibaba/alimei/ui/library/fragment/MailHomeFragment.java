/*
 * Hosts the mail list for the one account named by the "extra_account_id" argument. onCreate reads
 * that argument and registers a storage event listener, onCreateView binds the views, and
 * onActivityCreated resolves the account: a logged-in account is made current if needed and the
 * list is embedded, while any other account goes through auto-login behind a loading view. Storage
 * events for this account create or refresh the list and show send toasts. The list reports its
 * state back through an item-action listener, which moves the list's own views into the title and
 * bottom containers and locks the drawer during selection.
 */
package com.alibaba.alimei.ui.library.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.sdk.model.NewMailNumModel;
import com.alibaba.alimei.ui.library.Callback;
import com.alibaba.alimei.ui.library.DimenRes;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.MailException;
import com.alibaba.alimei.ui.library.MailNavigator;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.activity.MailDetailActivity;
import com.alibaba.alimei.ui.library.activity.MessageComposeOpen;
import com.alibaba.alimei.ui.library.activity.MessageSessionActivity;
import com.alibaba.mail.base.widget.CustomDrawerLayout;
import com.alibaba.mail.base.widget.MatProgressWheel;

import app.account.api.Callback2;
import app.account4.AlimeiSdkProxy;
import app.account4.MailFacade;
import app.contact.callback.PageViews;
import app.event.EventListener;
import app.event.EventMessage;
import app.log3.AlimeilLogger;
import app.log4.Logger2;
import app.util2.TimeUtils;
import app.util2.ToastUtils2;
import app.util2.ViewUtils2;

import ui.actionbar.ActionBarBuilder;
import ui.actionbar.ActionBarView;
import ui.actionbar.PrimaryActionBarConfig;

import java.util.List;
import java.util.Map;

public class MailHomeFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "MailHomeFragment";

    private CustomDrawerLayout drawerLayout;
    private PageViews titleBar;
    private RelativeLayout titleBarContainer;
    private LinearLayout leftActionContainer;
    private LinearLayout subTitleContainer;
    private LinearLayout rightActionContainer;
    private LinearLayout bottomLeftContainer;
    private LinearLayout bottomRightContainer;
    private MatProgressWheel progressWheel;

    private View loadingView;
    private View retryView;
    private MailListFragmentEx messageListFragment;
    private String accountId;

    private View topView;
    /**
     * Set both by the list's visibility callback and by updateTitleBar; true while the list is in
     * selection mode.
     */
    private boolean selectMode;

    /**
     * Guards initMailFragment so the list is embedded once, although the account-switch callback,
     * the direct path and every finished folder sync all call it.
     */
    private boolean mailFragmentInited;

    /**
     * Runs after the views are bound. When the account is logged in but another account is
     * current, the list is built only after the switch succeeds. If the switch fails, it is
     * logged and the retry view is shown.
     */
    private void initAccount(){

       // On the auto-login path no list is built here; the loading view stays until a
       // basic_SyncFolder event for this account with status 1 or 2 reaches mailEventListener.
       if(AlimeiSdkProxy.getAccountApi().hasLogin(accountId)){
           if(!TextUtils.equals(AlimeiSdkProxy.getAccountApi().getCurrentAccountName(),accountId)){


                  AlimeiSdkProxy.getAccountApi().setCurrentAccount(accountId, new Callback2<Callback2.Singleton>() {
                      @Override
                      public void onSuccess(Callback2.Singleton singleton) {
                          initMailFragment();
                          showContent();
                      }

                      @Override
                      public void onException(AlimeiSdkException e) {

                          Logger2.error(TAG, "setCurrentAccount fail",e);
                          if (ViewUtils2.isActivityFinished(getActivity())) {
                              return;
                          }
                          showRetry();
                      }
                  });

           }else{
               initMailFragment();
               showContent();

           }


       }else{

           // not logged in yet: try the automatic login
           checkAutoLogin();
       }
    }
    private void initTitleBar() {
        ActionBarView actionBar = ActionBarBuilder.create(getActivity(), new PrimaryActionBarConfig());
        actionBar.setLeftButton(UiResourceIds.leftButtonIcon);
        actionBar.setTitle(UiResourceIds.titleText);
        // Width -1 is MATCH_PARENT; the height comes from the action-bar dimension, and the bar is
        // pinned to the top of the container that is visible during loading and retry.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, this.getResources().getDimensionPixelSize(DimenRes.actionBarHeight));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        View actionBarView = actionBar.getBar();
        titleBarContainer.addView(actionBarView, layoutParams);
    }

    /**
     * Also stores the argument in accountId as a side effect. It reads getArguments() directly, so
     * the fragment must be created with an arguments bundle.
     */
    private boolean hasAccountArgument(){
        Bundle bundle = getArguments();
        accountId = bundle.getString("extra_account_id");
        return !TextUtils.isEmpty(accountId);
    }

    private void initMailFragment() {

        if (mailFragmentInited){
            Logger2.verbose(TAG, "initMailFragment has finish");
            return;
        }
        Logger2.verbose(TAG, "initing mail fragment");
        // The guard above returned if the flag was true, so this always sets it to true.
        mailFragmentInited= !mailFragmentInited;

        messageListFragment = new MailListFragmentEx();
        // Uses the host activity's fragment manager. commitAllowingStateLoss does not throw when
        // the activity state is already saved, which matters because this runs from asynchronous
        // callbacks; the transaction may then be lost on restore.
        getActivity().getSupportFragmentManager().beginTransaction().replace(ResourceIds.messageListContainer, messageListFragment).commitAllowingStateLoss();
        // The commit only schedules the transaction, so the listener is attached before the list
        // fragment runs its lifecycle.
        messageListFragment.setItemActionListener(listCallback);
    }

    private void bindViews (View parent){
        this.drawerLayout = ((CustomDrawerLayout)ViewUtils2.findView(parent, ResourceIds.drawerLayout));
        this.titleBarContainer = (RelativeLayout)ViewUtils2.findView(parent, ResourceIds.titleBarContainer);
        this.progressWheel = (MatProgressWheel)ViewUtils2.findView(parent,ResourceIds.progressWheel);
        this.loadingView = (View)ViewUtils2.findView(parent,ResourceIds.loadingView);
        this.retryView = (View)ViewUtils2.findView(parent,ResourceIds.retryView);
        this.topView = (View)ViewUtils2.findView(parent,ResourceIds.topView);
        this.leftActionContainer = (LinearLayout)ViewUtils2.findView(parent,ResourceIds.leftActionContainer);
        this.subTitleContainer  = (LinearLayout)ViewUtils2.findView(parent,ResourceIds.subTitleContainer);
        this.rightActionContainer = (LinearLayout)ViewUtils2.findView(parent,ResourceIds.rightActionContainer);
        this.bottomLeftContainer=(LinearLayout)ViewUtils2.findView(parent,ResourceIds.bottomLeftContainer);
        this.bottomRightContainer=(LinearLayout)ViewUtils2.findView(parent,ResourceIds.bottomRightContainer);
        // Starts with the drawer unlocked; selection mode later locks it through the list
        // callback.
        setDrawerEnabled(true);
        initTitleBar();
    }

    private void showContent(){

        drawerLayout.setVisibility(View.VISIBLE);
        // In content mode the built-in action bar is hidden, because updateTitleBar fills the
        // title containers with views supplied by the list.
        titleBarContainer.setVisibility(View.GONE);

    }
    private void showRetry(){

        drawerLayout.setVisibility(View.GONE);
        titleBarContainer.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        retryView.setVisibility(View.VISIBLE);
    }

    private void showLoading(){
        drawerLayout.setVisibility(View.GONE);
        titleBarContainer.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.GONE);
    }

    /**
     * Views handed over by the list may still be attached elsewhere; Android throws
     * IllegalStateException when adding a view that already has a parent, so each one is detached
     * first.
     */
    private void removeFromParent(View view){

        if(view!=null){

            ViewParent parent = view.getParent();
            if(parent!=null){
                if(parent instanceof ViewGroup){
                    ((ViewGroup)parent).removeView(view);
                }
            }
        }
    }
    private EventListener mailEventListener = new EventListener() {
        @Override
        public void onEvent(EventMessage event) {

            // Events for other accounts are ignored. TextUtils.equals treats two nulls as equal,
            // so with no account argument only events with a null account name pass.
            if (!TextUtils.equals(event.accountName, accountId)) {
                return;
            }
            if ("basic_SyncFolder".equals(event.action)) {
                // Statuses 1 and 2 both end the wait, so the list is shown once the folder sync
                // ends with either status.
                if (1 == event.status || 2 == event.status){
                    Logger2.warn(TAG, "syncFolder finish status " + event.status);
                    initMailFragment();
                    showContent();
                }
            }
            // Status 0 is the start toast, 1 success, 2 failure; any other status shows nothing.
            if ("basic_SendMail".equals(event.action)) {
                if (event.status == 0) {
                    ToastUtils2.showShortToast(getActivity(), UiResourceIds.sendStartedText);
                } else if (event.status == 1) {

                    String scheduleDate =  event.param3;
                    // param3 carries an optional scheduled time; when present it is parsed to
                    // milliseconds, formatted as a message time and inserted into the
                    // scheduled-send format string.
                    if(TextUtils.isEmpty(scheduleDate)){
                        ToastUtils2.showShortToast(getActivity(), UiResourceIds.sendSucceededText);
                    }else {
                        long scheduleTime=   app.util4.TimeUtils.parseDefaultTime(scheduleDate);
                        String format = String.format(getString(UiResourceIds.scheduledSendFormat), TimeUtils.formatMessageTime(scheduleTime));
                        ToastUtils2.showShortToast(getActivity(), format);
                    }

                } else if (event.status == 2) {
                    ToastUtils2.showShortToast(getActivity(), UiResourceIds.sendFailedText);
                }
            } else if ("basic_SyncNewMail".equals(event.action)
                    || "basic_SyncMail".equals(event.action) || "basic_syncTagMail".equals(event.action)) {
                // Refreshes only once the list exists; sync events that arrive before
                // initMailFragment are dropped.
                if ((event.status == 1 || event.status == 2) && messageListFragment != null) {
                    messageListFragment.refreshList();
                }
            }
        }
    };
    private MessageListFragment.MailItemActionListener listCallback = new MessageListFragment.MailItemActionListener() {
        @Override
        public void onNewMailCounts(Map<String, NewMailNumModel> newMailCounts) {

        }

        @Override
        public void onStartSync() {
            // A sync start rebuilds the title bar in normal mode from the list's views.
            updateTitleBar(messageListFragment, false, true);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            selectMode = visible;
            updateTitleBar(messageListFragment, visible, false);
            // The drawer is locked closed while selecting and unlocked again when selection ends.
            setDrawerEnabled(!visible);
        }

        @Override
        public void onItemClick(MailSnippetModel mailSnippetModel, FolderModel folder, UserAccountModel account) {
            // Drafts reopen in the composer by snippet id; everything else goes to openMailItem,
            // which repeats the draft check and skips a null snippet.
            if (folder != null && folder.isDraftFolder()) {
                MessageComposeOpen.openDraft(getActivity(), mailSnippetModel.getId());
            } else {
                openMailItem(mailSnippetModel, folder, account);
            }
        }

        private void openMailItem(MailSnippetModel snippetModel, FolderModel folder, UserAccountModel account) {
            if (folder != null && folder.isDraftFolder()) {
                MessageComposeOpen.openDraft(getActivity(), snippetModel.getId());
            } else {

                if (snippetModel != null) {

                    // Conversation snippets open the session screen together with the folder;
                    // single mails open the detail screen with only the snippet.
                    if (snippetModel.isConversation) {
                        MessageSessionActivity.launchWithModel(getActivity(), snippetModel, folder);
                    } else {

                        MailDetailActivity.start(getActivity(),snippetModel);
                    }
                }
            }
        }
    };
    public void setDrawerEnabled(boolean enabled) {
        // Both the custom slide flag and the standard lock mode of the start-side drawer are set,
        // so the drawer can neither be swiped nor opened while disabled.
        drawerLayout.setEnableSlide(enabled);
        if(enabled){
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
        }else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
        }


    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views used by showContent and showRetry are bound before
        // the account is resolved.
        initAccount();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(ResourceIds.retryView == id){

            // Retry reruns only the auto-login path, not the account switch done in initAccount.
            checkAutoLogin();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean blindAccount = hasAccountArgument();
        // Without an account the listener is never registered; the views are still inflated later,
        // with accountId null.
        if (!blindAccount) {
            ToastUtils2.showShortToast(getActivity(), UiResourceIds.missingAccountText);
            return;
        }
        MailFacade.getStorage().registerEventListener(mailEventListener, "basic_SendMail", "basic_SyncFolder", "basic_SyncMail", "basic_SyncNewMail", "basic_syncTagMail");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View contentView = inflater.inflate(LayoutIds2.mailHomeLayout, container, false);
        bindViews(contentView);
        setupRetryListener();

        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops events reaching a destroyed fragment and its views.
        MailFacade.getStorage().unregisterEventListener(mailEventListener);
    }

    private void setupRetryListener() {
        retryView.setOnClickListener(this);
    }
    private void checkAutoLogin() {

        // Loading is shown first; success only logs, since the list is built later by the
        // folder-sync event.
        showLoading();
        MailNavigator.checkAutoLogin(accountId, new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Logger2.verbose(TAG, "account: " + accountId + " login success");

            }

            @Override
            public void onException(MailException e) {

                Logger2.verbose(TAG, "account: " + accountId + " login fail");
                // Skips toast and view changes when the activity is already finishing, because the
                // callback may arrive after it is gone.
                if (ViewUtils2.isActivityFinished(getActivity())) {
                    return;
                }
                ToastUtils2.showShortToast(getActivity(), UiResourceIds.loginFailedText);
                showRetry();
            }

        });
    }

    /**
     * The isSyncingMsg flag is accepted but not read here. In normal mode the body view goes to
     * the left container, the header to the subtitle container and each child view to the right
     * container, and both bottom bars are cleared and hidden. In selection mode the toolbar and
     * footer fill the bottom bars and the top containers keep their content.
     */
    private void updateTitleBar(PageViews view, boolean selectMode,boolean isSyncingMsg) {
        AlimeilLogger.logDebugTagged(TAG, " HomeActivity updatetitlebar ITitleBar = " + view);
        this.selectMode = selectMode;
        this.titleBar = view;

        if (!selectMode) {
            View bodyView = view.getBodyView();
            View headerView = view.getHeaderView();
            List<View> actionViews = view.getChildViews();
            // Each container is cleared before refilling, so repeated calls such as one per sync
            // start do not stack duplicate views.
            leftActionContainer.removeAllViews();

            if (bodyView != null) {
                removeFromParent(bodyView);
                bodyView.setVisibility(View.VISIBLE);
                leftActionContainer.addView(bodyView);

            }

            subTitleContainer.removeAllViews();
            if (headerView != null) {
                removeFromParent(headerView);
                headerView.setVisibility(View.VISIBLE);
                // -1 by -2 is MATCH_PARENT width and WRAP_CONTENT height; the header fills the
                // subtitle row and sits vertically centred at the left.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                subTitleContainer.addView(headerView, layoutParams);
            }

            rightActionContainer.removeAllViews();
            if (actionViews != null) {
                // Null entries in the list are skipped; the rest are added in list order, each
                // with MATCH_PARENT width and centred vertically.
                for (int i = 0; i < actionViews.size(); i++) {
                    View actionView = actionViews.get(i);
                    if (actionView != null) {
                        removeFromParent(actionView);
                        actionView.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                        layoutParams.gravity = Gravity.CENTER_VERTICAL;
                        rightActionContainer.addView(actionView, layoutParams);
                    }
                }
            }
            bottomLeftContainer.removeAllViews();
            bottomLeftContainer.setVisibility(View.GONE);

            bottomRightContainer.removeAllViews();
            bottomRightContainer.setVisibility(View.GONE);
        } else {
            View toolbarView = view.getToolbarView();
            View footerView = view.getFooterView();
            // The bottom bars are made visible before refilling; in normal mode they are hidden
            // again, so they show only during selection.
            bottomLeftContainer.setVisibility(View.VISIBLE);
            bottomLeftContainer.removeAllViews();

            if (toolbarView != null) {
                removeFromParent(toolbarView);
                toolbarView.setVisibility(View.VISIBLE);
                bottomLeftContainer.addView(toolbarView);
            }
            bottomRightContainer.setVisibility(View.VISIBLE);
            bottomRightContainer.removeAllViews();
            if (footerView != null) {
                removeFromParent(footerView);
                footerView.setVisibility(View.VISIBLE);
                bottomRightContainer.addView(footerView);
            }
        }
    }



}
