/*
 * Hosts a mail account's home screen: a drawer layout for the mail content, and a container with a
 * title bar, a loading view and a retry view for the states before that. onCreate reads the
 * account name from the arguments and registers two storage event listeners, and onCreateView
 * binds the views. onActivityCreated then either makes the account current and queries a folder,
 * or runs auto-login. The message list fragment is installed once, either when that folder query
 * returns a folder or when a later folder-sync event reports completion. Mail events for the same
 * account raise send-result toasts and forward sync completion to the list fragment.
 */
package com.alibaba.alimei.ui.library.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.maininterface.library.AliMailMainInterface;
import com.alibaba.alimei.sdk.api.FolderApi;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.ui.library.Callback;
import com.alibaba.alimei.ui.library.DimenRes;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.MailException;
import com.alibaba.alimei.ui.library.MailNavigator;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.mail.base.widget.CustomDrawerLayout;
import com.alibaba.mail.base.widget.MatProgressWheel;

import ui.actionbar.ActionBarBuilder;
import ui.actionbar.ActionBarView;
import ui.actionbar.PrimaryActionBarConfig;
import app.account.api.Callback2;

import app.event.EventListener;
import app.event.EventMessage;
import app.log4.Logger2;
import app.account4.AlimeiSdkProxy;
import app.account4.MailFacade;
import app.util2.ToastUtils2;
import app.util2.ViewUtils2;

public class AliMailHomeFragment extends Fragment implements View.OnClickListener {

    /**
     * drawerLayout and contentContainer are shown as alternatives: showMailContent shows only the
     * drawer, and the other two show* methods show only the container.
     */
    private CustomDrawerLayout drawerLayout;
    private RelativeLayout contentContainer;
    private MatProgressWheel loadingWheel;
    private View loadingView;
    private View retryView;

    /**
     * Set by hasAccountArgument in onCreate; both event listeners drop any event whose account
     * name differs from this value.
     */
    private String accountName;

    /**
     * Both the folder query path and folderSyncListener can reach initMailFragment, so this flag
     * keeps the list fragment from being created and committed twice.
     */
    private boolean mailFragmentInited;
    /**
     * Stays null until initMailFragment runs, which is why mailEventListener checks it before
     * forwarding sync results.
     */
    protected MessageListFragment mailListFragment;

    /**
     * Registered in onCreate for folder-sync events; it removes itself after the first finished
     * status, so later folder syncs do not reach it.
     */
    private EventListener folderSyncListener = new EventListener() {
        @Override
        public void onEvent(EventMessage eventMessage) {
            if (!TextUtils.equals(eventMessage.accountName, accountName)) {
                return;
            }

            if ("basic_SyncFolder".equals(eventMessage.action)) {
                // status 1 or 2: folder sync has finished
                if (1 == eventMessage.status || 2 == eventMessage.status) {
                    Logger2.warn("MailHomeFragment", "syncFolder finish status " + eventMessage.status);
                    initMailFragment();
                    showMailContent();
                    MailFacade.getStorage().unregisterEventListener(this);
                }
            }
        }
    };

    /**
     * A logged-in account that isn't current is made current before the inbox is queried.
     * Otherwise the auto-login flow runs. If switching fails, it is logged and the failure view is
     * shown.
     */
    private void loadAccount() {
        if (AlimeiSdkProxy.getAccountApi().hasLogin(accountName)) {
            if (!TextUtils.equals(AlimeiSdkProxy.getAccountApi().getCurrentAccountName(), accountName)) {
                // Switching accounts is asynchronous; the folder query starts only from onSuccess,
                // after the switch has completed.
                AlimeiSdkProxy.getAccountApi().setCurrentAccount(accountName, new Callback2<Callback2.Singleton>() {
                    @Override
                    public void onSuccess(Singleton singleton) {
                        syncInboxFolder();
                    }

                    @Override
                    public void onException(AlimeiSdkException e) {
                        Logger2.error("MailHomeFragment", "setCurrentAccount fail", e);
                        // The failure view is skipped when the activity is already finished, so no
                        // hidden views are changed.
                        if (ViewUtils2.isActivityFinished(getActivity())) {
                            return;
                        }
                        showLoginFailedView();
                    }
                });
            } else {
                syncInboxFolder();
            }
        } else {
            checkAutoLogin();
        }
    }

