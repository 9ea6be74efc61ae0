/*
 * Shows a group conversation's members in two sections, one for members who can chat and one for
 * those who can't, each under its own title row. The group master can swipe a row to remove that
 * member. start passes the member models and the Conversation in an intent. onCreate finishes at
 * once if no conversation arrived; otherwise it builds the adapter, the swipe menu and the rows,
 * then asks ConversationService for every member to find the master. The master lookup and the
 * remove request both answer asynchronously, and each checks the destroyed flag before touching
 * the adapter. Tapping a member row sends a local contact-detail broadcast.
 */
package com.alibaba.alimei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.alimei.activity.setup.MemberListAdapter;
import com.alibaba.alimei.activity.setup.settings.SettingsItem;
import app.swipemenu.SwipeMenu;
import app.swipemenu.SwipeMenuCreator;
import app.swipemenu.SwipeMenuItem;
import com.alibaba.mail.base.component.listview.swipemenulistview.SwipeMenuListView;
import utils.DensityUtils;
import com.alibaba.alimei.sdk.model.contact.EmailOpenIdsModel;
import com.alibaba.alimei.util.ConversationHelper;
import com.alibaba.cloudmail.R;
import com.alibaba.openim.demo.IM;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.Member;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GroupMemberListActivity extends AlimeiActionBarBaseActivity implements AdapterView.OnItemClickListener{
    private SwipeMenuListView memberListView;
    private MemberListAdapter adapter;

    private List<EmailOpenIdsModel> chatMembers = new ArrayList<EmailOpenIdsModel>();
    /**
     * Stays -1 until MemberCallback finds a member with the MASTER role; it is given to the
     * adapter in bindMembers and again when that callback succeeds.
     */
    private long masterOpenId = -1;
    private List<EmailOpenIdsModel> emailModels;
    /**
     * chatMembers and nonChatMembers are filled by bindMembers and emptied in onDestroy.
     */
    private List<EmailOpenIdsModel> nonChatMembers = new ArrayList<EmailOpenIdsModel>();
    private Conversation conversation;
    /**
     * Set in onDestroy so that callbacks still in flight leave the adapter and list view alone.
     */
    private boolean destroyed;

    /**
     * The conversation goes in as a Serializable extra, and onCreate reads it back under the same
     * "session_conversation" key.
     */
    public static void start(ArrayList<EmailOpenIdsModel> models, Context context,Conversation conversation){
        Intent intent = new Intent(context,GroupMemberListActivity.class);
        intent.putParcelableArrayListExtra("email_model", models);
        intent.putExtra("session_conversation",conversation);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_members);
        memberListView = (SwipeMenuListView) findViewById(R.id.member_lv);
        if(getIntent()!=null){
        	emailModels = getIntent().getParcelableArrayListExtra("email_model");
        }
        conversation = (Conversation) getIntent().getSerializableExtra("session_conversation");
        // With no conversation there is nothing to list or remove, so the activity finishes, and
        // the else branch keeps the rest of setup from running.
        if(conversation==null){
        	this.finish();
        }else{
	        adapter = new MemberListAdapter();
	        memberListView.setAdapter(adapter);
	        memberListView.setOnItemClickListener(this);
	        initSwipeMenu();
	        // Rows are bound only when models were passed in; otherwise the adapter stays empty.
	        if(emailModels!=null&&emailModels.size()>0){
	        	bindMembers();
	        }
	        // Asks for members from offset 0 up to totalMembers, so the whole group comes back in
	        // one request; the callback holds the activity only weakly.
	        IMEngine.getIMService(ConversationService.class).listMembers(
	        		new MemberCallback(this),
	        		conversation.conversationId(),
	        		0, 
	        		conversation.totalMembers());
        }
    }
    
    private void initSwipeMenu(){
        // Item view type 0 gives rows a single menu type, holding one 90dp trash item.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public int getItemViewType() {
                return 0;
            }

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem removeItem = new SwipeMenuItem(getApplicationContext());
                removeItem.setWidth(DensityUtils.dpToPx(getApplicationContext(), 90));
                removeItem.setIcon(R.drawable.trash_white);
                removeItem.setBackground(R.color.action_slide_short_color);
                menu.addItem(removeItem);
            }
        };
        memberListView.setMenuCreator(creator);
        SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
            	ConversationService imService= IMEngine.getIMService(ConversationService.class);
                MessageBuilder builder = IMEngine.getIMService(MessageBuilder.class);
                // position indexes the adapter's rows, title rows included.
                final SettingsItem item = (SettingsItem)adapter.getItem(position);
                final EmailOpenIdsModel openIdsModel = item.model;
                // The current user can't remove themselves; a toast is shown and no request is
                // sent.
                if(openIdsModel.getOpenId()==IM.getOpenId()){
                	Toast.makeText(getApplicationContext(),getString(R.string.im_cannot_remove_myselef), Toast.LENGTH_LONG).show();
                }else{
            	    // The text message naming the removed member's alias is sent with the removal
            	    // request.
            	    String content = openIdsModel.getAlias()+"被移出群聊";
	                final Message message = builder.buildTextMessage(content);
	                // Arguments after the callback are the conversation id, the notice message and
	                // the open id of the member being removed.
	                imService.removeMembers(new Callback<List<Long>>() {
	                    @Override
	                    public void onException(String s, String s1) {
	                        // The error toast joins the error code and message with no separator.
	                        Toast.makeText(getApplicationContext(),s+s1,Toast.LENGTH_SHORT).show();
	                    }
	                    @Override
	                    public void onSuccess(List<Long> longs) {
	                        Toast.makeText(getApplicationContext(),getString(R.string.im_remove_success),Toast.LENGTH_SHORT).show();
	                        // The swiped row is looked up again and dropped only after the server
	                        // confirms. Listeners are then told the conversation changed.
	                        if(!destroyed){
	                            for(int i = 0; i < adapter.getCount(); i++){
	                                // Matching by identity finds the exact SettingsItem object
	                                // that was swiped, because its position may have shifted while
	                                // the request ran; if it is gone, nothing is removed.
	                                if(adapter.getItem(i) == item){
	                                    adapter.removeItem(i);
	                                    break;
	                                }
	                            }
	                        }
	                        // Runs even after the activity is destroyed, since the membership
	                        // changed either way.
	                        ConversationHelper.notifyConversationChanged(conversation);
	                    }
	                    @Override
	                    public void onProgress(List<Long> longs, int i) {
	                    }
	                }, conversation.conversationId(), message, openIdsModel.getOpenId());
                }
                return false;
            }

        };
        memberListView.setOnMenuItemClickListener(onMenuItemClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is set again on every resume.
        updateTitleBar(" ", getString(R.string.im_gourp_memebers), " ");
    }

    /**
     * Called once from onCreate. Null models are skipped, and emailModels is reordered in place
     * with chat members first. Example: models [A(chat), B(no chat), C(chat)] become [A, C, B],
     * and the rows become Title(canChat true), A, C, Title(canChat false), B.
     */
    private void bindMembers() {
    	for (EmailOpenIdsModel model : this.emailModels) {
    		if (model != null && model.isCanChat())
    			chatMembers.add(model);
    		else if (model != null) nonChatMembers.add(model);
		}
    	emailModels.clear();
    	emailModels.addAll(chatMembers);
    	emailModels.addAll(nonChatMembers);
    	
        List<SettingsItem> chatSettingsItems = new ArrayList<SettingsItem>();
        // A section gets its title row only when it has members, so an empty section leaves no
        // header.
        if (chatMembers != null && !chatMembers.isEmpty()) {
            SettingsItem memberTitleItem = new SettingsItem(null, SettingsItem.ItemType.Title);
            memberTitleItem.setCanChat(true);
            chatSettingsItems.add(memberTitleItem);

            for (EmailOpenIdsModel ids : chatMembers) {
                SettingsItem memberItem = new SettingsItem(ids, SettingsItem.ItemType.Item);
                chatSettingsItems.add(memberItem);
            }
        }

        List<SettingsItem> nonChatSettingsItems = new ArrayList<SettingsItem>();
        if (nonChatMembers != null && !nonChatMembers.isEmpty()) {
            SettingsItem nonChatMemberTitleItem = new SettingsItem(null, SettingsItem.ItemType.Title);
            nonChatMemberTitleItem.setCanChat(false);
            nonChatSettingsItems.add(nonChatMemberTitleItem);

            for (EmailOpenIdsModel ids : nonChatMembers) {
                SettingsItem memberItem = new SettingsItem(ids, SettingsItem.ItemType.Item);
                nonChatSettingsItems.add(memberItem);
            }
        }

        List<SettingsItem> memberSettings = new ArrayList<SettingsItem>();
        memberSettings.addAll(chatSettingsItems);
        memberSettings.addAll(nonChatSettingsItems);

        adapter.setItems(memberSettings);
        // At this point masterOpenId is usually still -1; MemberCallback updates the adapter once
        // the master is known.
        adapter.setMasterOpenId(masterOpenId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Title rows carry a null model, so tapping a header does nothing.
        SettingsItem dc = (SettingsItem) adapter.getItem(position);
        EmailOpenIdsModel model = dc.model;
        if (model != null) {
            Intent intent = new Intent("alibaba.alimei.intent.contact.detail");
            intent.putExtra("is_myself",model.getOpenId()==IM.getOpenId());
            intent.putExtra("display_name", model.getAlias());
            intent.putExtra("email",  model.getEmail());
            intent.putExtra("contact_type", 101);
            // LocalBroadcastManager delivers only to receivers registered in this app's process.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }
    
    /**
     * Static, and holding the activity through a WeakReference, so a pending member request
     * doesn't keep a finished activity alive. Errors and progress are ignored.
     */
    private static final class MemberCallback implements Callback<List<Member>>{
    	private WeakReference<GroupMemberListActivity> activityRef;
    	public MemberCallback(GroupMemberListActivity activity){
    		activityRef = new WeakReference<GroupMemberListActivity>(activity);
    	}
		@Override
		public void onException(String code, String msg) {
			
		}
    	private GroupMemberListActivity getActivity(){
    		return activityRef.get();
    	}
		@Override
		public void onProgress(List<Member> members, int progress) {
			
		}

		@Override
		public void onSuccess(List<Member> members) {
			GroupMemberListActivity activity = getActivity();
			// Returns quietly if the activity was collected or destroyed before the members
			// arrived.
			if(activity!=null&&!activity.destroyed){
	            if (members != null && !members.isEmpty()) {
	            	for(Member member : members){
	            		// The loop stops at the first MASTER. If none is found, masterOpenId stays
	            		// -1 and swiping stays enabled.
	            		if (member.roleType() == Member.RoleType.MASTER) {
	            			activity.masterOpenId = member.user().openId();
	            			activity.adapter.setMasterOpenId(activity.masterOpenId);
	            			// only the group master may swipe to remove members
	            			if(member.user().openId() !=IM.getOpenId()){
	            			    // Until this callback runs, every user can open the swipe menu.
	            			    activity.memberListView.setSwipeEnabled(false);
	            			}
	            			break;
	            		}
	            	}
	            }
			}
		}
    	
    }

	@Override
    public boolean canSlide(float x, float y) {
        // Refuses while a list row is mid-swipe, so the row gesture isn't also taken as a slide.
        // Before the list view exists, it allows sliding.
        return memberListView == null || !memberListView.isSwiping(); // the newest base asks while the content view is set
    }
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // The flag is set after super.onDestroy. From then on, the remove callback skips the
	    // adapter, and MemberCallback ignores the result.
	    destroyed = true;
	    if(emailModels!=null){
	    	// emailModels is the list read from the intent; it is emptied along with both section
	    	// lists before the adapter is released.
	    	emailModels.clear();
	    }
	    if(chatMembers!=null){
	    	chatMembers.clear();
	    }
	    if(nonChatMembers!=null){
	    	nonChatMembers.clear();
	    }
	    if(adapter!=null){
	    	adapter.release();
	    }
	}
}
