/*
 * Edits the default account's mail push and notification settings and lets the user choose which
 * pushable folders get push. The steps run in a fixed order. newInstance stores three titles as
 * arguments, and onCreate reads them. onCreateView binds the toggles and fetches the default
 * account. onActivityCreated sets the title bar and loads the account setting; its success fills
 * the toggles and then loads the folders, whose success builds the list adapter. List taps flip
 * each folder's push flag and record the change. saveSettings writes only what differs, and
 * getPushSummary turns the current state into a one-line description. The do-not-disturb toggle is
 * stored at once and not through saveSettings.
 */
package com.alibaba.alimei.activity.setup.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.alimei.activity.ActivityUtils;
import com.alibaba.alimei.activity.setup.AccountTitleBarBaseActivity;
import com.alibaba.alimei.activity.setup.settings.view.MailToggleBotton;
import com.alibaba.alimei.activity.setup.settings.view.SetupCheckView;
import com.alibaba.alimei.activity.setup.settings.view.SetupOnOffView;
import com.alibaba.alimei.base.mail.folder.FolderNameResolver;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.model.AccountSettingModel;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.util.DndSettings;
import com.alibaba.cloudmail.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("ValidFragment")
public class EasSyncFolderSettingsListFragment extends ListFragment implements CompoundButton.OnCheckedChangeListener {
    /**
     * Unlike the other toggles, changes to this one are written immediately by onCheckedChanged.
     */
    private MailToggleBotton dndToggle;

    /**
     * In this class, only dndToggle registers this listener. Its new state is stored at once
     * through DndSettings.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch(buttonView.getId()) {
        case R.id.settings_dnd_toggle:
            DndSettings.setDndEnabled(getActivity(), isChecked);
            break;

        default:
            break;
        }
    }

    private SetupOnOffView autoPushToggle;
    private MailToggleBotton notifyCalendarToggle;
    private MailToggleBotton notifyCallToggle;
    private TextView folderNameView;
    private FolderListAdapter folderAdapter;

    /**
     * Backs the adapter, so list positions index into it directly. It is filled by addAll when the
     * folder load succeeds.
     */
    private List<FolderModel> folders = new ArrayList<FolderModel>();
    /**
     * Holds the folders whose push flag was flipped an odd number of times, keyed by id. Example:
     * tapping A, then B, then A again leaves only B.
     */
    private HashMap<Long, FolderModel> selectedFolders = new HashMap<Long, FolderModel>();

    private String title;
    private String titleBack;
    private String titleNext;

    /**
     * Set in onCreateView; its accountName is used by both loads and by saveSettings.
     */
    private UserAccountModel userAccount = null;
    /**
     * Stays null until the setting load succeeds; saveSettings does nothing while it is null.
     */
    private AccountSettingModel accountSetting = null;

    /**
     * The parallel arrays pair key i with value i. readArguments reads the same three keys back.
     */
    public static EasSyncFolderSettingsListFragment newInstance(String backTitle,
        String title, String nextTitle) {

        Bundle argument = new Bundle();

        String[] values = new String[] {
            backTitle, title, nextTitle
        };
        String[] keys = new String[] {
            "key_title_back", "key_title",
            "key_title_next"
        };
        for (int i = 0; i < values.length; ++i) {
            argument.putString(keys[i], values[i]);
        }
        EasSyncFolderSettingsListFragment f = new EasSyncFolderSettingsListFragment();
        f.setArguments(argument);
        return f;
    }

