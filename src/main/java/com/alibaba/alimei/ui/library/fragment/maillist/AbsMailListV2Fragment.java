/*
 * Base fragment for a mail list in a RecyclerView, where subclasses supply the account, current
 * folder, adapter, list view and target mails through abstract hooks. Taps and long presses from
 * the adapter open a mail, toggle its selection, or switch on edit mode. setEditMode tells the
 * subclass only when the mode really changes. In edit mode, bottom-menu and "more" dialog choices
 * are routed by action code to tag updates, read-status changes, a move screen, resend or
 * deletion, and then edit mode ends. Swipe actions arrive through dispatchSelection and reuse the
 * same helpers for a single mail.
 */
package com.alibaba.alimei.ui.library.fragment.maillist;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.action.DragSelectCallback;
import app.util4.ArrayUtils;
import app.util4.CollectionUtils2;
import app.account.util.MailUtils;
import app.account.util.UiUtilities;
import app.dialog.BaseDialog2;
import app.log4.Logger2;
import app.menu.MenuItem2;
import app.menu.MenuItemClickListener;
import app.account4.AlimeiSdkProxy;
import app.ui.snackbar.SnackbarUtils;
import app.bodyscale.MailTracker;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.ui.library.ColorRes2;
import com.alibaba.alimei.ui.library.DimenRes;
import com.alibaba.alimei.ui.library.MailSupport;
import com.alibaba.alimei.ui.library.ResourceIdHolder;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.adapter.CMailRecyclerListAdapter;
import com.alibaba.alimei.ui.library.fragment.maillist.swip.MailListSwipeCallback;
import com.alibaba.alimei.ui.library.fragment.maillist.swip.animator.MailListAnimator;
import com.alibaba.alimei.ui.library.maillist.MailItemAttEventView;
import com.alibaba.alimei.ui.library.maillist.MailItemAttachmentView;
import com.alibaba.mail.base.IntValueCallback;
import com.alibaba.mail.base.activity.base.BaseActivity;
import com.alibaba.mail.base.component.recyclerview.CommonRecyclerView;
import com.alibaba.mail.base.component.recyclerview.base.ViewHelperHolder;
import com.alibaba.mail.base.dialog.MenuDialog;
import com.alibaba.mail.base.fragment.base.BaseFragment;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 邮件列表
 *
 */
public abstract class AbsMailListV2Fragment extends BaseFragment implements IntValueCallback, DragSelectCallback {

    /**
     * Edit-mode flag; change it only through setEditMode so that onEditModeChanged fires.
     */
    private boolean editMode;
    /**
     * Exposed to subclasses so their edit-mode menu can forward each click to onActionSelected.
     */
    protected MenuItemClickListener<View> itemActionHandler = (item, view) -> onActionSelected(item, view);

    protected abstract String getAccountId();

    protected abstract AbsBaseModel getCurrentModel();

    protected abstract CMailRecyclerListAdapter getAdapter();

    protected abstract CommonRecyclerView getListView();

    /**
     * Every edit-mode action treats this list as the mails to act on; the helpers that build
     * server ids or resend skip null entries.
     */
    protected abstract List<MailSnippetModel> getSnippetList();

    protected abstract boolean isSessionKeyEnabled();

    protected abstract View getSnackbarAnchor();

    protected void onBlankAreaClick() {
    }

    protected abstract void onMailClick(MailSnippetModel item);

    protected abstract void onEditModeChanged(boolean editMode);

    protected abstract void initAdapter();

    /**
     * 处理列表项点击事件
     *
     * @param adapter
     * @param child
     * @param vh
     * @param pos
     */
    private void onItemClick(CMailRecyclerListAdapter adapter, View child, RecyclerView.ViewHolder vh, int pos) {
        // Out-of-range positions, such as -1 for a row that has just been removed, are ignored
        // before any getItem call.
        if(pos < 0 || pos >= adapter.getItemCount()) {
            return;
        }
        // In edit mode a mail row toggles its selection instead of opening; any other row falls
        // through to the normal checks below.
        if(isEditMode()) {
            Object object = adapter.getItem(pos);
            if(object instanceof MailSnippetModel) {
                toggleSelection((MailSnippetModel) object);
                return;
            }
        }
        // 邮件列表顶部的header
        if(isHeaderView(child)) {
            // The base isHeaderView always returns false, so only an override can reach this
            // branch.
            onBlankAreaClick();
            return;
        }
        final Object object = adapter.getItem(pos);
        if(!(object instanceof MailSnippetModel)) {
            return;
        }
        MailSnippetModel item = (MailSnippetModel)object;
        // Time dividers are MailSnippetModel instances too, so they pass the type check but must
        // not be opened.
        if(item.isTimeDivider) {
            return;
        }
        onMailClick(item);
    }

