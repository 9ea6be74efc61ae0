/*
 * Shows a pop-up grid of create actions and routes each tap to the matching screen. onCreate fills
 * the grid from buildItems, which picks a fixed four-item list or a basic list trimmed by resource
 * flags, and onItemClick switches on each item's integer type. Every close goes through
 * onBackPressed, so the fade-out is always applied. The chat action keeps the pop-up open; picked
 * addresses that arrive in onActivityResult are resolved to open IDs asynchronously. One resolved
 * ID then opens a single chat and several open a group chat, each behind a progress dialog that
 * the success and error callbacks dismiss.
 */
package com.alibaba.alimei.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.alibaba.alimei.contact.interfaceimpl.activity.ContactAddActivity;
import com.alibaba.alimei.contactinterface.library.AliMailContactInterface;
import com.alibaba.alimei.calendarinterface.library.AliMailCalendarInterface;
import com.alibaba.alimei.activity.im.ImContactDisplayer;
import com.alibaba.alimei.base.contact.ContactInfoManager;
import com.alibaba.alimei.base.contact.ContactQueryCallback;
import com.alibaba.alimei.biz.project.ProjectAddActivity;
import com.alibaba.alimei.biz.todo.TodoActivity;
import com.alibaba.alimei.im.activity.SingleChatActivity;
import com.alibaba.alimei.ui.library.activity.MessageComposeOpen;
import com.alibaba.alimei.noteinterface.impl.activity.NoteEditActivity;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.contact.EmailOpenIdsModel;
import com.alibaba.alimei.util.ConversationHelper;
import com.alibaba.cloudmail.activity.BaseUserTrackActivity;
import app.account4.AlimeiSdkProxy;
import com.alibaba.alimei.view.ActionItem;
import com.alibaba.alimei.view.ActionItemAdapter;
import com.alibaba.cloudmail.R;
import com.alibaba.openim.demo.IM;
import com.alibaba.openim.demo.imkit.session.model.GroupSession;
import com.alibaba.openim.demo.util.AndTools;
import com.alibaba.openim.demo.util.DemoUtil;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageBuilder;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddItemListActivity extends BaseUserTrackActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private GridView mGridView;
    private RelativeLayout mCancelContainer;
    private RelativeLayout mTopContainer;
    /**
     * Same object as this, set in onCreate and used as the Context or Activity argument of the
     * navigation calls.
     */
    private Activity mActivity;

    /**
     * Starts the pop-up from any Context with an explicit intent and no extras; AddItemActivity
     * calls it on every resume.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, AddItemListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.alm_add_item_pop_up);
    	// Replaces the default opening transition with a fade-in for this pop-up, with no_slide as
    	// the exit animation of the screen underneath.
    	overridePendingTransition(R.anim.alm_alpha_in, R.anim.no_slide);
    	mActivity = this;

        mGridView = (GridView) findViewById(R.id.grid_item);
        mCancelContainer = (RelativeLayout) findViewById(R.id.cancel_container);
        mTopContainer = (RelativeLayout) findViewById(R.id.top_container);

        // A tap on the cancel area or on the blank top area reaches onClick and closes the pop-up;
        // grid taps go to onItemClick.
        mCancelContainer.setOnClickListener(this);
        mGridView.setOnItemClickListener(this);
        mTopContainer.setOnClickListener(this);

        // The list order from buildItems is the grid order, and each item's type is the value
        // onItemClick switches on.
        ActionItemAdapter adapter = new ActionItemAdapter(mActivity);
        adapter.setList(buildItems());
        mGridView.setAdapter(adapter);

        // Fades the grid in while moving it up, over 400 ms.
        YoYo.with(Techniques.FadeInUp)
                .duration(400L)
                .playOn(mGridView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item skips both the action and the close that follows the switch.
        ActionItem item = (ActionItem) parent.getItemAtPosition(position);
        if (item != null) {
            // Cases match the type argument passed to ActionItem in the builders: 1 mail, 2
            // calendar, 3 to-do, 4 note, 5 project, 6 contact, 8 chat.
            switch (item.getType()) {
                case 1: // 邮件
                    MessageComposeOpen.openNewCompose(mActivity);
                    break;
                case 2: // 日历
                    AliMailCalendarInterface.getInteraceImpl().nav2NewEventPage(mActivity);
                    break;
                case 3:
                    TodoActivity.start((Context) this, (Bundle) null); // 跳转到增加待办的界面
                    break;
                case 4: // 随身记
                    NoteEditActivity.start(mActivity, null, null, null, false);
                    break;
                case 5: // 项目
                    ProjectAddActivity.start(mActivity, 1);
                    break;
                case 6: // 新增联系人
                	startActivity(new Intent(mActivity, ContactAddActivity.class));
                	break;
                case 8: // 发起聊天
                	// Returns without closing, so this activity stays alive behind the contact
                	// picker and the picked addresses can come back through its onActivityResult.
                	AliMailContactInterface.getInterfaceImpl().nav2PickContact(mActivity, AlimeiSdkProxy.getAccountApi().getDefaultAccountName(), 10001, "vnd.android.cursor.item/email_v2", false);
                	return;

            }
            // The popup closes after any non-null item other than the chat picker, whether or not
            // its type matched.
            closePopup();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two container IDs close the pop-up; any other view id falls through the switch
        // and does nothing.
        switch (v.getId()) {
            case R.id.top_container://不出现叉叉后,点击顶部的空白处退出界面
            case R.id.cancel_container:
                closePopup();
                break;
        }
    }

    /**
     * Closing through onBackPressed gives these taps the same exit animation as the back key.
     */
    private void closePopup(){
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first, and overridePendingTransition then sets
        // the fade-out for that finish, so the two calls must stay in this order.
        super.onBackPressed();
        overridePendingTransition(R.anim.alm_alpha_out, R.anim.no_slide);
    }

    private List<ActionItem> buildItems(){
        // R.bool.fullMode chooses between the fixed list and the flag-filtered basic list, once
        // per onCreate.
        return getResources().getBoolean(R.bool.fullMode) ? buildFullItems() : buildBasicItems();
    }

    /**
     * Always four items in the order mail, calendar, note, project; the chat and note flags are
     * not consulted here.
     */
    private List<ActionItem> buildFullItems(){
        List<ActionItem> actionItems = new ArrayList<ActionItem>();
        // 邮件
        ActionItem emailItem = new ActionItem(R.drawable.alm_new_mail, this.getString(R.string.alm_new_mail),
                1);
        // 日历
        ActionItem vaultItem = new ActionItem(R.drawable.alm_new_calendar, this.getString(R.string.alm_new_event),
                2);
        // 随身记
        ActionItem noteItem = new ActionItem(R.drawable.alm_new_note, this.getString(R.string.alm_new_note),
                4);
        // 项目
        ActionItem contactsItem = new ActionItem(R.drawable.alm_new_project, this.getString(R.string.alm_new_project),
                5);

        actionItems.add(emailItem);
        actionItems.add(vaultItem);
        actionItems.add(noteItem);
        actionItems.add(contactsItem);

        return actionItems;
    }

    /**
     * Builds three to five items. Mail, calendar and new contact always appear; chat is inserted
     * after mail when R.bool.chatEnable is true, and note after calendar when R.bool.noteEnable is
     * true. With both flags on, the order is mail, chat, calendar, note, contact.
     */
    private List<ActionItem> buildBasicItems(){
        List<ActionItem> actionItems = new ArrayList<ActionItem>();
        // 邮件
        ActionItem emailItem = new ActionItem(R.drawable.alm_new_mail, this.getString(R.string.alm_new_mail),
                1);
        // 日历
        ActionItem vaultItem = new ActionItem(R.drawable.alm_new_calendar, this.getString(R.string.alm_new_event),
                2);
        // 随身记
        ActionItem noteItem = new ActionItem(R.drawable.alm_new_note, this.getString(R.string.alm_new_note),
                4);
        //新增联系人
        ActionItem contactItem = new ActionItem(R.drawable.alm_new_contacts, this.getString(R.string.contact_add), 6);
        ActionItem chatItem = new ActionItem(R.drawable.new_start_chat, this.getString(R.string.alm_new_chat), 8);
        
        actionItems.add(emailItem);
        if (getResources().getBoolean(R.bool.chatEnable)) {
        	actionItems.add(chatItem);
        }
        actionItems.add(vaultItem);
        if (getResources().getBoolean(R.bool.noteEnable)) {
        	actionItems.add(noteItem);
        }
        actionItems.add(contactItem);

        return actionItems;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Every result goes to handleContactsResult without a requestCode check, so any RESULT_OK
    	// result carrying the address extra can start a chat.
    	super.onActivityResult(requestCode, resultCode, data);
        handleContactsResult(requestCode, resultCode, data);
    }
    
    private void handleContactsResult(int requestCode, int resultCode, Intent data) {
    	// A cancelled result, missing data, or a missing or empty address list each return without
    	// starting anything.
    	if (resultCode == Activity.RESULT_OK) {
    		if (data == null) {
    			return;
    		}
    		
    		ArrayList<AddressModel> addressModels = data.getParcelableArrayListExtra("PACKED_ADDRESSES_STRING");
    		
    		if (addressModels == null || addressModels.size() == 0) {
    			return;
    		}
    		
    		// Keeps only each model's address string, in list order with any duplicates, as the
    		// lookup input.
    		ArrayList<String> addresses = new ArrayList<String>();
    		for (AddressModel addressModel : addressModels) {
    			addresses.add(addressModel.address);
    		}

    		// The lookup answers asynchronously through this callback; the chat type is chosen
    		// from the size of the returned map, not from the number of picked addresses.
    		ContactInfoManager.getInstance().queryEmailOpenIds(addresses, new ContactQueryCallback() {
    			@Override
    			public void queryEmailOpenIds(HashMap<String, EmailOpenIdsModel> emailOpenIdsModels) {
    				super.queryEmailOpenIds(emailOpenIdsModels);
    				try {
    					// Both arrays are sized to the map, so the IDs follow the map's value
    					// iteration order.
    					Long[] openIds = new Long[emailOpenIdsModels.size()];
    					String[] alias = new String[emailOpenIdsModels.size()];
    					int i = 0;
    					for (EmailOpenIdsModel openIdsModel : emailOpenIdsModels.values()) {
    						openIds[i] = openIdsModel.getOpenId();
    						alias[i] = ImContactDisplayer.getInstance().getModelByOpenId(openIds[i]).getAlias();
							i++;
    					}
    					// More than one resolved ID starts a group chat and exactly one starts a
    					// single chat; with an empty map, openIds[0] throws and the catch below
    					// only logs it.
    					if (openIds.length > 1) {
    						createGroupChat(openIds);
    					} else {
    						createSingleChat(openIds[0]);
    					}
						
						
					} catch (Exception e) {
						Log.e("alimei", "get email alias error", e);
					}
    			}
    		});
    	}
    }
    
	/**
	 * Builds a title from at most three names, with the current user first when they have an
	 * alias, and a system message naming the creator, then asks ConversationService to create the
	 * conversation asynchronously.
	 */
	private void createGroupChat(Long[] userids) {
		DemoUtil.showProgressDialog(this, getString(R.string.alm_chat_creating));

		StringBuilder descBuilder = new StringBuilder();
        StringBuilder extSysMsg = new StringBuilder();
        // extSysMsg is the current user's open ID followed by a colon.
        extSysMsg.append(IM.getOpenId()).append(":");
        int size = 0;
        String myAlias = ImContactDisplayer.getInstance().getModelByOpenId(IM.getOpenId()).getAlias();
        String content;
        // Without an alias, the announcement uses the raw open ID and the user is left out of the
        // title; with one, the alias leads the title and counts toward the three-name limit.
        if (TextUtils.isEmpty(myAlias)) {
            content = this.getResources().getString(R.string.new_chat_sysmsg, IM.getOpenId());
        } else {
            content = this.getResources().getString(R.string.new_chat_sysmsg, myAlias);
            descBuilder.append(myAlias).append(",");
            size++;
        }

        // Example: with alias Me and IDs a, b, c, d, size reaches 2 after a and 3 after b, so the
        // loop stops at "Me,a,b,"; without an alias it takes a, b and c.
        for (int i = 0; i < userids.length; ++i) {
            size++;
            descBuilder.append(ImContactDisplayer.getInstance().getModelByOpenId(userids[i]).getAlias()).append(",");

            //群名称统一截取成 “aaa,bbb,ccc等“的样式.
            if (size == 3) {
                break;
            }
        }
        // This path is only reached with two or more IDs, so there is always a trailing comma to
        // drop.
        descBuilder.deleteCharAt(descBuilder.length() - 1);
        // The suffix marks IDs left out of the title: with an alias only two others fit, so four
        // IDs give "Me,a,b等"; without one three fit, so three IDs give "a,b,c" with no suffix.
        if (userids.length > 3 - (TextUtils.isEmpty(myAlias) ? 0 : 1)) {
            descBuilder.append("等");
        }

        // 构建系统消息
        Message msg = IMEngine.getIMService(MessageBuilder.class).buildTextMessage(content);
        
        // After the callback come the title, extSysMsg, the announcement message, the constant 2
        // and the ID array; createSingleChat passes nulls and 1 instead. Both onSuccess and
        // onException dismiss the progress dialog, and onProgress only forwards to an empty
        // handler.
        IMEngine.getIMService(ConversationService.class).createConversation(new Callback() {

			@Override
			public void onProgress(Object data, int progress) {
				Conversation conv = (Conversation) data;
				handleProgress(conv, progress);
			}

			@Override
			public void onSuccess(Object data) {
				Conversation conv = (Conversation) data;
				handleConversation(conv);
			}

			@Override
			public void onException(String code, String reason) {
				DemoUtil.dismissProgressDialog();
				AndTools.showToast(AddItemListActivity.this, R.string.new_chat_conversation_fail);
				Log.e("PersonalInfoDialog", "2131166238.code=" + code + " reason=" + reason);
			}

			// Opens the chat screen with the conversation wrapped in a GroupSession under
			// session_conversation; the single-chat path puts the Conversation itself under the
			// same key.
			private void handleConversation(Conversation conv) {
				DemoUtil.dismissProgressDialog();

				conv.resetUnreadCount();
				ConversationHelper.prepare(conv);
				Intent i = new Intent(AddItemListActivity.this, SingleChatActivity.class);
				GroupSession sc = new GroupSession(conv);
				i.putExtra("session_conversation", sc);
				startActivity(i);
			}

			private void handleProgress(Conversation conv, int progress) {

			}
		}, descBuilder.toString(), extSysMsg.toString(), msg, 2, userids);

	}
	
	/**
	 * Creates a one-to-one conversation with no title or system message, and names it after the
	 * other user only once creation succeeds.
	 */
	private void createSingleChat(long userid) {
		DemoUtil.showProgressDialog(this, getString(R.string.alm_chat_creating));

		IMEngine.getIMService(ConversationService.class).createConversation(new Callback() {

			@Override
			public void onProgress(Object data, int progress) {
				Conversation conv = (Conversation) data;
				handleProgress(conv, progress);
			}

			@Override
			public void onSuccess(Object data) {
				Conversation conv = (Conversation) data;
				handleConversation(conv);
			}

			@Override
			public void onException(String code, String reason) {
				DemoUtil.dismissProgressDialog();
				AndTools.showToast(AddItemListActivity.this, R.string.new_chat_conversation_fail);
				Log.e("PersonalInfoDialog", "2131166238.code=" + code + " reason=" + reason);
			}

			private void handleConversation(Conversation conv) {
				DemoUtil.dismissProgressDialog();

				conv.resetUnreadCount();
				ConversationHelper.prepare(conv);
				// The title comes from the alias looked up for the same open ID that was passed to
				// createConversation.
				conv.updateTitle(ImContactDisplayer.getInstance().getModelByOpenId(userid).getAlias(), null, null);
				Intent i = new Intent(AddItemListActivity.this, SingleChatActivity.class);
				// Unlike the group path, the Conversation is passed directly rather than wrapped.
				i.putExtra("session_conversation", conv);
				startActivity(i);
			}

			private void handleProgress(Conversation conv, int progress) {

			}
		}, null, null, null, 1, userid);
	}

}