    private void syncInboxFolder() {
        final FolderApi folderApi = AlimeiSdkProxy.getFolderApi(accountName);
        if (null != folderApi) {
            // Type 0 is queried through a callback. A non-null folder shows the list at once,
            // while a null result or an exception starts a folder sync whose completion arrives at
            // folderSyncListener.
            folderApi.queryFolderByType(0, new Callback2<FolderModel>() {
                @Override
                public void onSuccess(FolderModel folderModel) {
                    if (ViewUtils2.isActivityFinished(getActivity())) {
                        return;
                    }

                    if (null != folderModel) {
                        initMailFragment();
                        showMailContent();
                    } else {
                        folderApi.startSyncFolder(false);
                    }
                }

                @Override
                public void onException(AlimeiSdkException e) {
                    Logger2.errorWithThrowable("MailHomeFragment", e);
                    folderApi.startSyncFolder(false);
                }
            });
        } else {
            // With no FolderApi, only a log entry is written and the current visibility state is
            // left unchanged.
            Logger2.verbose("MailHomeFragment", "findInbox fail for folderApi is null");
        }
    }

    private void initTitleBar() {
        // The title bar is built in code and added at the top of contentContainer, so it is
        // visible only in the loading and retry states.
        ActionBarView titleBar = ActionBarBuilder.create(getActivity(), new PrimaryActionBarConfig());
        titleBar.setLeftButton(UiResourceIds.leftButtonText);
        titleBar.setTitle(UiResourceIds.titleInbox);
        int height = getResources().getDimensionPixelSize(DimenRes.titleBarHeight);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        View bar = titleBar.getBar();
        contentContainer.addView(bar, layoutParams);
    }

    private boolean hasAccountArgument() {
        // Assigns accountName as a side effect; getArguments() must be non-null here, or this call
        // throws a NullPointerException.
        accountName = getArguments().getString("extra_account_id");
        return !TextUtils.isEmpty(accountName);
    }

    private void initMailFragment() {
        if (mailFragmentInited) {
            Logger2.verbose("MailHomeFragment", "initMailFragment has finish");
            return;
        }

        Logger2.verbose("MailHomeFragment", "initing mail fragment");
        mailFragmentInited = true;
        mailListFragment = createMailListFragment2();

        // The transaction uses the activity's fragment manager, and commitAllowingStateLoss lets
        // it commit from async callbacks even after the activity state has been saved.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(ResourceIds.mailListContainer, mailListFragment)
                .commitAllowingStateLoss();
    }

    private void bindViews(View contentView) {
        drawerLayout = (CustomDrawerLayout) ViewUtils2.findView(contentView, ResourceIds.drawerLayout);
        contentContainer = (RelativeLayout) ViewUtils2.findView(contentView, ResourceIds.contentContainer);
        loadingWheel = (MatProgressWheel) ViewUtils2.findView(contentView, ResourceIds.loadingWheel);
        loadingView = ViewUtils2.findView(contentView, ResourceIds.loadingView);
        retryView = ViewUtils2.findView(contentView, ResourceIds.retryView);

        // Must follow the findView calls, because setDrawerEnabled dereferences drawerLayout;
        // calling the public setDrawerEnabled before onCreateView fails for the same reason.
        setDrawerEnabled(true);

        initTitleBar();
    }