    /**
     * view是否是headerview
     *
     * @param child view
     * @return 目前返回false，先保留逻辑
     */
    protected boolean isHeaderView(View child) {
        return false;
    }

    protected abstract void bindViewHolder(View view);

    private void bindViews(View view) {
        bindViewHolder(view);
    }

    /**
     * 处理列表项的长按事件
     *
     * @param adapter
     * @param child
     * @param vh
     * @param pos
     * @return
     */
    private boolean onItemLongClick(CMailRecyclerListAdapter adapter, View child, RecyclerView.ViewHolder vh, int pos) {
        // 编辑状态下，屏蔽长按事件
        if(isEditMode()) {
            // Returning false leaves the long press unconsumed while already editing.
            return false;
        }

        // 邮件列表顶部的header
        if(isHeaderView(child)) {
            return false;
        }

        // 通过长按进入编辑状态
        MailTracker.onMailListLongClick();
        // Edit mode is switched on before the position check, so a long press on a stale position
        // still enters edit mode but returns false; a non-mail row returns true with nothing
        // selected.
        setEditMode(true);

        if(pos < 0 || pos >= adapter.getItemCount()) {
            return false;
        }

        Object listItem = adapter.getItem(pos);
        if(!(listItem instanceof MailSnippetModel)){
            return true;
        }

        toggleSelection((MailSnippetModel) listItem);

        return true;
    }

    /**
     * 获取选中邮件的ServerId列表
     *
     * @return 邮件ServerId列表
     */
    private String[] getSelectedServerIds() {
        // Returns null rather than an empty array for an empty list. Example: three snippets, one
        // of them null, give a two-element array of server ids in list order.
        List<MailSnippetModel> items = getSnippetList();
        if(CollectionUtils2.isCollectionEmpty(items)) {
            return null;
        }
        List<String> serveIds = new ArrayList<>(items.size());
        for(MailSnippetModel mail : items) {
            if(mail == null) {
                continue;
            }
            // A null serverId on a non-null mail is kept in the array.
            serveIds.add(mail.serverId);
        }
        return serveIds.toArray(new String[serveIds.size()]);
    }

    /**
     * 设置编辑模式
     *
     * @param editMode 编辑状态
     */
    protected void setEditMode(boolean editMode) {

        // The early return keeps onEditModeChanged from firing twice for the same state, for
        // instance on repeated exits.
        if(this.editMode == editMode) {
            return;
        }

        this.editMode = editMode;
        onEditModeChanged(editMode);
    }

    /**
     * 编辑状态否
     * @return
     */
    protected boolean isEditMode() {
        return editMode;
    }

    protected abstract int getLayoutResId();

    /**
     * 处理列表项的选中事件
     *
     * @param item
     */
    protected abstract void toggleSelection(MailSnippetModel item);

    /**
     * 删除选中的邮件并退出编辑状态
     */
    private void clearSelectionAndExit() {
        // Deletes the whole snippet list with no callback, then leaves edit mode at once, even
        // when deleteMails has only shown its confirmation dialog.
        deleteMails(getSnippetList(), null);
        setEditMode(false);
    }

