/*
 * Base fragment for a mail list with a multi-select edit mode, where subclasses supply the layout,
 * list, adapter, account and the map of selected snippets, and this class wires list clicks and
 * bulk actions on top. A long press turns on edit mode; in edit mode, taps toggle selection
 * instead of opening mail. Action codes arrive through actionListener, are routed by onActionClick
 * to delete, read-state, move, resend or tag updates on the selected server ids, and then edit
 * mode is switched off. Deleting and the follow menu first open a dialog and leave edit mode only
 * once the dialog finishes.
 */
package com.alibaba.alimei.ui.library.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.ui.library.MailSupport;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.mail.base.activity.base.BaseActivity;
import com.alibaba.mail.base.dialog.MenuDialog;
import com.alibaba.mail.base.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.util4.ArrayUtils;
import app.util4.CollectionUtils2;

import app.log4.Logger2;

import app.menu.MenuItem2;
import app.menu.MenuItemClickListener;

import app.dialog.BaseDialog2;

import app.bodyscale.MailTracker;

import app.account4.AlimeiSdkProxy;

public abstract class AbsMailListFragment extends BaseFragment {

    /**
     * Changed only through setEditMode, so onEditModeChanged fires once per real change; read by
     * subclasses through isEditMode.
     */
    private boolean editMode;

    /**
     * Listener subclasses can attach to their action views; each click is passed straight to
     * onActionClick with the menu item and the clicked view.
     */
    protected MenuItemClickListener<View> actionListener = (item, view) -> onActionClick(item, view);

    /**
     * Builds the view in a fixed order: initChildViews runs first so the subclass has its views
     * before initListAdapter and getListView are called in bindListListeners. The layout is
     * inflated with a null parent.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), null);
        initViews(view);
        bindListListeners();
        return view;
    }

    /**
     * Calls with the current value return early. For example, onActionClick calls
     * setEditMode(false) after each action, and that does nothing when edit mode is already off.
     */
    protected void setEditMode(boolean editMode) {
        if (this.editMode == editMode) {
            return;
        }
        this.editMode = editMode;
        onEditModeChanged(editMode);
    }

    /**
     * Reports false for every coordinate.
     */
    @Override
    public boolean canSlide(float x, float y) {
        return false;
    }