    /**
     * With no arguments, it finishes the host activity. A missing key leaves that title null.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }

        if (args.containsKey("key_title_back")) {
            titleBack = args.getString("key_title_back");
        }
        if (args.containsKey("key_title")) {
            title = args.getString("key_title");
        }
        if (args.containsKey("key_title_next")) {
            titleNext = args.getString("key_title_next");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // Because getListView is used later, the layout must contain a ListView with id
        // android.R.id.list, as ListFragment requires for custom layouts.
        View view = inflater.inflate(R.layout.alm_eas_push_list_layout, container, false);
        folderNameView = (TextView) ActivityUtils.findView(view, R.id.folder_name);
        autoPushToggle = (SetupOnOffView) ActivityUtils.findView(view, R.id.auto_push_mail);
        autoPushToggle.setVisibility(View.VISIBLE);
        notifyCallToggle = (MailToggleBotton) ActivityUtils.findView(view, R.id.notifyCallOnBotton);
        notifyCalendarToggle = (MailToggleBotton) ActivityUtils.findView(view, R.id.notifyCalendarOnBotton);

        // Flipping auto-push shows or hides the folder list at once. The new value is stored only
        // when saveSettings runs.
        autoPushToggle.setOnOffChangeListener(new SetupOnOffView.OnOffChangeListener() {
            @Override
            public void onOffChanged(View v, boolean isOn) {
                updateListVisibility(isOn);
            }
        });

        dndToggle = (MailToggleBotton) view.findViewById(R.id.settings_dnd_toggle);
        dndToggle.setOnCheckedChangeListener(this);
        dndToggle.setChecked(DndSettings.isDndEnabled(getActivity()));

        userAccount = AlimeiSdk.getAccountApi().getDefaultUserAccount();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be an AccountTitleBarBaseActivity; any other host throws
        // ClassCastException here.
        AccountTitleBarBaseActivity activity = (AccountTitleBarBaseActivity) getActivity();
        activity.setTitleBarTexts(titleBack, title, titleNext);
        // Folders load only after the account setting loads successfully. If the setting load
        // fails, the list is never set up.
        loadAccountSetting();
    }

    private void loadAccountSetting() {
        SDKListener<AccountSettingModel> loadListener = new SDKListener<AccountSettingModel>() {
            @Override
            public void onException(SdkException exception) {
                // The SDK callback can arrive after the fragment is detached, so the guard keeps
                // it from touching a missing activity.
                if (isViewAttached()) {
                    Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(AccountSettingModel result) {
                onAccountSettingLoaded(result);
            }

            public void onAccountSettingLoaded(AccountSettingModel accountSetting) {
                if(!isViewAttached()) {
                    return;
                }
                EasSyncFolderSettingsListFragment.this.accountSetting = accountSetting;
                // The auto-push toggle mirrors notifyMailOn, the same flag that saveSettings
                // compares against.
                autoPushToggle.setOnOff(EasSyncFolderSettingsListFragment.this.accountSetting.notifyMailOn);
                notifyCalendarToggle.setChecked(EasSyncFolderSettingsListFragment.this.accountSetting.notifyCalendarOn);
                notifyCallToggle.setChecked(EasSyncFolderSettingsListFragment.this.accountSetting.notifyCallOn);
                loadFolders();
            }

        };
        AlimeiSdk.getAccountApi().queryAccountSetting(userAccount.accountName, loadListener);
    }

    private void loadFolders() {
        SDKListener<List<FolderModel>> folderListener = new SDKListener<List<FolderModel>>() {
            @Override
            public void onException(SdkException exception) {
            }

            @Override
            public void onSuccess(List<FolderModel> result) {
                onFoldersLoaded(result);
            }

            public void onFoldersLoaded(List<FolderModel> foldersResult) {
                if (!isViewAttached()) {
                    return;
                }
                // A null result leaves the list empty, but the adapter is still created and
                // visibility is still applied.
                if (foldersResult != null) {
                    folders.addAll(foldersResult);
                }
                autoPushToggle.setVisibility(View.VISIBLE);
                folderAdapter = new FolderListAdapter();
                setListAdapter(folderAdapter);
                getListView().setDivider(null);
                // Visibility follows the toggle value that was just loaded from notifyMailOn.
                updateListVisibility(autoPushToggle.isOn());
            }
        };
        AlimeiSdk.getFolderApi(userAccount.accountName).queryAllMailPushableFolders(folderListener);
    }

    /**
     * getItemId returns the position, so folders.get(position) is the row that was tapped. It
     * flips isPush on the shared model and adds or removes the folder in selectedFolders.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        FolderModel folder = folders.get(position);
        Long folderId = folder.getId();
        FolderModel selectedItem = selectedFolders.get(folderId);
        if (selectedItem == null) {
            selectedFolders.put(folderId, folder);
        } else {
            selectedFolders.remove(folderId);
        }
        folder.isPush = !folder.isPush;
        folderAdapter.notifyDataSetChanged();
    }

    /**
     * Makes two independent writes, both with a null listener, so their outcome is not observed.
     * Example: if only calendar notification changed and no folder was tapped, one
     * updateAccountSetting call is made and no folder update is made.
     */
    public void saveSettings() {
        if (accountSetting != null) {
            boolean autoPushOn = autoPushToggle.isOn();
            boolean calendarOn = notifyCalendarToggle.isChecked();
            boolean mailCallOn = notifyCallToggle.isChecked();
            boolean dirty = false;

            if (accountSetting.notifyMailOn != autoPushOn
                    || accountSetting.notifyCalendarOn != calendarOn
                    || accountSetting.notifyCallOn != mailCallOn) {
                accountSetting.notifyMailOn = autoPushOn;
                accountSetting.notifyCalendarOn = calendarOn;
                accountSetting.notifyCallOn = mailCallOn;
                dirty = true;
            }
            if (dirty) {
                AlimeiSdk.getAccountApi().updateAccountSetting(userAccount.accountName, accountSetting, null);
            }

            // Sends the whole FolderModel objects, carrying their new isPush values. The order of
            // HashMap values is unspecified.
            dirty = selectedFolders.size() > 0;
            if (dirty) {
                ArrayList<FolderModel> foldersToSave = new ArrayList<FolderModel>(selectedFolders.size());
                foldersToSave.addAll(selectedFolders.values());
                AlimeiSdk.getFolderApi(userAccount.accountName).updateMailPushFolders(foldersToSave, null);
            }
        }
    }

