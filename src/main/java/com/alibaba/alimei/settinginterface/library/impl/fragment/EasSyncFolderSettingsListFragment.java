/*
 * Shows the default account's mail, calendar and call notification toggles, a do-not-disturb
 * toggle and a list of pushable mail folders whose push flag can be flipped. onCreate reads the
 * title arguments, and onActivityCreated builds the header views, the adapter and the title bar,
 * then starts loadAccountSetting. When that succeeds it fills the toggles and chains into
 * loadFolders, which fills the shared folders list and applies the push state. Folder taps flip
 * isPush in place and record pending changes in selectedFolders, which saveSettings writes
 * together with any changed account flags; do-not-disturb changes are saved at once.
 */
package com.alibaba.alimei.settinginterface.library.impl.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.SimpleAdapter;
import app.account.api.Callback2;
import app.account4.MailFacade;
import app.account4.AlimeiSdkProxy;
import app.res2.LayoutIds;
import app.res2.StringIds;
import app.res2.ViewIds;
import app.account.util.UiUtilities;
import app.util2.ToastUtils2;
import app.util2.ViewUtils2;

import com.alibaba.alimei.biz.base.ui.library.widget.MailToggleBotton;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.AccountSettingModel;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.mailinterface.library.AliMailInterface;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.mail.base.activity.base.BaseActivity;
import com.alibaba.mail.base.fragment.base.BaseFragment;
import com.alibaba.mail.base.widget.SettingToggleItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.holder.ViewHolder;