    private void showMailContent() {
        drawerLayout.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.GONE);
    }

    private void showLoginFailedView() {
        drawerLayout.setVisibility(View.GONE);
        contentContainer.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        retryView.setVisibility(View.VISIBLE);
    }

    private void showLoadingView() {
        drawerLayout.setVisibility(View.GONE);
        contentContainer.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(LayoutIds2.mailHome, container, false);
        bindViews(contentView);
        setListeners();
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so every view is bound before loadAccount changes
        // visibility. With no account name, nothing is loaded and the layout stays as inflated.
        if (TextUtils.isEmpty(accountName)) {
            return;
        }

        loadAccount();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a missing account, a toast is shown and neither listener is registered.
        if (!hasAccountArgument()) {
            ToastUtils2.showShortToast(getActivity(), UiResourceIds.mailAccountNotFound);
            return;
        }

        // Four mail actions go to mailEventListener and folder sync goes to folderSyncListener;
        // both are unregistered in onDestroy.
        MailFacade.getStorage().registerEventListener(mailEventListener, "basic_SendMail", "basic_SyncMail", "basic_SyncNewMail", "basic_syncTagMail");
        MailFacade.getStorage().registerEventListener(folderSyncListener, "basic_SyncFolder");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        MailFacade.getStorage().unregisterEventListener(mailEventListener);
        MailFacade.getStorage().unregisterEventListener(folderSyncListener);
    }

    private void setListeners() {
        retryView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Retry reruns only auto-login, not loadAccount.
        if (ResourceIds.retryView == id) {
            checkAutoLogin();
        }
    }

    private void checkAutoLogin() {
        // The loading view is shown before the asynchronous check. onSuccess below only logs, so
        // this callback does not change the loading state itself.
        showLoadingView();
        MailNavigator.checkAutoLogin(accountName, new Callback<Boolean>() {
            @Override
            public void onException(MailException e) {
                Logger2.verbose("MailHomeFragment", "account: " + accountName + " login fail");
                if (ViewUtils2.isActivityFinished(getActivity())) {
                    return;
                }

                ToastUtils2.showShortToast(getActivity(), UiResourceIds.loginFail);
                showLoginFailedView();
            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                Logger2.verbose("MailHomeFragment", "account: " + accountName + " login success");
            }
        });
    }

    public void setDrawerEnabled(boolean enable) {
        drawerLayout.setEnableSlide(enable);
        // true enables sliding and unlocks the start drawer; false disables sliding and locks that
        // drawer closed.
        if (enable) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
        }
    }

    private EventListener mailEventListener = new EventListener() {
        @Override
        public void onEvent(EventMessage eventMessage) {
            if (!TextUtils.equals(eventMessage.accountName, accountName)) {
                return;
            }

            // For send events, status 0 shows the start tip and 2 the failure tip. Status 1 shows
            // the plain success tip when param3 is empty; otherwise param3 is parsed as a time and
            // formatted into the sendTime string.
            if ("basic_SendMail".equals(eventMessage.action)) {
                if (eventMessage.status == 0) {
                    ToastUtils2.showShortToast(getActivity(), UiResourceIds.sendMailStartTip);
                } else if (eventMessage.status == 1) {
                    String sendTimeStr = eventMessage.param3;
                    if (TextUtils.isEmpty(sendTimeStr)) {
                        ToastUtils2.showShortToast(getActivity(), UiResourceIds.sendMailSuccessTip);
                    } else {
                        long time = app.util4.TimeUtils.parseDefaultTime(sendTimeStr);
                        String tip = String.format(getString(UiResourceIds.sendTime), app.util2.TimeUtils.formatMessageTime(time));
                        ToastUtils2.showShortToast(getActivity(), tip);
                    }
                } else if (eventMessage.status == 2) {
                    ToastUtils2.showShortToast(getActivity(), UiResourceIds.sendMailFailTip);
                }
            } else if ("basic_SyncNewMail".equals(eventMessage.action)
                    || "basic_SyncMail".equals(eventMessage.action)
                    || "basic_syncTagMail".equals(eventMessage.action)) {
                // Sync results that arrive before the list fragment exists are dropped, because
                // mailListFragment is still null.
                if (1 == eventMessage.status
                        || 2 == eventMessage.status) {
                    if (null != mailListFragment) {
                        mailListFragment.onSyncFinished();
                    }
                }
            }
        }
    };

    /**
     * The unchecked cast erases to MessageListFragment, so T is inferred from the assignment
     * target. A subclass may override this method to supply a different list fragment.
     */
    protected <T extends MessageListFragment> T createMailListFragment2() {
        return (T) AliMailMainInterface.getInterfaceImpl().createMailListFragment();
    }
}