    /**
     * Also writes isOn back into the toggle, so the same method serves both the toggle listener
     * and the initial load.
     */
    private void updateListVisibility(boolean isOn) {
        autoPushToggle.setOnOff(isOn);
        if (isOn) {
            getListView().setVisibility(View.VISIBLE);
            folderNameView.setVisibility(View.VISIBLE);
        } else {
            getListView().setVisibility(View.GONE);
            folderNameView.setVisibility(View.GONE);
        }
    }

    /**
     * Example: with push on and Inbox, Sent and Work flagged in list order, the summary is the
     * push text + "(Inbox+2)". With one flagged folder it is the push text + "(Inbox)". With none
     * flagged, or with push off, it is the manual-mail text.
     */
    public String getPushSummary() {
        String summary;
        if (!autoPushToggle.isOn()) {
            summary = getResources().getString(R.string.new_manul_mail);
        } else {
            String tail = getResources().getString(R.string.new_push_mail);
            String first = null;
            int count = 0;
            for (FolderModel folder: folders) {
                if (folder.isPush) {
                    count++;
                    if (first == null) {
                        first = FolderNameResolver.getDisplayName(getActivity(), folder.type,
                            folder.name);
                    }
                }
            }
            if (count > 1) {
                summary = tail + "(" + first + "+" + (count - 1) + ")";
            } else if (1 == count) {
                summary = tail + "(" + first + ")";
            } else {
                summary = getResources().getString(R.string.new_manul_mail);
            }
        }
        return summary;
    }

    /**
     * True while the fragment is added and has a host activity.
     */
    private boolean isViewAttached() {
        return isAdded() && getActivity() != null;
    }

    private class FolderListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public Object getItem(int position) {
            return folders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so the id given to onListItemClick equals its position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles convertView and inflates a new row only when none is given.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.settings_eas_folder_list_item, parent, false);
            }

            SetupCheckView label = (SetupCheckView) ActivityUtils.findCachedView(convertView, R.id.eas_folder_setupcheck_view);
            // The check view is read-only, so a row's checked state changes only through
            // onListItemClick flipping isPush.
            label.makeReadOnly();
            FolderModel folder = folders.get(position);
            // Stores the resolved display name back into the model. Later binds and getPushSummary
            // then pass the display name, not the raw name, to the resolver.
            folder.name = FolderNameResolver.getDisplayName(getActivity(), folder.type, folder.name);
            label.setLabelAndChecked(folder.name, folder.isPush);
            return convertView;
        }

    }

}