@SuppressLint("ValidFragment")
public class EasSyncFolderSettingsListFragment extends BaseFragment
        implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {

    private ListView listView;

    private SettingToggleItemView pushToggleItem;
    private TextView folderHintView;
    private MailToggleBotton callToggle;
    private MailToggleBotton calendarToggle;

    /**
     * Filled by loadFolders. onItemClick indexes it by list position minus the header count, so
     * its order must match the rows the adapter shows.
     */
    private List<FolderModel> folders = new ArrayList<FolderModel>();

    private FolderAdapter adapter;

    private String title;

    private String titleBack;

    private String titleNext;

    /**
     * Pending folder changes keyed by folder id: a folder is present only while its isPush has
     * been flipped an odd number of times since loading.
     */
    private HashMap<Long, FolderModel> selectedFolders = new HashMap<Long, FolderModel>();

    /**
     * Set in initViews; loadAccountSetting and loadFolders read its accountName, so initViews must
     * run before either.
     */
    private UserAccountModel account = null;

    /**
     * Stays null until the account setting query succeeds, and saveSettings does nothing while it
     * is null.
     */
    private AccountSettingModel accountSetting = null;

    private MailToggleBotton dndToggle;


    @Override
    protected boolean isActionBarOverlay() {
        return false;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.easSyncFolderSettingsList, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    /**
     * With no arguments the host activity is finished and every title stays null; each title is
     * read only when its key is present.
     */
    private void readArguments() {

        Bundle arguments = getArguments();
        if (arguments == null) {

            if (getActivity() != null) {
                getActivity().finish();
            }

            return;
        }
        if (arguments.containsKey("key_title_back")) {
            titleBack = arguments
                    .getString("key_title_back");
        }

        if (arguments.containsKey("key_title")) {
            title = arguments.getString("key_title");
        }

        if (arguments.containsKey("key_title_next")) {
            titleNext = arguments
                    .getString("key_title_next");
        }
    }

    /**
     * Inflates a separate header layout for the toggles and hint and adds it above the folders. It
     * looks up the list through getView(), so it needs the content view to exist already.
     */
    private void initViews() {

        View view = View.inflate(getActivity(),
                LayoutIds.easSyncFolderSettingsHeader, null);

        listView = ViewUtils2.findView(getView(),
                ViewIds.folderListView);

        folderHintView = UiUtilities.findChildView(view, ViewIds.folderHint);
        pushToggleItem = UiUtilities.findChildView(view, ViewIds.pushToggleItem);
        pushToggleItem.setVisibility(View.VISIBLE);
        callToggle = UiUtilities.findChildView(view, ViewIds.callToggle);
        calendarToggle = UiUtilities.findChildView(view, ViewIds.calendarToggle);
        pushToggleItem.setOnToggleChangeListener(new SettingToggleItemView.OnToggleChangeListener() {
            @Override
            public void onToggleChanged(View view, boolean isCheck) {
                applyPushState(isCheck);
            }
        });

        dndToggle = (MailToggleBotton) view.findViewById(ViewIds.dndToggle);
        dndToggle.setOnCheckedChangeListener(this);
        // The initial do-not-disturb state comes from the stored setting rather than the account
        // setting.
        dndToggle.setChecked(MailFacade.getSettingApi().queryDNDSync());

        account = MailFacade.getAccountApi().getDefaultUserAccount();

        listView.addHeaderView(view);

    }


    /**
     * The folder query is started only from the success branch, so if this query fails only an
     * error toast is shown. Both branches check isFragmentActive because the result can arrive
     * after the fragment is detached.
     */
    private void loadAccountSetting() {
        Callback2<AccountSettingModel> callback = new Callback2<AccountSettingModel>() {
            @Override
            public void onSuccess(AccountSettingModel result) {
                if (!isFragmentActive()) {
                    return;
                }

                accountSetting = result;
                pushToggleItem.setChecked(accountSetting.notifyMailOn);
                calendarToggle.setChecked(accountSetting.notifyCalendarOn);
                callToggle.setChecked(accountSetting.notifyCallOn);

                loadFolders();
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                if (isFragmentActive()) {
                    ToastUtils2.showShortToast(getActivity(), exception.getErrorMsg());
                }
            }
        };
        // account.accountName is read here, so initViews must have set account before this call.
        MailFacade.getAccountApi().queryAccountSetting(account.accountName, callback);
    }

    private void loadFolders() {
        Callback2<List<FolderModel>> callback = new Callback2<List<FolderModel>>() {
            @Override
            public void onSuccess(List<FolderModel> result) {
                if (!isFragmentActive()) {
                    return;
                }

                if (result != null) {
                    // Results are appended to the shared list rather than replacing it.
                    folders.addAll(result);
                }

                listView.setDivider(null);
                pushToggleItem.setVisibility(View.VISIBLE);
                adapter.setItems(folders);
                // Re-applying the current toggle either shows the folders just loaded or empties
                // the list again when push is off.
                applyPushState(pushToggleItem.isChecked());
            }

            // On failure nothing happens and the list stays empty below the header.
            @Override
            public void onException(AlimeiSdkException exception) {
            }
        };

        AlimeiSdkProxy.getFolderApi(account.accountName).queryAllMailPushableFolders(callback);
    }

    /**
     * titleRight is stored under the next-title key, so it reaches the title bar as the right
     * button text.
     */
    public static EasSyncFolderSettingsListFragment newInstance(String titleBack, String title,
                                                                String titleRight) {
        Bundle arguments = new Bundle();
        arguments.putString("key_title_back", titleBack);
        arguments.putString("key_title", title);
        arguments.putString("key_title_next", titleRight);
        EasSyncFolderSettingsListFragment object = new EasSyncFolderSettingsListFragment();
        object.setArguments(arguments);
        return object;
    }

    /**
     * When push is on the adapter shows the folders and the hint; when off the adapter gets no
     * items and the hint is gone, so only the header row remains tappable. The null checks guard
     * calls made before onActivityCreated creates the adapter.
     */
    private void applyPushState(boolean isPush) {
        pushToggleItem.setChecked(isPush);
        if (isPush) {
            if (adapter != null) adapter.setItems(folders);
            folderHintView.setVisibility(View.VISIBLE);
        } else {
            if (adapter != null) adapter.setItems(null);
            folderHintView.setVisibility(View.GONE);
        }
    }

    /**
     * Writes nothing until accountSetting has loaded.
     */
    public void saveSettings() {
        if (accountSetting == null) {
            return;
        }

        boolean pushAll = pushToggleItem.isChecked();
        boolean pushCalendar = calendarToggle.isChecked();

        boolean callAll = callToggle.isChecked();

        // An update is sent only when at least one of the three flags differs from the cached
        // model, which is overwritten in place first; the null callback means no result is
        // reported.
        if ((accountSetting.notifyMailOn != pushAll) || (accountSetting.notifyCalendarOn != pushCalendar) || accountSetting.notifyCallOn != callAll) {
            accountSetting.notifyMailOn = pushAll;
            accountSetting.notifyCalendarOn = pushCalendar;
            accountSetting.notifyCallOn = callAll;

            MailFacade.getAccountApi().updateAccountSetting(account.accountName, accountSetting, null);
        }

        // Only folders toggled an odd number of times are sent, each carrying its current isPush
        // value.
        if (selectedFolders.size() > 0) {
            ArrayList<FolderModel> pushableFolders = new ArrayList<FolderModel>(selectedFolders.size());
            pushableFolders.addAll(selectedFolders.values());
            AlimeiSdkProxy.getFolderApi(account.accountName).updateMailPushFolders(pushableFolders, null);
        }


    }

    /**
     * Reports all folders when push is on. When it is off, it counts folders with isPush and names
     * the first in list order: with three such folders, the first shown as Inbox, the folders
     * summary gets "(Inbox+2)", with one it gets "(Inbox)", and with none it falls back to the all
     * summary.
     */
    public String getPushSummary() {
        String pushSummary = null;
        if (pushToggleItem.isChecked()) {
            pushSummary = getResources().getString(StringIds.pushSummaryAll);
        } else {
            pushSummary = getResources().getString(StringIds.pushSummaryFolders);
            String name = null;
            int count = 0;
            for (FolderModel folder : folders) {
                if (folder.isPush) {
                    count++;
                    if (name == null) {
                        name = AliMailInterface.getInterfaceImpl().getFolderDisplayName(getActivity(),
                                folder.type, folder.name);
                    }
                }
            }

            if (count > 1) {
                pushSummary += ("(" + name + "+" + (count - 1) + ")");
            } else if (1 == count) {
                pushSummary += ("(" + name + ")");
            } else {
                pushSummary = getResources().getString(StringIds.pushSummaryAll);
            }
        }

        return pushSummary;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initViews must come first because it assigns listView and adds the header. On older
        // platforms ListView requires headers to be added before setAdapter.
        initViews();
        adapter = new FolderAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // The host must be a BaseActivity; the right button is shown only when a next title was
        // given.
        BaseActivity baseActivity = (BaseActivity) getActivity();
        baseActivity.setTitle(title);
        if (!TextUtils.isEmpty(titleNext)) {
            baseActivity.setRightButton(titleNext);
            baseActivity.showRightButton(true);
        }

        // Loading starts last so the callbacks find the adapter and views ready.
        loadAccountSetting();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int viewId = buttonView.getId();
        // Only the do-not-disturb toggle registers this listener. Its change is saved immediately,
        // unlike the other toggles, which wait for saveSettings.
        if (ViewIds.dndToggle == viewId) {
            MailFacade.getSettingApi().updateDND(isChecked, null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows take the first positions: with one header, position 1 maps to folders index
        // 0.
        int headerCount = listView.getHeaderViewsCount();
        if (position < headerCount) {
            return;
        }

        FolderModel accountFolder = folders.get(position - headerCount);

        // a folder toggled twice is no longer a pending change
        Long folderId = accountFolder.getId();
        if (selectedFolders.get(folderId) == null) {
            selectedFolders.put(folderId, accountFolder);
        } else
            selectedFolders.remove(folderId);

        // The flag is flipped on the shared model, so the adapter and getPushSummary see it at
        // once.
        accountFolder.isPush = !accountFolder.isPush;
        adapter.notifyDataSetChanged();
    }

    /**
     * True only while the fragment is attached to an activity, which the async callbacks need
     * before touching views.
     */
    private boolean isFragmentActive() {
        return this.isAdded() && this.getActivity() != null;
    }

    /**
     * Each row shows the folder's display name and shows its check mark only when isPush is set;
     * INVISIBLE keeps the mark's space in the row.
     */
    public class FolderAdapter extends SimpleAdapter<FolderModel> {

        public FolderAdapter(Context context) {
            super(context, LayoutIds.easSyncFolderItem);
        }

        @Override
        protected void bindViewHolder(ViewHolder holder,
                                      FolderModel item) {
            holder.setText(ViewIds.itemName,
                    AliMailInterface.getInterfaceImpl()
                            .getFolderDisplayName(getActivity(), item.type,
                                    item.name));

            holder.setVisibility(ViewIds.itemCheck,
                    item.isPush ? View.VISIBLE : View.INVISIBLE);
        }

    }
}