    /**
     * 编辑状态下的底部菜单
     *
     * @param menuItem 菜单项
     */
    private void onActionSelected(MenuItem2 menuItem, View actionView) {
        // Codes come from the items built in buildMenuItems. Each case records a tracker event,
        // and every case that breaks falls through to the final setEditMode(false).
        switch (menuItem.getAction()) {
            case 0:
                // 删除
                MailTracker.onMailListEditTokenDelete();
                // Returns because clearSelectionAndExit has already left edit mode.
                clearSelectionAndExit();
                return;
            case 18:
                // 标记未读
                MailTracker.onMailListEditTokenUnread();
                changeReadStatus(getSelectedServerIds(), false);
                break;
            case 17:
                // 标记已读
                MailTracker.onMailListEditTokenRead();
                changeReadStatus(getSelectedServerIds(), true);
                break;
            case 2:
                // 移到文件夹
                MailTracker.onMailListEditTokenMove();
                moveToMailbox(getSelectedServerIds());
                break;
            case 70:
                MailTracker.onMailListEditTokenImportant();
                setMailMarked(true);
                break;
            case 71:
                MailTracker.onMailListEditTokenImportant();
                setMailMarked(false);
                break;
            case 16:
                // 更多菜单
                MailTracker.onMailListEditFollowClick();
                showMoreMenu();
                // Stays in edit mode so the dialog's choice still sees the selection;
                // onMenuItemSelected ends edit mode afterwards.
                return;
            case 19:
                MailTracker.onMailListEditTokenFollow();
                setMailFlagged(getSelectedServerIds(), true);
                break;
            case 20:
                MailTracker.onMailListEditTokenUnfollow();
                setMailFlagged(getSelectedServerIds(), false);
                break;
            case 45:
                // 重新发送
                resendMails();
                break;
            default:
                break;
        }
        // Reached by every break case, including the default for unknown codes, so any such action
        // ends edit mode.
        setEditMode(false);
    }

    /**
     * 更多菜单
     */
    private void showMoreMenu() {
        // The dialog reuses codes 19 and 20 from the bottom menu and adds 72, which only
        // onMenuItemSelected and dispatchSelection handle.
        MenuDialog dialog = new MenuDialog(getActivity());
        dialog.addItems(
                MenuItem2.ofIconTitle(19, UiResourceIds.flagIconRes, getString(UiResourceIds.flagMenuLabelRes)),
                MenuItem2.ofIconTitle(72, UiResourceIds.moveIconRes, getString(UiResourceIds.moveLabelRes)),
                MenuItem2.ofIconTitle(20, UiResourceIds.unflagIconRes, getString(UiResourceIds.unflagLabelRes))
        );
        dialog.show();
        dialog.setMenuItemClickListener((menuItem, item) -> onMenuItemSelected(menuItem, item));
    }

    /**
     * 更多菜单点击事件
     *
     * @param menuItem 菜单项
     * @param item     item
     */
    private void onMenuItemSelected(MenuItem2 menuItem, MenuDialog item) {
        // This captured array is used only by the 72 branch; the 19 and 20 branches build the ids
        // again from the same list.
        String[] serverIds = getSelectedServerIds();
        switch (menuItem.getAction()) {
            case 19:
                MailTracker.onMailListEditTokenFollow();
                setMailFlagged(getSelectedServerIds(), true);
                break;
            case 20:
                MailTracker.onMailListEditTokenUnfollow();
                setMailFlagged(getSelectedServerIds(), false);
                break;
            case 72:
                MailTracker.onMailListEditTokenComplete();
                reportAsSpam(serverIds, true);
                break;
        }
        // Any dialog choice, even an unmatched code, ends edit mode.
        setEditMode(false);
    }

    /**
     * 设置邮件的 "2" 标签
     *
     * @param serverIds 邮件serverIds
     * @param reported  设置与取消
     */
    private void reportAsSpam(String[] serverIds, boolean reported) {
        // A null or empty array returns before any tag update; in this class the method is only
        // called with reported set to true.
        if(ArrayUtils.isEmpty(serverIds)) {
            return;
        }
        MailSupport.updateMailTags(getAccountId(), Arrays.asList(serverIds), "2", reported);
    }

    /**
     * 标记选中邮件为重要邮件
     *
     * @param marked 标记与取消标记
     */
    private void setMailMarked(boolean marked) {
        // The selected ids are built twice, once for the emptiness check and once for the update,
        // both from the same snippet list.
        if(ArrayUtils.isEmpty(getSelectedServerIds())) {
            return;
        }
        MailSupport.updateMailTags(getAccountId(), Arrays.asList(getSelectedServerIds()), "11", marked);
    }

    /**
     * 标记邮件为已办
     *
     * @param serverIds 邮件serverIds
     * @param flagged   标记与取消标记
     */
    private void setMailFlagged(String[] serverIds, boolean flagged) {
        if(ArrayUtils.isEmpty(serverIds)) {
            return;
        }
        MailSupport.updateMailTags(getAccountId(), Arrays.asList(serverIds), "1", flagged);
    }

