/*
 * Backs the contact picker and conversation creation on top of the IM user and conversation
 * services. Contacts come from a fixed pool of open ids minus the logged-in user, and each is
 * wrapped with this facade and the current id. While the user is choosing, onCheckToggle keeps a
 * map of selected ids to nicknames and reports its size to a listener. createConversation later
 * reads that map to open a single chat for one pick or a group chat for several.
 */
package com.alibaba.openim.demo.imkit.business;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.openim.demo.IM;
import com.alibaba.openim.demo.R;
import com.alibaba.openim.demo.imkit.base.Functional;
import com.alibaba.openim.demo.imkit.contact.controller.OnSelectMemChangedListener;
import com.alibaba.openim.demo.imkit.contact.model.Contact;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageBuilder;
import com.alibaba.wukong.im.User;
import com.alibaba.wukong.im.UserListener;
import com.alibaba.wukong.im.UserService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ContactServiceFacade {

    private static final String TAG = "ContactServiceFacade";
    /**
     * Caps both the number of ids in the group avatar string and the number of names put into a
     * group title.
     */
    private static final int AVATAR_MAX_NUM = 4;
    private static ContactServiceFacade sInstance;

    /**
     * Fixed pool of open ids that listContacts asks the user service for.
     */
    public static final Long[] openIdArray = {200L, 201L, 202L, 203L, 204L, 205L, 206L, 207L, 208L, 209L, 210L, 211L, 212L};

    @Inject
    UserService mUserService = IMEngine.getIMService(UserService.class);
    @Inject
    AuthService mAuthService = IMEngine.getIMService(AuthService.class);
    @Inject
    MessageBuilder mMessageBuilder = IMEngine.getIMService(MessageBuilder.class);
    @Inject
    ConversationService mConversationService = IMEngine.getIMService(ConversationService.class);

    private boolean chooseMode;

    private OnSelectMemChangedListener selectMemChangedListener;

    /**
     * Maps each selected open id to its nickname; createConversation derives both the member list
     * and the group title from it.
     */
    public Map<Long, String> mChooseMap = new HashMap<>();


    private ContactServiceFacade() {
    }

    public static ContactServiceFacade getInstance() {
        if (sInstance == null) {
            synchronized (ContactServiceFacade.class) {
                if (sInstance == null) {
                    sInstance = new ContactServiceFacade();
                }
            }
        }
        return sInstance;
    }

    private Contact buildSession(User user) {
        Contact contact = new Contact(user);
        if (contact != null) {
            contact.setServiceFacade(this);
            contact.setCurrentUserId(getCurrentOpenId());
        }
        return contact;
    }

    private List<Contact> buildContacts(List<User> users) {
        return Functional.each(users, new Functional.Func<User, Contact>() {
            @Override
            public Contact func(User user) {
                return buildSession(user);
            }
        });
    }

    /**
     * The array is copied into an ArrayList because the list from Arrays.asList has a fixed size
     * and rejects remove. Because the argument is a Long, remove(Object) is chosen over
     * remove(int), so the id itself is dropped rather than an index. Progress updates pass on only
     * the percentage, with null data.
     */
    public ContactServiceFacade listContacts(int cursor, final Callback<List<Contact>> callback) {
        List<Long> openIds = new ArrayList<>(Arrays.asList(openIdArray));
        openIds.remove(getCurrentOpenId());
        mUserService.listUsers(new Callback<List<User>>() {
            @Override
            public void onSuccess(List<User> data) {
                List<Contact> contactList = buildContacts(data);
                callback.onSuccess(contactList);
            }

            @Override
            public void onException(String code, String reason) {
                callback.onException(code, reason);
            }

            @Override
            public void onProgress(List<User> data, int progress) {
                callback.onProgress(null, progress);
            }
        }, openIds);


        return this;
    }


    public void setChooseMode(boolean chooseMode) {
        this.chooseMode = chooseMode;
    }

    public boolean isChooseMode() {
        return chooseMode;
    }

    /**
     * Returns true only when a non-null nickname is stored for the id, so an id put with a null
     * nick counts as unchecked.
     */
    public boolean isChecked(Long openId) {
        return mChooseMap != null && !mChooseMap.isEmpty() && mChooseMap.get(openId) != null;
    }

    /**
     * The listener is called on every toggle, so setOnSelectMemChangedListener must run first.
     * Unchecking an id that was never selected leaves the map unchanged but still reports its
     * size.
     */
    public void onCheckToggle(boolean isChecked, Long openId, String nick) {
        if (isChecked) {
            mChooseMap.put(openId, nick);
        } else {
            mChooseMap.remove(openId);
        }
        // 将数量通知给显示的控件,显示已选中的个数
        selectMemChangedListener.onChanged(mChooseMap.size());

    }

    public void setOnSelectMemChangedListener(OnSelectMemChangedListener selectMemChangedListener) {
        this.selectMemChangedListener = selectMemChangedListener;
    }

    //获取当前登录的openid
    private Long getCurrentOpenId() {
        return IM.getOpenId();
    }

    /**
     * Each call registers another listener. Only onChanged batches reach the action; additions,
     * removals and alias changes are dropped.
     */
    public ContactServiceFacade onChange(final Functional.Action<List<Contact>> action) {
        mUserService.addUserListener(new UserListener() {
            @Override
            public void onAdded(List<User> list) {
            }

            @Override
            public void onRemoved(List<User> list) {
            }

            @Override
            public void onChanged(List<User> list) {
                doActionForContactList(list, action);
            }

            @Override
            public void onAliasChanged(List<User> list) {
            }
        });

        return this;
    }

    /**
     * An empty batch produces no call to the action.
     */
    private void doActionForContactList(List<User> users, Functional.Action<List<Contact>> action) {
        List<Contact> sessions = buildContacts(users);
        if (sessions.size() > 0 && action != null) {
            action.action(sessions);
        }
    }

    /**
     * With no selection neither branch runs, so the callback is never invoked.
     */
    public void createConversation(Context context, String conversationName, Callback<Conversation> callback) {

        if (mChooseMap.size() == 1) {
            //单聊
            createSingleConnversation(callback);
        } else if (mChooseMap.size() > 1) {
            //群聊
            createGroupConversation(context, conversationName, callback);
        }
    }

    public void createGroupConversation(Context context, String conversationName, Callback<Conversation> callback) {

        StringBuilder conversationNameBuilder = new StringBuilder();
        StringBuilder avatarStrBuilder = new StringBuilder();
        // The avatar string always starts with the current user's id, so it always has a trailing
        // colon for the trim below to remove.
        avatarStrBuilder.append(getCurrentOpenId()).append(":");

        // indexFor counts the ids in the avatar string and starts at 1 for the current user.
        // indexForName counts the names in the title and starts at 1 when a custom name leads it.
        int indexFor = 1;
        int indexForName = 0;
        String sysmsg = null;

        if (TextUtils.isEmpty(conversationName)) {
            indexForName = 0;
            //系统消息中默认使用当前用户的openid
            sysmsg = context.getString(R.string.new_chat_sysmsg, getCurrentOpenId());
        } else {
            indexForName = 1;
            sysmsg = context.getString(R.string.new_chat_sysmsg, conversationName);
            conversationNameBuilder.append(conversationName).append(",");
        }

        // HashMap iteration order is unspecified, so which members fill the avatar and the title
        // does not follow selection order. Example: the name "Team" and five picks with nicks give
        // the avatar "me:a:b:c", because only three more ids fit. They give the title
        // "Team,n1,n2,n3", with a break after the third entry.
        for (Map.Entry<Long, String> entry : mChooseMap.entrySet()) {

            if (indexFor < AVATAR_MAX_NUM) {
                indexFor++;
                avatarStrBuilder.append(entry.getKey()).append(":");
            }

            if (!TextUtils.isEmpty(entry.getValue())) {
                indexForName++;
                conversationNameBuilder.append(entry.getValue()).append(",");
            }

            //会话名和头像
            if (indexForName == AVATAR_MAX_NUM) {
                break;
            }
        }

        avatarStrBuilder.deleteCharAt(avatarStrBuilder.length() - 1);
        // The title can be empty when no name was given and no selected entry had a nickname.
        if (conversationNameBuilder.length() > 0) {
            conversationNameBuilder.deleteCharAt(conversationNameBuilder.length() - 1);
        }

        // The suffix depends on how many members were selected, not on how many names were
        // written. With five picks, "Team,n1,n2,n3" becomes "Team,n1,n2,n3等".
        if (mChooseMap.size() > AVATAR_MAX_NUM) {
            conversationNameBuilder.append("等");
        }

        // Every selected id is passed as a member; the current user is not added here.
        Long[] openIds = new Long[mChooseMap.size()];
        mChooseMap.keySet().toArray(openIds);
        Message sysMessage = mMessageBuilder.buildTextMessage(sysmsg);
        // 2: group conversation
        mConversationService.createConversation(callback, conversationNameBuilder.toString(), avatarStrBuilder.toString(), sysMessage, 2, openIds);
    }

    /**
     * Title, icon and system message are left null, and the member array holds whatever ids are
     * selected, normally one.
     */
    public void createSingleConnversation(Callback<Conversation> callback) {
        Long[] openIds = new Long[mChooseMap.size()];
        mChooseMap.keySet().toArray(openIds);
        // 1: single conversation
        mConversationService.createConversation(callback, null, null, null, 1, openIds);
    }
}
