/*
 * Shows an account's push setting and a checklist of its mailboxes, lets the user edit both in
 * memory, and writes the changes to the email content provider in one batch. onActivityCreated
 * starts FolderLoadTask, which fills folderItems from the Mailbox rows in the background and reads
 * the account's syncInterval into originalSyncInterval and pendingSyncInterval. On the UI thread
 * its onSuccess then attaches FolderListAdapter and shows or hides the list. The toggle and list
 * clicks change only these in-memory values. saveChanges compares them with the loaded values and
 * getSyncSummary builds a label from them, so both depend on the load having finished; before that
 * folderItems is empty and both intervals are 0.
 */
package com.alibaba.cloudmail.activity.setup.settings;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.alimei.MailPreferences;
import com.alibaba.cloudmail.AccountObserverHub;
import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.ViewFinder;
import com.alibaba.cloudmail.activity.setup.AccountTitleBarBaseActivity;
import com.alibaba.cloudmail.activity.setup.settings.view.MailToggleBotton;
import com.alibaba.cloudmail.activity.setup.settings.view.SetupCheckView;
import com.alibaba.cloudmail.activity.setup.settings.view.SetupOnOffView;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.EmailAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The lint check is suppressed because the class has a constructor with arguments; a fragment
 * recreated by the system goes through the no-argument constructor, which leaves the texts null
 * and accountId 0.
 */
@SuppressLint("ValidFragment")
public class EasSyncFolderSettingsListFragment extends ListFragment implements CompoundButton.OnCheckedChangeListener{

    /**
     * Selects the mailboxes of the account that are offered in the list, by mailbox type.
     */
    private final String mailboxSelection = "accountKey=? AND type IN (0,1,6,5,3)";

    /**
     * The order of these columns fixes the indexes columnId through columnType below; reordering
     * one means changing the other.
     */
    private final String[] mailboxProjection = new String[] {
            "_id", "displayName",
            "syncInterval", "type"
    };

    /**
     * Only the syncInterval column at summaryColumnSyncInterval is read from the account row.
     */
    private final String[] summaryProjection = new String[] {
            "_id", "displayName",
            "syncInterval"
    };

    /**
     * Indexes into mailboxProjection, used by loadFolders.
     */
    private final int columnId = 0;
    private final int columnDisplayName = 1;
    private final int columnSyncInterval = 2;
    private final int columnType = 3;

    private final int summaryColumnId = 0;
    private final int summaryColumnDisplayName = 1;
    private final int summaryColumnSyncInterval = 2;

    /**
     * Handed to the activity's title bar in onActivityCreated.
     */
    private String titleText = null;
    private String subtitleText = null;
    private String footerText = null;

    private long accountId;
    
    /**
     * Filled once by loadFolders in query order (sorted by type), then read by the adapter, the
     * click handler, saveChanges and getSyncSummary.
     */
    private List<FolderItem> folderItems = new ArrayList<FolderItem>();
    
    
    private TextView folderNameView;
    private SetupOnOffView autoPushView;
    private MailToggleBotton dndToggle;
    
    private FolderListAdapter folderAdapter;
    
    private Fragment parentFragment = null;
    
    private int selectedIndex;
    
    /**
     * originalSyncInterval keeps the account value as loaded; pendingSyncInterval starts equal to
     * it and follows the auto-push toggle, and saveChanges writes the account only when the two
     * differ.
     */
    private int originalSyncInterval;
    private int pendingSyncInterval;
    
    public interface SettingsListResult{
    }
    
    public EasSyncFolderSettingsListFragment(){
        
    }
    
