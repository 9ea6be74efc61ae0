/*
 * Lets the user pick IM contacts from a list of mail addresses and start a conversation with the
 * chosen ones. start launches the screen only for a non-null address list, passing it with an
 * optional mail id as extras. onCreate reads the extras, builds the selection adapter over the
 * addresses and gives it the email to open id map. For each address whose contact model has mail
 * type 2, it fetches the members from the server, hands them to the adapter, and syncs their open
 * ids in batches of at most 20, each result adding contacts and open ids to the adapter. The OK
 * button passes the selected open ids to ConversationHelper.
 */
package com.alibaba.alimei.activity.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.alimei.ui.library.activity.base.BaseUserTrackFragmentActivity;
import com.alibaba.alimei.activity.im.ImContactDisplayer;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.restfulapi.data.MemberData;
import com.alibaba.alimei.restfulapi.response.data.GetMailgroupMembersResult;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.EmailOpenIdsGroupModel;
import com.alibaba.alimei.sdk.model.contact.EmailOpenIdsModel;
import com.alibaba.alimei.util.ConversationHelper;
import com.alibaba.cloudmail.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import app.account.api.Callback2;
import app.account.api.FrameworkFacade;
import app.account4.AlimeiSdkProxy;

public class SelectImContactsActivity extends BaseUserTrackFragmentActivity {
    private View okButton,backButton;

    /**
     * Optional; stays null when the intent carries no mail id, and is passed on when the
     * conversation is started.
     */
    private String mailId;
    private ListView listView;
    private SelectContactAdapter adapter;

    /**
     * Replaced by the intent extra; these are the addresses listed for selection.
     */
    private ArrayList<AddressModel> addresses = new ArrayList<AddressModel>();
    private List<EmailOpenIdsModel> contacts = new ArrayList<EmailOpenIdsModel>();
    /**
     * Addresses whose contact model has mail type 2; the members of each are fetched from the
     * server.
     */
    private List<EmailOpenIdsModel> mailGroups = new ArrayList<EmailOpenIdsModel>();
    private List<EmailOpenIdsModel> selectedGroups = new ArrayList<EmailOpenIdsModel>();