    /**
     * 切换邮件已读状态
     *
     * @param serverIds
     * @param read
     */
    private void changeReadStatus(String[] serverIds, boolean read) {
        if(ArrayUtils.isEmpty(serverIds)) {
            return;
        }
        // The mail loader receives the session-key flag and the target read state; the third
        // argument is passed as null.
        MailSupport.getMailLoader(getAccountId()).changeMailReadStatus(isSessionKeyEnabled(), read, null, serverIds);
    }

    /**
     * 移到文件夹
     *
     * @param serverIds
     */
    private void moveToMailbox(String[] serverIds) {
        // There is no emptiness check here; the bundle carries whatever array is given, and the
        // folder is added only when the current model is a FolderModel.
        Bundle bundle = new Bundle();
        final AbsBaseModel folder = getCurrentModel();
        if (folder instanceof FolderModel) {
            bundle.putParcelable("extra_folder", (FolderModel) folder);
        }
        bundle.putString("extra_account_id", getAccountId());
        bundle.putCharSequenceArray("extra_server_ids", serverIds);
        bundle.putBoolean("mail_session_key", isSessionKeyEnabled());

        // getActivity returns null once the fragment is detached, in which case no screen is
        // started.
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.startActivity("/mailboxmove", bundle);
        }
    }

    /**
     * 重新发送邮件
     */
    private void resendMails() {
        // Resends each non-null mail by its local id from getId, not by serverId.
        List<MailSnippetModel> mails = getSnippetList();
        if(CollectionUtils2.isCollectionEmpty(mails)) {
            return;
        }
        MailApi mailApi = AlimeiSdkProxy.getMailApi(getAccountId());
        if(mailApi != null) {
            for(MailSnippetModel item : mails) {
                if (item == null) {
                    continue;
                }
                mailApi.sendMailById(item.getId());
            }
        } else {
            // Without a MailApi for the account nothing is sent and only a verbose log is written.
            Logger2.verbose("AbsMailListFragment", "doResend fail for mailApi is null");
        }
    }

    /**
     * 初始化列表的一些事件和布局
     *
     */
    private void initRecyclerView() {
        // initAdapter runs first so that getAdapter can return the adapter; a null list view or
        // adapter ends setup silently, leaving no click, scroll or swipe handling.
        initAdapter();
        CommonRecyclerView listView = getListView();
        if(listView == null) {
            return;
        }
        CMailRecyclerListAdapter adapter = getAdapter();
        if(adapter == null) {
            return;
        }
        // The adapter receives the same session-key flag that the delete and read calls use.
        adapter.setDeleteOnServer(isSessionKeyEnabled());
        adapter.setOnItemClickListener((view, vh, pos) -> onItemClick(adapter, view, vh, pos));
        adapter.setOnItemLongClickListener((View v, RecyclerView.ViewHolder vh, int pos) -> onItemLongClick(adapter, v, vh, pos));

        RecyclerView list = listView.getRecyclerView();
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The raw scroll state value is handed to setFooterCount on every state change.
                adapter.setFooterCount(newState);
                // 滑动停止之后的回调
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Visible rows are refreshed only once scrolling settles, not on every frame.
                    adapter.refreshVisibleItems();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });

        // 分割线，包括线的粗细
        ShapeDrawable divider = new ShapeDrawable();
        // The divider takes its height from a dimension resource but has alpha 0, so it adds
        // spacing without a visible line.
        divider.setIntrinsicHeight(list.getContext().getResources().getDimensionPixelSize(DimenRes.dividerHeightRes));
        divider.setAlpha(0);
        DividerItemDecoration dividerItem = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        dividerItem.setDrawable(divider);

        list.addItemDecoration(dividerItem);
        // 列表动画
        MailListAnimator mailListAnimator = new MailListAnimator();
        list.setItemAnimator(mailListAnimator);
        // Remove and move animations both last 200 ms.
        mailListAnimator.setRemoveDuration(200);
        mailListAnimator.setMoveDuration(200);
        // 关闭change动画
        mailListAnimator.setSupportsChangeAnimations(false);

        // 滑动事件
        MailListSwipeCallback callback = new MailListSwipeCallback(listView, getAdapter(), this);
        ItemTouchHelper swipeHelper = new ItemTouchHelper(callback);
        // The callback gets its ItemTouchHelper before the helper is attached to the RecyclerView.
        callback.attachTouchHelper(swipeHelper);
        swipeHelper.attachToRecyclerView(listView.getRecyclerView());
    }

    /**
     * 删除邮件 包括云端、本地
     *
     * @param mails      邮件
     * @param callback   撤销、确定后回调（是否删除）
     */
    private void deleteMails(List<MailSnippetModel> mails, Consumer<Boolean> callback) {
        // A null or empty list returns before any dialog or snackbar, and the callback is never
        // answered.
        if(CollectionUtils2.isCollectionEmpty(mails)) {
            return;
        }
        CMailRecyclerListAdapter adapter = getAdapter();
        final AbsBaseModel folder = getCurrentModel();
        boolean isTrash = false;
        boolean isSend = false;
        if (folder instanceof FolderModel) {
            FolderModel folderModel = (FolderModel) folder;
            isTrash = folderModel.isTrashFolder();
            isSend = folderModel.isOutgoingFolder();
        }
        // Trash and outgoing folders need confirmation. The positive button carries the cancel
        // label and calls onCancelDelete; the neutral button carries the confirm label and calls
        // onConfirmDelete.
        if (isTrash || isSend) {
            BaseDialog2 confirmDialog = BaseDialog2.create2(activity);
            confirmDialog.setTitle(UiResourceIds.deleteLabelRes);
            confirmDialog.setMessage(UiResourceIds.dialogMessageRes);
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.addPositiveButton(getString(UiResourceIds.cancelButtonRes), button -> {
                onCancelDelete(callback, confirmDialog, button);
            });
            confirmDialog.addNeutralButton(getString(UiResourceIds.confirmButtonRes), button -> {
                onConfirmDelete(mails, callback, adapter, confirmDialog, button);
            });
            confirmDialog.show();
            // In this path the callback is answered only from the dialog buttons.
            return;
        }
        // Other folders remove the mails from the adapter at once and show an undo snackbar; the
        // callback is never answered in this path.
        adapter.addItemsAndNotify(mails);
        adapter.removeItems(mails);

        int messageRes = UiResourceIds.snackbarMessageRes;
        // The snackbar duration comes from an integer resource.
        Snackbar snackbar = SnackbarUtils.makeSnackbarFromRes(getSnackbarAnchor(), messageRes, getResources().getInteger(ResourceIdHolder.snackbarDuration));
        // material 1.0.0 has no Snackbar.setBackgroundTint/setTextColor: tint its view and message.
        ViewCompat.setBackgroundTintList(snackbar.getView(), ColorStateList.valueOf(getResources().getColor(ColorRes2.snackbarBackgroundRes)));
        ((TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text))
                .setTextColor(getResources().getColor(ColorRes2.snackbarTextRes));
        snackbar.setActionTextColor(getResources().getColor(ColorRes2.snackbarActionRes))
                .addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar transientBar, int event) {
                        // Only a timeout flushes the pending removals here; dismissals for any
                        // other reason leave them until a later flush or onDestroy.
                        if (event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT) {
                            adapter.flushPendingRemovals();
                        }
                    }
                })
                .setAction(UiResourceIds.undoActionRes, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MailTracker.onMailListEditTokenDelete();
                        // 撤销
                        adapter.sortAndReload();
                        snackbar.dismiss();
                    }
                })
                .show();
    }

    /**
     * 确认删除邮件
     *
     * @param mails
     * @param callback
     * @param adapter
     * @param confirmDialog
     * @param button
     */
    private void onConfirmDelete(List mails, Consumer callback, CMailRecyclerListAdapter adapter, BaseDialog2 confirmDialog, View button) {
        // The raw list is cast element by element, so a non-MailSnippetModel element throws
        // ClassCastException. Example: two mails give a two-element serverIds array in iteration
        // order.
        String[] serverIds = new String[mails.size()];
        Iterator iterator = mails.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            serverIds[i] = ((MailSnippetModel) iterator.next()).serverId;
            i++;
        }
        // The callback is told TRUE before the rows are removed and the server delete is issued.
        if (callback != null) {
            callback.accept(Boolean.TRUE);
        }
        adapter.removeItems(mails);
        // The delete goes through the mail loader with the session-key flag and a null second
        // argument.
        MailSupport.getMailLoader(getAccountId()).deleteMailByServerId(isSessionKeyEnabled(), null, serverIds);
        confirmDialog.dismiss();
    }

    /**
     * 取消删除邮件
     *
     * @param callback
     * @param confirmDialog
     * @param button
     */
    private static void onCancelDelete(Consumer callback, BaseDialog2 confirmDialog, View button) {
        // Static because it uses no fragment state; it reports FALSE and closes the dialog.
        if (callback != null) {
            callback.accept(Boolean.FALSE);
        }
        confirmDialog.dismiss();
    }

    /**
     * 创建编辑状态下的底部菜单项
     *
     * @return
     */
    protected List<MenuItem2> buildMenuItems() {
        // Returns null when the fragment is not active, so callers must handle a null menu.
        if(!isActive()) {
            return null;
        }
        final Resources res = getResources();
        final AbsBaseModel folder = getCurrentModel();
        List<MenuItem2> items = new ArrayList<>();
        if (folder instanceof FolderModel) {
            // 当前是发件箱文件夹，只有 删除、重新发送 菜单
            if (((FolderModel) folder).isOutgoingFolder()) {
                MenuItem2 itemDetele = MenuItem2.ofIconTitle(0, UiResourceIds.deleteIconRes, res.getString(UiResourceIds.deleteLabelRes));
                MenuItem2 itemResend = MenuItem2.ofIconTitle(45, UiResourceIds.resendIconRes, res.getString(UiResourceIds.resendLabelRes));
                items.add(itemDetele);
                items.add(itemResend);
                return items;
            } else if (((FolderModel) folder).isDraftFolder()) {
                // 当前是草稿箱文件夹 只有删除菜单
                MenuItem2 itemDetele = MenuItem2.ofIconTitle(0, UiResourceIds.deleteIconRes, res.getString(UiResourceIds.deleteLabelRes));
                items.add(itemDetele);
                return items;
            }
        }

        // 其它文件夹
        MenuItem2 itemReaded = MenuItem2.ofIconTitle(17, UiResourceIds.readIconRes, res.getString(UiResourceIds.readLabelRes));
        MenuItem2 itemUnReaded = MenuItem2.ofIconTitle(18, UiResourceIds.unreadIconRes, res.getString(UiResourceIds.unreadLabelRes));
        MenuItem2 itemMarkImportant = MenuItem2.ofIconTitle(70, UiResourceIds.markIconRes, res.getString(UiResourceIds.markLabelRes));
        MenuItem2 itemUnMarkImportant = MenuItem2.ofIconTitle(71, UiResourceIds.unmarkIconRes, res.getString(UiResourceIds.unmarkLabelRes));
        MenuItem2 itemDetele = MenuItem2.ofIconTitle(0, UiResourceIds.deleteIconRes, res.getString(UiResourceIds.deleteLabelRes));
        MenuItem2 itemFollowMore = MenuItem2.ofIconTitle(16, UiResourceIds.flagIconRes, res.getString(UiResourceIds.flagLabelRes));
        MenuItem2 itemDialogFlag = MenuItem2.ofIconTitle(19, UiResourceIds.flagIconRes, res.getString(UiResourceIds.flagLabelRes));
        MenuItem2 itemDialogUnFlag = MenuItem2.ofIconTitle(20, UiResourceIds.unflagIconRes, res.getString(UiResourceIds.unflagLabelRes));

        MenuItem2 itemMove = MenuItem2.ofIconTitle(2, UiResourceIds.moveToIconRes, res.getString(UiResourceIds.moveToLabelRes));

        // 未读、已读 放到第一位
        items.add(hasUnreadMails() ? itemReaded : itemUnReaded);
        // Enterprise accounts get a mark or unmark item (70/71) plus the "more" item (16); other
        // accounts get flag or unflag (19/20) directly.
        if(MailUtils.isEnterpriseAccount()) {
            // isAllMarked returns true when any mail carries the tag checked by hasAnyTag11, which
            // selects the unmark item.
            boolean hasAnyMarked = isAllMarked();
            // 重要、更多
            items.add(hasAnyMarked ? itemUnMarkImportant : itemMarkImportant);
            items.add(itemFollowMore);
        } else {
            // 已办
            boolean hasAnyFlagged = isAllRead();
            items.add(hasAnyFlagged ? itemDialogUnFlag : itemDialogFlag);
        }
        // Delete and move always come last. Example: a non-enterprise account with one unread,
        // unflagged mail gives read, flag, delete, move.
        items.add(itemDetele);
        items.add(itemMove);

        return items;
    }

    /**
     * 是否有已办标记的邮件
     *
     * @return
     */
    protected boolean isAllRead() {
        // Delegates to MailSupport.hasAnyFlagged over the current snippet list for the current
        // account.
        return MailSupport.hasAnyFlagged(getAccountId(), getSnippetList());
    }

    /**
     * 是否有重要标记的邮件
     *
     * @return
     */
    protected boolean isAllMarked() {
        return MailSupport.hasAnyTag11(getAccountId(), getSnippetList());
    }

    /**
     * 是否有未读邮件
     *
     * @return
     */
    protected boolean hasUnreadMails() {
        return MailSupport.hasUnreadMail(getSnippetList());
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The subclass binds its views here, before onActivityCreated runs initRecyclerView, which
        // relies on getListView.
        View contentView = inflater.inflate(getLayoutResId(), null);
        bindViews(contentView);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is wired after the content view and its bound views exist.
        initRecyclerView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CMailRecyclerListAdapter adapter = getAdapter();
        if (adapter != null) {
            // Flushes the removals still waiting on an undo snackbar when the fragment is
            // destroyed.
            adapter.flushPendingRemovals();
        }
    }

    /**
     * 滑动菜单事件回调
     * @param actionToken
     * @param object
     * @param callback
     */
    @Override
    public void dispatchSelection(int actionToken, Object object, Consumer<Boolean> callback) {
        // Null or non-mail objects return without answering the callback.
        if (object == null) {
            return;
        }

        if(!(object instanceof MailSnippetModel)) {
            return;
        }
        MailSnippetModel mailItem = (MailSnippetModel)object;
        String[] serverIds = new String[]{mailItem.serverId};
        switch (actionToken) {
            case 0:
                // Only delete passes the callback on; the other actions never answer it.
                deleteMails(Collections.singletonList(mailItem), callback);
                return;
            case 19:
                MailTracker.onMailListSwipTokenFollow();
                setMailFlagged(serverIds, true);
                break;
            case 20:
                MailTracker.onMailListSwipTokenUnfollow();
                setMailFlagged(serverIds, false);
                break;
            case 72:
                MailTracker.onMailListSwipTokenComplete();
                reportAsSpam(serverIds, true);
                break;
            case 2:
                MailTracker.onMailListSwipMove();
                moveToMailbox(serverIds);
                break;
            // The read-state swipes record no tracker event.
            case 18:
                changeReadStatus(serverIds, false);
                break;
            case 17:
                changeReadStatus(serverIds, true);
                break;
        }
    }

    /**
     * 拖动响应事件，编辑状态 不能拖动
     * @return
     */
    @Override
    public boolean isDragEnabled() {
        // Dragging and swiping are off while in edit mode.
        return !isEditMode();
    }

    /**
     * 是否拦截触摸事件，附件区域内不拦截
     * @param vh
     * @param event
     * @return
     */
    @Override
    public boolean interceptTouchEvent(@Nullable RecyclerView.ViewHolder vh, @NonNull MotionEvent event) {
        if (!isDragEnabled()) {
            return false;
        }

        if (vh == null) {
            // With no holder the touch is intercepted.
            return true;
        }

        if (!(vh instanceof ViewHelperHolder)) {
            // Holders that are not ViewHelperHolder are never intercepted.
            return false;
        }

        View v = vh.itemView;
        if (v instanceof MailItemAttachmentView || v instanceof MailItemAttEventView) {
            View targetView = v.findViewById(ResourceIds.attachmentArea);
            if (null == targetView) {
                return true;
            }

            // Intercepts only when the raw screen point lies outside the attachment area; a row
            // without that area is always intercepted.
            return !UiUtilities.isPointInView(targetView, event.getRawX(), event.getRawY());
        }

        return true;
    }

    /**
     * 左滑事件回调
     * @param fromX
     * @param fromY
     * @return
     */
    @Override
    public boolean canSlide(float fromX, float fromY) {
        // Always false, so no left slide starts at any point.
        return false;
    }
}