    /**
     * accountId picks the account whose mailboxes and push setting are loaded and saved; the three
     * texts reach the title bar once the activity exists.
     */
    public EasSyncFolderSettingsListFragment(Fragment parentFragment, int selectedIndex,
            String titleText, String subtitleText, String footerText, long accountId){
        super();

        this.parentFragment = null;
        this.selectedIndex = -1;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.footerText = footerText;
        this.accountId = accountId;
    }
    /**
     * Only the do-not-disturb toggle is routed here, and its state goes to preferences at once,
     * while the sync settings wait for saveChanges.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.settings_dnd_toggle:
                MailPreferences.setDndEnabled(getActivity(), isChecked);
                break;

            default:
                break;
        }
        
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alm_eas_push_list_layout, container, false);
        
        folderNameView = (TextView)ViewFinder.find(view, R.id.folder_name);
        
        autoPushView = (SetupOnOffView)ViewFinder.find(view, R.id.auto_push_mail);
        // The toggle only records the choice in pendingSyncInterval; the folder list and its label
        // are shown only in push mode.
        autoPushView.setChangeListener(new SetupOnOffView.OnOffChangeListener() {
            
            @Override
            public void onToggle(View view, boolean value) {
                // -2 pushes the account, -1 leaves it to manual sync
                pendingSyncInterval = value ? -2
                        : -1;

                autoPushView.setChecked(value);
                if (value) {
                    getListView().setVisibility(View.VISIBLE);
                    folderNameView.setVisibility(View.VISIBLE);
                } else {
                    getListView().setVisibility(View.GONE);
                    folderNameView.setVisibility(View.GONE);
                }
            }
        });
        
        dndToggle = (MailToggleBotton)view.findViewById(R.id.settings_dnd_toggle);
        dndToggle.setOnCheckedChangeListener(this);
        dndToggle.setChecked((MailPreferences.isDndEnabled(getActivity()) ? true
                : false));
        
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        ((AccountTitleBarBaseActivity)getActivity()).setTitleBarTexts(titleText, subtitleText, footerText);
        
        // Mailbox and account rows are read off the UI thread; the list stays without an adapter
        // until onSuccess runs.
        FolderLoadTask loadTask = new FolderLoadTask();
        loadTask.executeParallel(new Void[0]);
    }
    
    /**
     * Flips one folder between -1 and -2; any stored value other than -1 counts as pushed, so for
     * example 15 becomes -1 on the first click and -2 on the second.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        FolderItem selectedItem = folderItems.get(position);
        
        if(selectedItem.syncInterval == -1){
            selectedItem.syncInterval = -2;
        }else{
            selectedItem.syncInterval = -1;
        }
        folderAdapter.notifyDataSetChanged();
    }
    
    
    /**
     * Builds one update per changed row: the account if pendingSyncInterval moved, and each
     * mailbox whose syncInterval differs from savedSyncInterval. It applies them in one batch
     * under EmailContent.AUTHORITY and sends nothing when no value changed. Exceptions are only
     * printed, and the saved values are not refreshed afterwards, so a second call resends the
     * same updates.
     */
    public final void saveChanges(){
        int modified = 0;
        
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ContentValues cv = new ContentValues();
        
        if(pendingSyncInterval != originalSyncInterval){
            cv.clear();
            cv.put("syncInterval", pendingSyncInterval);
            operations.add(
                    ContentProviderOperation.newUpdate(
                    ContentUris.withAppendedId(
                            Account.CONTENT_URI, 
                            accountId))
                    .withValues(cv).build());
            modified = 1;
        }
        
        for(FolderItem item : folderItems){
            if(item.syncInterval != item.savedSyncInterval){
                cv.clear();
                cv.put("syncInterval", item.syncInterval);
                operations.add(
                        ContentProviderOperation.newUpdate(
                            ContentUris.withAppendedId(
                                    Mailbox.CONTENT_URI, 
                                    item.mailboxId))
                        .withValues(cv).build());
                
                modified = 1;
            }
        }
        if(1 == modified){
            try {
                // The account-change notification below is reached only when applyBatch returns
                // without throwing.
                getActivity().getContentResolver().applyBatch(EmailContent.AUTHORITY, operations);
                AccountObserverHub.init(getActivity());
                AccountObserverHub.notifyAccountChanged(accountId);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Summary of the push setting: the first pushed folder and the count of the other pushed ones.
     */
    public final String getSyncSummary(){
        // Any pending value other than -1 counts as push mode. With Inbox and Sent pushed, count
        // is 2, the first name is Inbox, and the result is the label plus "(Inbox+1)"; with only
        // Inbox it is "(Inbox)"; with no folder pushed it falls through to the manual label.
        if(pendingSyncInterval != -1){
            String pushLabel = getResources().getString(R.string.new_push_mail);
            String firstName = null;
            int count = 0;
            for(FolderItem item : folderItems){
                if(item.syncInterval != -1){
                    count++;
                    if(firstName == null){
                        firstName = item.displayName;
                    }
                }
            }
            // count becomes the number of pushed folders besides the first one.
            if(count > 1){
                count--;
                return pushLabel + "(" + firstName + "+" + count + ")";
            }
            if(1 == count){
                return pushLabel + "(" + firstName + ")";
            }
        }
        return getResources().getString(R.string.new_manul_mail);
    }

    /**
     * The adapter for the list of folders
     *
     */
    public final class FolderListAdapter extends BaseAdapter{
        
        /**
         * Reads folderItems of the enclosing fragment directly, so notifyDataSetChanged is enough
         * after any edit to an item.
         */
        public FolderListAdapter(){
        }

        
        @Override
        public final int getCount() {
            return folderItems.size();
        }

        @Override
        public final Object getItem(int position) {
            return folderItems.get(position);
        }

        /**
         * Ids are list positions, not mailbox ids; onListItemClick also works by position.
         */
        @Override
        public final long getItemId(int position) {
            return position;
        }
        

        /**
         * Rows are recycled, so reset clears the earlier binding before bind; a folder shows as
         * checked whenever its syncInterval is anything but -1.
         */
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            
            if(convertView == null){
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.settings_eas_folder_list_item,
                        parent,
                        false);
            }
            
            SetupCheckView checkView = null;
            FolderItem item = null;
            checkView = (SetupCheckView)ViewFinder.findInItem(convertView, R.id.eas_folder_setupcheck_view);
            checkView.reset();
            item = folderItems.get(position);
            
            checkView.bind(item.displayName, (item.syncInterval == -1) ? false : true);
            
            return convertView;
        }
    }
    
    
    /**
     * In-memory copy of one mailbox row: clicks edit syncInterval, while savedSyncInterval keeps
     * the loaded value so saveChanges can tell what changed.
     */
    private final class FolderItem{
        long mailboxId;
        long accountId;
        String displayName;
        int syncInterval;
        int savedSyncInterval;
        int mailboxType;
    }
    
    
    private final class FolderLoadTask extends EmailAsyncTask{

        public FolderLoadTask(){
            super(null);
        }

        /**
         * All the work is in loadFolders, which fills fragment fields and returns null.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return loadFolders((Void[])params);
        }


        /**
         * Auto-push is shown as on only when the account value is exactly -2, while getSyncSummary
         * treats any value other than -1 as push.
         */
        @Override
        public void onSuccess(Object result) {
            autoPushView.setVisibility(View.VISIBLE);
            folderAdapter = new FolderListAdapter();
            setListAdapter(folderAdapter);
            getListView().setDivider(null);
            boolean autoPush = (pendingSyncInterval == -2);
            autoPushView.setChecked(autoPush);
            if(autoPush){
                getListView().setVisibility(View.VISIBLE);
                folderNameView.setVisibility(View.VISIBLE);
            }else{
                getListView().setVisibility(View.GONE);
                folderNameView.setVisibility(View.GONE);
            }
        }


        /**
         * Queries the account's mailboxes sorted by type, appends one FolderItem per row to
         * folderItems, then reads the account row for both account intervals. Because it appends,
         * running it twice on the same fragment would list each folder twice.
         */
        private Void loadFolders(Void... params) {
            Cursor cursor = getActivity().getApplicationContext()
                    .getContentResolver().query(
                            Mailbox.CONTENT_URI, 
                            mailboxProjection, 
                            mailboxSelection,
                            new String[]{ Long.toString(accountId) }, 
                            "type");
            
            FolderItem item = null;
            
            try{
            while(cursor.moveToNext()){
                
                item = new FolderItem();
                item.mailboxId = cursor.getLong(columnId);
                item.syncInterval = cursor.getInt(columnSyncInterval);
                item.savedSyncInterval = item.syncInterval;
                item.mailboxType = cursor.getInt(columnType);
                
                // Types 0, 5, 6 and 3 get localized names. Other selected types use the stored
                // name, except that names equal to Mailbox.F or "Archive", ignoring case, get the
                // localized junk or archive label.
                switch(item.mailboxType){
                    case 0:
                        item.displayName = getActivity().getString(R.string.mailbox_name_display_inbox);
                        break;
                        
                    case 5:
                        item.displayName = getActivity().getString(R.string.mailbox_name_display_sent);
                        break;
                        
                    case 6:
                        item.displayName = getActivity().getString(R.string.mailbox_name_display_trash);
                        break;

                    case 3:
                        item.displayName = getActivity().getString(R.string.mailbox_name_display_drafts);
                        break;
                        
                    default:
                        String name = cursor.getString(columnDisplayName);
                        if(name.equalsIgnoreCase(Mailbox.F)){
                            item.displayName = getActivity().getString(R.string.mailbox_name_display_junk);
                        }else if(name.equalsIgnoreCase("Archive")){
                            item.displayName = getActivity().getString(R.string.mailbox_name_display_archive);
                        }else{
                            item.displayName = name;
                        }
                        break;
                }
                item.accountId = accountId;
                
                
                folderItems.add(item);
            }
            }finally{
                cursor.close();
                cursor = null;
            }
            
            long id = accountId;
            
            cursor = getActivity().getApplicationContext()
                    .getContentResolver().query(
                            ContentUris.withAppendedId(Account.CONTENT_URI, id),
                            summaryProjection, null, null, null);
            try{
            // If the account row is missing, both intervals keep their earlier values, which are 0
            // on a first load.
            if(cursor.moveToNext()){
                originalSyncInterval = pendingSyncInterval = cursor.getInt(summaryColumnSyncInterval);
            }
            }finally{
                cursor.close();
            }
            
            return null;
        }
    }
}