    /**
     * Launches only for a non-null address list; the extra keys must match those read in
     * readIntentExtras.
     */
    public static void start(Context activity, String mailId, ArrayList<AddressModel> addresses) {

        if(null != addresses){
            Intent intent = new Intent(activity,SelectImContactsActivity.class);
            intent.putExtra("key_addresses",addresses);
            intent.putExtra("key_mailId", mailId);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alm_im_contact);
        if (!readIntentExtras(getIntent())) {
            finish();
        }

        initViews();
        // Order matters: the adapter must exist before loadData feeds it open ids and group
        // members.
        initAdapter();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns false for a null intent, a missing address extra or any exception while reading; the
     * mail id is optional.
     */
    private boolean readIntentExtras(Intent intent) {
        try {
            if (null == intent) return false;
            if (!intent.hasExtra("key_addresses")) return false;
            addresses = intent.getParcelableArrayListExtra("key_addresses");
            if (intent.hasExtra("key_mailId")) {
                mailId = intent.getStringExtra("key_mailId");
            }
            return true;
        } catch (Exception ex) {
        }
        return false;
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.contactListView);
        okButton = findViewById(R.id.okBtn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected contacts are keyed by open id, and the keys are copied into an array in
                // the set's iteration order.
                Set<Long> selectedOpenIds = adapter.getSelectedContacts().keySet();
                Long[] openIdArray = new Long[selectedOpenIds.size()];
                int index = 0;
                for(Long openId : selectedOpenIds){
                    openIdArray[index] = openId;
                    index++;
                }

                ConversationHelper conversationHelper = new ConversationHelper(SelectImContactsActivity.this);
                conversationHelper.startConversation(mailId, null, openIdArray, true);
            }
        });
        backButton = findViewById(R.id.title_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectImContactsActivity.this.finish();
            }
        });
    }

    private void initAdapter(){

        // Contact data is loaded before any lookup, because loadOpenIdMap and resolveGroupMembers
        // read from the same displayer.
        ImContactDisplayer.getInstance().ensureLoaded();

        adapter = new SelectContactAdapter(this,addresses,null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap flips the row's selection in the adapter, which keeps the selected open
                // ids for the OK button.
                adapter.toggleSelection(position);
            }
        });
    }

    /**
     * The email to open id map goes in first, so the adapter can resolve the listed addresses
     * before group members and synced contacts arrive.
     */
    private void loadData(){
        loadOpenIdMap();
        resolveGroupMembers();

    }

    private void loadOpenIdMap() {
        HashMap<String, Long> openIdMap = ImContactDisplayer.getInstance().getEmailToOpenIdMap();
        adapter.setEmailOpenIdMap(openIdMap);
    }

    /**
     * Looks up contact models for all listed addresses; if the lookup returns null, no groups are
     * fetched.
     */
    private void resolveGroupMembers() {
        //查找选中的好友的OpenId
        List<String> emails = new ArrayList<String>();
        for(AddressModel addressModel:addresses){
            emails.add(addressModel.address);
        }
        List<EmailOpenIdsModel> emailOpenIdsModels = ImContactDisplayer.getInstance().getModelsByEmails(emails);
        if (emailOpenIdsModels != null) {
            for (EmailOpenIdsModel emailOpenIdsModel : emailOpenIdsModels) {
                if (emailOpenIdsModel.getMailType() == 2) {
                    mailGroups.add(emailOpenIdsModel);
                }
            }
        }

        selectedGroups.addAll(mailGroups);
        // mailGroups is never null, so only the size check decides whether requests are sent.
        if (mailGroups != null && mailGroups.size() > 0) {
            for (final EmailOpenIdsModel groupOpenIdModel : mailGroups) {
                // Sends one server request per group on the default account; results arrive
                // through the callback, and a failure is ignored, leaving that group without
                // members.
                AlimeiSdkProxy.getContactApi(FrameworkFacade.getAccountApi().getDefaultAccountName()).getGroupMailChildrenFromServer(groupOpenIdModel.getEmail(), new Callback2<GetMailgroupMembersResult>() {
                    @Override
                    public void onSuccess(GetMailgroupMembersResult data) {
                        handleMembers(data);
                    }

                    @Override
                    public void onException(AlimeiSdkException exception) {

                    }

                    // Collects every member as an AddressModel and splits the member emails into
                    // batches of at most 20. A new batch starts when none exists yet or the
                    // current one already holds 20, so 45 members give batches of 20, 20 and 5.
                    public void handleMembers(GetMailgroupMembersResult getMailgroupMembersResult){
                        List<AddressModel> members = new ArrayList<AddressModel>();
                        List<MemberData> memberDatas = getMailgroupMembersResult.getMembers();
                        List<ArrayList> groups = new ArrayList<ArrayList>();
                        ArrayList tmpMember = null;
                        for(int i = 0;i <memberDatas.size();i++){
                            //保存邮箱组内的所有联系人
                            members.add(new AddressModel(memberDatas.get(i).getEmail(), memberDatas.get(i).getDisplayName()));
                            String openId = memberDatas.get(i).getEmail();
                            // split the emails into batches of at most 20
                            if(tmpMember != null && tmpMember.size() <20) {
                                tmpMember.add(openId);
                            } else {
                                tmpMember = new ArrayList<String>();
                                tmpMember.add(openId);
                                groups.add(tmpMember);
                            }
                        }

                        //更新邮箱组的成员列表
                        adapter.setGroupMembers(groupOpenIdModel.getEmail(), members);
                        // Each batch is synced separately, so contacts reach the adapter batch by
                        // batch as responses come in.
                        for(ArrayList al :groups){
                            syncOpenIds(al);
                        }
                    }
                });
            }
        }
    }

    /**
     * Asks the server for the open ids of a batch of emails; a null or empty result and any
     * failure add nothing.
     */
    private void syncOpenIds(ArrayList<String> pair) {
        AlimeiSdkProxy.getContactApi(FrameworkFacade.getAccountApi().getDefaultAccountName()).syncWukongOpenId(pair, new Callback2<EmailOpenIdsGroupModel>() {
            @Override
            public void onSuccess(EmailOpenIdsGroupModel data) {
                handleGroupModel(data);
            }

            @Override
            public void onException(AlimeiSdkException exception) {

            }

             public void handleGroupModel(EmailOpenIdsGroupModel data){
                if (data != null && data.getDatas() != null && data.getDatas().size() > 0) {
                    addSyncedContacts(data);
                }
            }
        });
    }

    /**
     * Adds each synced model as a contact and records its email to open id mapping, so the contact
     * can be selected and its id passed to the conversation.
     */
    private void addSyncedContacts(EmailOpenIdsGroupModel data) {
        if (data == null || data.getDatas() == null) return;

        for (EmailOpenIdsModel model : data.getDatas()) {
            adapter.addContact(new AddressModel(model.getEmail(), model.getAlias()));
            adapter.putOpenId(model.getEmail(), model.getOpenId());
        }
    }
}