    /**
     * The neutral button, labelled with the confirm text, deletes the mails, closes the dialog and
     * leaves edit mode. The positive button, labelled with the cancel text, only closes the
     * dialog, so the selection and edit mode stay as they were.
     */
    private void showDeleteConfirmDialog() {
        BaseDialog2 dialog = BaseDialog2.create2(getActivity());
        dialog.setTitle(UiResourceIds.deleteConfirmTitle);
        dialog.addNeutralButton(getString(UiResourceIds.confirmText), new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                deleteMails();
                dialog.dismiss();
                setEditMode(false);
            }
        });
        dialog.addPositiveButton(getString(UiResourceIds.cancelText), new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Does nothing without a selection. If the account has no MailApi, only a verbose log line is
     * written and the selection is left untouched.
     */
    private void deleteMails() {
        String[] serverIds = getSelectedServerIds();
        if (ArrayUtils.isEmpty(serverIds)) {
            return;
        }
        MailApi mailApi = AlimeiSdkProxy.getMailApi(getAccountId());
        if (mailApi != null) {
            mailApi.deleteMailByServerId(null, serverIds);
        } else {
            Logger2.verbose("AbsMailListFragment", "doDeleteInner fail for mailApi is null");
        }
    }

    /**
     * Offers three entries with action codes 19, 72 and 20. The chosen entry is handled by
     * onMenuItemClicked, which also ends edit mode.
     */
    private void showMoreMenu() {
        MenuDialog dialog = new MenuDialog(getActivity());
        dialog.addItems(MenuItem2.ofIconTitle(19, UiResourceIds.iconFollow, getString(UiResourceIds.followText)),
                MenuItem2.ofIconTitle(72, UiResourceIds.iconComplete, getString(UiResourceIds.completeText)),
                MenuItem2.ofIconTitle(20, UiResourceIds.iconUnfollow, getString(UiResourceIds.unfollowText))
        );
        dialog.show();
        dialog.setMenuItemClickListener((item, menuDialog) -> onMenuItemClicked(item, menuDialog));
    }

    /**
     * Sets tag "1" on or off for the selected mails through MailSupport; it returns early when
     * nothing is selected.
     */
    private void setMailsFlagged(boolean flagged) {
        if (ArrayUtils.isEmpty(getSelectedServerIds())) {
            return;
        }
        MailSupport.updateMailTags(getAccountId(), Arrays.asList(getSelectedServerIds()), "1", flagged);
    }

    /**
     * Same pattern as setMailsFlagged, but with tag "11".
     */
    private void setMailsSpam(boolean spam) {
        if (ArrayUtils.isEmpty(getSelectedServerIds())) {
            return;
        }
        MailSupport.updateMailTags(getAccountId(), Arrays.asList(getSelectedServerIds()), "11", spam);
    }

    /**
     * Passes the read flag and the selected server ids to MailApi; logs instead when the account
     * has no MailApi.
     */
    private void changeMailsReadStatus(boolean read) {
        String[] serverIds = getSelectedServerIds();
        if (ArrayUtils.isEmpty(serverIds)) {
            return;
        }
        MailApi mailApi = AlimeiSdkProxy.getMailApi(getAccountId());
        if (mailApi != null) {
            mailApi.changeMailReadStatus(read, null, serverIds);
        } else {
            Logger2.verbose("AbsMailListFragment", "doReadUnreadAction fail for mailAdditionalApi is null");
        }
    }

    /**
     * Sends again each non-null snippet in the selection map. This goes by snippet id rather than
     * server id, and the map keys are not used.
     */
    private void resendMails() {
        Map<String, MailSnippetModel> snippetModelMap = getSnippetMap();
        if (CollectionUtils2.isMapEmpty(snippetModelMap)) {
            return;
        }
        MailApi mailApi = AlimeiSdkProxy.getMailApi(getAccountId());
        if (mailApi != null) {
            for (Map.Entry<String, MailSnippetModel> entry : snippetModelMap.entrySet()) {
                if (entry == null) {
                    continue;
                }
                MailSnippetModel snippetModel = entry.getValue();
                if (snippetModel == null) {
                    continue;
                }
                mailApi.sendMailById(snippetModel.getId());
            }
        } else {
            Logger2.verbose("AbsMailListFragment", "doResend fail for mailApi is null");
        }
    }

    /**
     * Returns null when the map is empty. Null entries and null values are skipped, so the list
     * may be empty but never holds null.
     */
    private List<MailSnippetModel> getSelectedSnippets() {
        Map<String, MailSnippetModel> snippetModelMap = getSnippetMap();
        if (CollectionUtils2.isMapEmpty(snippetModelMap)) {
            return null;
        }
        List<MailSnippetModel> modelList = new ArrayList<>(snippetModelMap.values().size());
        Iterator<Map.Entry<String, MailSnippetModel>> iterator = snippetModelMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, MailSnippetModel> entry = iterator.next();
            if (entry == null) {
                continue;
            }
            if (entry.getValue() != null) {
                modelList.add(entry.getValue());
            }
        }
        return modelList;
    }

    /**
     * Returns null when getSelectedSnippets gives null or an empty list. Otherwise the array holds
     * one serverId per snippet, in map iteration order; a snippet's serverId may itself be null.
     */
    private String[] getSelectedServerIds() {
        List<MailSnippetModel> modelList = getSelectedSnippets();
        if (CollectionUtils2.isCollectionEmpty(modelList)) {
            return null;
        }
        List<String> serverIds = new ArrayList<>(modelList.size());
        for (MailSnippetModel model : modelList) {
            if (model == null) {
                continue;
            }
            serverIds.add(model.serverId);
        }
        String[] result = new String[serverIds.size()];
        return serverIds.toArray(result);
    }

    /**
     * The folder is added only when the current model is a FolderModel; the account id is always
     * added. The server-id array may be null when nothing is selected. Then the move screen is
     * started through the BaseActivity route.
     */
    private void moveSelectedToFolder() {
        Bundle params = new Bundle();
        AbsBaseModel model = getCurrentModel();
        if (model instanceof FolderModel) {
            params.putParcelable("extra_folder", (FolderModel)model);
        }
        params.putString("extra_account_id", getAccountId());
        params.putCharSequenceArray("extra_server_ids", getSelectedServerIds());
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.startActivity("/mailboxmove", params);
        }
    }

    private void initViews(View view) {
        initChildViews(view);
    }

    /**
     * Stops after setting up the adapter when the subclass has no list view, so no click handling
     * is bound.
     */
    private void bindListListeners() {
        initListAdapter();
        AdapterView listView = getListView();
        if (listView == null) {
            return;
        }
        listView.setOnItemClickListener((AdapterView<?> adapterView, View view, int i, long l)
                -> onItemClick(adapterView, view, i, l));
        listView.setOnItemLongClickListener((AdapterView<?> parent, View view, int position, long id)
                -> onItemLongClick(parent, view, position, id));
    }

    /**
     * For each known code, it records the tracker event and then updates a tag: code 19 sets tag
     * "1", code 20 clears tag "1", and code 72 sets tag "2". An empty selection passes a null
     * list. Edit mode ends after any code, including unknown ones.
     */
    private void onMenuItemClicked(MenuItem2 item, MenuDialog dialog) {
        String[] serverIds = getSelectedServerIds();
        switch (item.getAction()) {
            case 19: {
                MailTracker.onMailListEditTokenFollow();
                MailSupport.updateMailTags(getAccountId(), ArrayUtils.isEmpty(serverIds) ? null : Arrays.asList(getSelectedServerIds()), "1", true);
            }
            break;
            case 20: {
                MailTracker.onMailListEditTokenUnfollow();
                MailSupport.updateMailTags(getAccountId(), ArrayUtils.isEmpty(serverIds) ? null : Arrays.asList(getSelectedServerIds()), "1", false);
            }
            break;
            case 72: {
                MailTracker.onMailListEditTokenComplete();
                MailSupport.updateMailTags(getAccountId(), ArrayUtils.isEmpty(serverIds) ? null : Arrays.asList(getSelectedServerIds()), "2", true);
            }
            break;
            default: {
            }
        }
        setEditMode(false);
    }

    /**
     * In edit mode, a tap on a snippet only toggles its selection. Rows that are not snippets fall
     * through to the normal path, where a disabled view triggers onBlankAreaClick and a snippet
     * that is not a time divider is opened.
     */
    private void onItemClick(final AdapterView<?> parent, View view, final int position, final long id) {
        if (isEditMode()) {
            Object o = parent.getItemAtPosition(position);
            if (o instanceof MailSnippetModel) {
                toggleItemSelection((MailSnippetModel) o);
                return;
            }
        }

        if (isClickDisabled(view)) {
            onBlankAreaClick();
        } else {
            Object o = parent.getItemAtPosition(position);
            if (o instanceof MailSnippetModel) {
                if (((MailSnippetModel) o).isTimeDivider) {
                    return;
                }
                MailSnippetModel snippet = (MailSnippetModel) o;
                openMail(snippet);
            }
        }
    }

    /**
     * Returns false, so the press is not consumed, when already in edit mode or when the view is
     * click-disabled. Otherwise edit mode is turned on before the pressed snippet is toggled, so
     * the row's first selection change happens with edit mode active.
     */
    private boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, final long id) {
        if (isEditMode()) {
            return false;
        }
        if (isClickDisabled(view)) {
            return false;
        } else {
            MailTracker.onMailListLongClick();
            setEditMode(true);
            Object o = parent.getItemAtPosition(position);
            if (o instanceof MailSnippetModel) {
                toggleItemSelection((MailSnippetModel) o);
            }
            return true;
        }
    }

    /**
     * Codes 0 and 16 return without leaving edit mode, because their dialogs still need the
     * selection. Every other code, including one not listed, ends with setEditMode(false).
     */
    private void onActionClick(final MenuItem2 menu, final View v) {
        switch (menu.getAction()) {


            case 0:
                MailTracker.onMailListEditTokenDelete();
                showDeleteConfirmDialog();
                return;

            case 16:
                MailTracker.onMailListEditFollowClick();
                showMoreMenu();
                return;

            case 18:
                MailTracker.onMailListEditTokenUnread();
                changeMailsReadStatus(false);
                break;

            case 17:
                MailTracker.onMailListEditTokenRead();
                changeMailsReadStatus(true);
                break;

            case 2:
                MailTracker.onMailListEditTokenMove();
                moveSelectedToFolder();
                break;

            // Resending records no tracker event.
            case 45:
                resendMails();
                break;
            // Codes 70 and 71 record the same tracker event and differ only in the flag passed to
            // setMailsSpam.
            case 70:
                MailTracker.onMailListEditTokenImportant();
                setMailsSpam(true);
                break;
            case 71:
                MailTracker.onMailListEditTokenImportant();
                setMailsSpam(false);
                break;
            case 19:
                MailTracker.onMailListEditTokenFollow();
                setMailsFlagged(true);
                break;
            case 20:
                MailTracker.onMailListEditTokenUnfollow();
                setMailsFlagged(false);
                break;

        }
        setEditMode(false);
    }

    protected abstract int getLayoutResId();

    protected abstract void initChildViews(View view);

    protected abstract void toggleItemSelection(MailSnippetModel snippetModel);

    protected abstract String getAccountId();

    protected abstract ListView getListView();

    protected abstract void initListAdapter();

    protected abstract AbsBaseModel getCurrentModel();

    /**
     * Sole source of the selection for every bulk action here. Only the values are read, and null
     * values are ignored.
     */
    protected abstract Map<String, MailSnippetModel> getSnippetMap();

    /**
     * Called by onItemClick when isClickDisabled is true for the tapped view; does nothing unless
     * overridden.
     */
    protected void onBlankAreaClick() {
    }

    protected abstract void openMail(final MailSnippetModel snippet);

    protected abstract void onEditModeChanged(boolean isEditMode);

    protected boolean isEditMode() {
        return editMode;
    }

    /**
     * Returns false unless overridden. When it returns true, a tap goes to onBlankAreaClick and a
     * long press is not consumed.
     */
    protected boolean isClickDisabled(View v) {
        return false;
    }
}
