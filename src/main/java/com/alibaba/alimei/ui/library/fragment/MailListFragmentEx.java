package com.alibaba.alimei.ui.library.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.mailinterface.library.AliMailInterface;
import com.alibaba.alimei.maininterface.library.AliMailMainInterface;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailTagModel;
import com.alibaba.alimei.ui.library.DimenRes;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.mail.FolderNameFormatter;
import com.alibaba.alimei.widget.common.AvatarImageView;
import com.alibaba.mail.base.ThrottledClickListener;
import com.alibaba.mail.base.popup.MenuPopupWindow;

import app.contact.callback.PageViews;
import app.contact.callback.ViewContainer;
import app.menu.MenuItem2;
import app.bodyscale.MailTracker;
import app.util2.ViewUtils2;

import java.util.ArrayList;
import java.util.List;

public class MailListFragmentEx extends MessageListFragment implements PageViews, ViewContainer, View.OnClickListener, MessageListFragment.MailListUiCallback {
    private AvatarImageView avatarView;
    private View headerView;
    private View toolbarView;
    private TextView accountNameView;
    private TextView selectedCountView;
    private ViewGroup listContainer;
    private TextView scanButton;
    private TextView moreButton;
    private TextView cancelButton;
    private TextView selectButton;
    private View composeButton3;
    private String[] folderNames;
    private View unreadDotView;
    private TextView unreadCountView;
    private View cachedToolbarView;
    private View cachedHeaderView;
    private String currentAccount;
    private List<View> menuViews;
    private int unreadCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUiCallback(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setUiCallback(null);
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        composeButton3.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected void bindViewHolder(View view) {
        super.bindViewHolder(view);

        selectButton = (TextView) ViewUtils2.findView(view, ResourceIds.selectAll);
        cancelButton = (TextView) view.findViewById(ResourceIds.cancel);
        scanButton = (TextView) ViewUtils2.findView(view, ResourceIds.scan);
        scanButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                MailTracker.onMailListScan();
                AliMailMainInterface.getInterfaceImpl().nav2ScanPage(v.getContext());
            }
        });

        moreButton = (TextView) findViewIn(view, ResourceIds.more);
        moreButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                MailTracker.onMailListMore();

                List<MenuItem2> menuItem2List = new ArrayList<MenuItem2>();
                MenuItem2 menuItem2 = MenuItem2.ofIconTitle(6, UiResourceIds.markAllReadIcon, getString(UiResourceIds.markAllReadLabel));
                MenuItem2 item2 = MenuItem2.ofIconTitle(73, UiResourceIds.batchIcon, getString(UiResourceIds.batchLabel));
                menuItem2List.add(menuItem2);
                menuItem2List.add(item2);

                MenuPopupWindow popupWindow = new MenuPopupWindow(getActivity());
                popupWindow.setItemList(menuItem2List);
                popupWindow.setOnMenuItemClickListener((item, popupMenu) -> {
                    int action = item.getAction();
                    // 6: mark all as read, 73: batch edit
                    if (6 == action) {
                        MailTracker.onMailListMoreAllRead();
                        showMarkAllReadDialog();
                    } else if (73 == action) {
                        MailTracker.onMailListMoreBatch();
                        setEditMode(true);
                    }
                });
                popupWindow.showAnchoredTo(v);
            }
        });

        toolbarView = ViewUtils2.findView(view, ResourceIds.toolbar);

        avatarView = (AvatarImageView) ViewUtils2.findView(view, ResourceIds.avatar);
        avatarView.setOnClickListener(this);

        unreadDotView = ViewUtils2.findView(view, ResourceIds.unreadDot);
        unreadCountView = ViewUtils2.findView(view, ResourceIds.unreadCount);

        if (folderNames == null || folderNames.length == 0) {
            FragmentActivity activity = getActivity();
            if (ViewUtils2.isActivityFinished(activity)) {
                return;
            }
            folderNames = new String[2];
            folderNames[0] = activity.getString(UiResourceIds.defaultFolderLabel);
            folderNames[1] = activity.getString(UiResourceIds.defaultAccountLabel);
        }

        accountNameView = (TextView) view.findViewById(ResourceIds.title);
        headerView = view.findViewById(ResourceIds.header);
        accountNameView.setOnClickListener(this);
        updateFolderName(folderNames, false);
        selectedCountView = (TextView) (view.findViewById(ResourceIds.selectedCount));
        listContainer = (ViewGroup) view.findViewById(ResourceIds.listContainer);
        view.findViewById(ResourceIds.headerExtra)
                .setVisibility(View.GONE);

        composeButton3 = view.findViewById(ResourceIds.compose);

        refreshTitle();
    }

    @Override
    public List<View> getChildViews() {
        if (menuViews == null) {
            menuViews = new ArrayList<>();
            menuViews.add(scanButton);
            menuViews.add(moreButton);
        }
        return menuViews;
    }

    @Override
    public void setNewMailCounts(int newUnreadCount, int newUnreadSnippetCount) {
        if (newUnreadCount > 0) {
            String countText = newUnreadCount > 99 ? "99+" : String.valueOf(newUnreadCount);
            unreadCountView.setText(countText);
            unreadCountView.setVisibility(View.VISIBLE);
            unreadDotView.setVisibility(View.GONE);
        } else if (newUnreadSnippetCount > 0) {
            unreadDotView.setVisibility(View.VISIBLE);
            unreadCountView.setVisibility(View.GONE);
        } else {
            unreadCountView.setVisibility(View.GONE);
            unreadDotView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setFooterLoading(boolean value) {

    }

    @Override
    public void setUnreadCount(int count) {
        unreadCount = count;
        updateFolderName(folderNames, true);
    }

    @Override
    public void loadFirstPage() {
        super.loadFirstPage();
    }

    @Override
    public void refreshList() {
    }

    @Override
    public void onAccountChanged(String accountName) {

    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds2.contentLayoutRes;
    }

    @Override
    protected View getSnackbarAnchor() {
        return headerView;
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onLoadEnd() {
        updateFolderName(folderNames, true);
    }

    private void updateFolderName(String[] folderNames, boolean isAccountChanged) {
        this.folderNames = folderNames;

        String accountName;
        if (!TextUtils.isEmpty(currentAccount) && !isAccountChanged) {
            accountName = currentAccount = this.folderNames[1];
        } else {
            accountName = currentAccount = this.folderNames[0];
        }

        String title = accountName;
        if (!TextUtils.isEmpty(getListTitle())) {
            title += "." + getListTitle();
        }
        if (unreadCount > 0) {
            title = getString(com.alibaba.cloudmail.R.string.mail_list_title_unread, title, unreadCount);
        }
        accountNameView.setText(title);
    }

    @Override
    public void setFilterState(boolean isSelectedAll, int size) {
        selectedCountView.setText(String.format(getResources().getString(UiResourceIds.selectedCountFormat), size));
        selectButton.setText(isSelectedAll ? UiResourceIds.cancelLabel : UiResourceIds.selectAllLabel);
    }

    @Override
    public View getHeaderView() {
        if (cachedHeaderView == null) {
            cachedHeaderView = headerView;
        }

        return cachedHeaderView;
    }

    @Override
    protected boolean shouldShowHeaderDivider() {
        return true;
    }

    @Override
    public View getFooterView() {
        return contentGroup;
    }

    @Override
    protected void onAccountSwitched(UserAccountModel accountInfo) {
        super.onAccountSwitched(accountInfo);
        if (null != accountInfo) {
            avatarView.loadAvatar(accountInfo.accountName, accountInfo.nickName);
        }
    }

    @Override
    protected void onUserInfoChanged(String accountName) {
        if (TextUtils.isEmpty(accountName)) {
            return;
        }

        avatarView.loadAvatar(this.accountName, this.userAccount.nickName);
    }

    @Override
    public void onModelChanged(AbsBaseModel model) {
        avatarView.setClickable(true);
        avatarView.setEnabled(true);
        refreshTitle();
    }

    private void refreshTitle() {
        AbsBaseModel model = null;
        if (null != menuView) {
            model = this.menuView.getCurrentFolderModel();
        } else if (null != this.currentModel) {
            model = this.currentModel;
        }

        if (null != model) {
            if (null != folderNames) {
                if (model instanceof FolderModel) {
                    FolderModel folder = (FolderModel) model;
                    folderNames[0] = FolderNameFormatter.formatFolderName(getActivity(), folder.type, folder.name);
                } else if (model instanceof MailTagModel) {
                    MailTagModel tag = (MailTagModel) model;
                    if (tag.isFollowTag()) {
                        folderNames[0] = getString(UiResourceIds.followTagLabel);
                    } else {
                        folderNames[0] = FolderNameFormatter.formatTagName(getActivity(), tag.mTagId, tag.mDisplayName);
                    }
                }
            }
        }

        updateFolderName(folderNames, true);
    }

    @Override
    protected void onRefreshStateChanged(boolean isInEditMode) {
        super.onRefreshStateChanged(isInEditMode);
        if (isInEditMode) {
            headerView.setVisibility(View.GONE);
            selectedCountView.setVisibility(View.VISIBLE);
            scanButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            toolbarView.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            headerView.setVisibility(View.VISIBLE);
            selectedCountView.setVisibility(View.GONE);
            toolbarView.setVisibility(View.VISIBLE);
            scanButton.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
        }
    }

    @Override
    public View getBodyView() {
        if (cachedToolbarView == null) {
            cachedToolbarView = toolbarView;
        }
        return cachedToolbarView;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        int stateBarHeight = ViewUtils2.getStatusBarHeight(getActivity());
        int actionBarSizeTall = getResources().getDimensionPixelSize(DimenRes.toolbarHeight);
        int panelHeight = actionBarSizeTall + stateBarHeight;

        int refreshTriggerOffset = getResources().getDimensionPixelSize(DimenRes.refreshTriggerOffset);

        recyclerView.setDistanceToTriggerSync(refreshTriggerOffset + panelHeight);
        recyclerView.setProgressViewOffset(false, 0, refreshTriggerOffset + panelHeight);

        avatarView.loadAvatar(accountName, userAccount.nickName);
    }

    private void toggleSelectAll() {
        if (null == adapter) {
            return;
        }

        if (adapter.isAllLoaded()) {
            selectButton.setText(UiResourceIds.selectAllLabel);
            adapter.clearSelection();
        } else {
            selectButton.setText(UiResourceIds.cancelLabel);
            adapter.selectAll();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == avatarView || v == accountNameView) {
            if (drawerLayout != null && drawerLayout.isPanelOpen(Gravity.START)) {
                drawerLayout.closePanel(Gravity.START);
            } else {
                MailTracker.onMailListOpenFolderList();
                if (drawerLayout != null) {
                    drawerLayout.openPanel(Gravity.START);
                }
            }
        } else if (v == cancelButton) {
            MailTracker.onMailListEditCancel();
            loadFirstPage();
        } else if (v == composeButton3) {
            MailTracker.onMailListNewMail();
            AliMailInterface.getInterfaceImpl().nav2WriteMail(getActivity());
        } else if (v == selectButton) {
            MailTracker.onMailListEditSelectAll();
            toggleSelectAll();
        }
    }

    public void onScrollOffsetChanged(int offset) {
    }

    @Override
    public View getToolbarView() {
        return listContainer;
    }

    // The main screen's pager reads the mail tab through ViewContainer: its views are the ones
    // PageViews names.
    @Override
    public View getTopView() {
        return getToolbarView();
    }

    @Override
    public View getBottomView() {
        return getBodyView();
    }

    @Override
    public View getContentView() {
        return getFooterView();
    }

    @Override
    public void refresh() {
        refreshContent();
    }
}
