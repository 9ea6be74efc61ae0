/*
 * Shows the messages of one conversation that matched a search keyword. start packs a SearchData
 * and the keyword into intent extras, and onCreate reads them back. onCreate then shows a
 * highlighted count header, copies the filtered message map into a list sorted by descending
 * createdAt, and binds that list to SearchResultAdapter. Each row resolves the conversation name
 * and avatar by conversation type, highlights the text and formats the time. Tapping a row opens
 * the single chat for that entry's conversation, and the adapter and click listener share the same
 * list.
 */
package com.alibaba.alimei.activity.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.alimei.activity.AlimeiActionBarBaseActivity;
import com.alibaba.alimei.activity.im.ImContactDisplayer;
import app.adapter.BaseListAdapter;
import com.alibaba.alimei.im.activity.SingleChatActivity;
import com.alibaba.alimei.restfulapi.support.GsonTools;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.contact.EmailOpenIdsModel;
import app.util2.TextHighlighter;
import com.alibaba.alimei.widget.common.AvatarImageView;
import com.alibaba.cloudmail.R;
import com.alibaba.openim.demo.IM;
import com.alibaba.openim.demo.emojicon.EmojiconTextView;
import com.alibaba.openim.demo.imkit.session.model.IMIconModel;
import com.alibaba.openim.demo.imkit.session.model.IMIconModelList;
import app.util2.TimeUtils;
import com.alibaba.openim.demo.search.SearchData;
import com.alibaba.openim.demo.util.AndTools;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p/>
 * Designed for illustrate the function that searching im conversation.
 * <p/>
 * It displays the relevant information of a conversation. eg,search all
 * the message data which is related to the chat person.
 */
public class ConversationSearchDetailActivity extends AlimeiActionBarBaseActivity {

    private TextView descriptionView;
    private ListView listView;

    private SearchResultAdapter adapter;
    /**
     * Set once in onCreate and read by bindContent to highlight the text of every row.
     */
    private String keyword;

    /**
     * Filled by loadMessages and shared by the adapter and the click listener, so a list position
     * indexes the same entry in both.
     */
    private ArrayList<MessageEntry> messages = new ArrayList<MessageEntry>();

    /**
     * Puts the search result under "data" and the keyword under "key"; onCreate reads them back by
     * those same keys, and putSerializable requires SearchData to be Serializable.
     */
    public static void start(Context context, SearchData searchData, String keyword){
        Intent intent = new Intent();
        intent.setClass(context, ConversationSearchDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data",searchData);
        bundle.putString("key",keyword);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set the displaying layout
        setContentView(R.layout.alm_conversation_search_layout);

        //initialize views
        descriptionView = (TextView) retrieveView(R.id.description_view);
        listView = (ListView) retrieveView(R.id.list);

        Bundle bundle = getIntent().getExtras();
        SearchData data = (SearchData) bundle.getSerializable("data");
        // Without search data there is nothing to list, so the screen closes and returns before
        // the title bar code below dereferences data.
        if(null == data){
            finish();
            return;
        } else {
            keyword = bundle.getString("key");
            // Builds the header sentence with data.size() as the count and the keyword quoted
            // inside it; for example, a size of 3 and keyword "abc" put 3 and "abc" into the text.
            String message = "共" + data.size() + "条与\"" + keyword + "\"相关的聊天记录";

            //show highlight
            CharSequence highlightMsg = TextHighlighter.highlight(message, keyword, false);
            descriptionView.setText(highlightMsg);
            // Messages must be loaded and sorted before the adapter is built, because the adapter
            // wraps this same list.
            loadMessages(data);
            adapter = new SearchResultAdapter(ConversationSearchDetailActivity.this, messages);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickListener);
        }


        // The screen title comes from the searched conversation and is resolved the same way as
        // each row's title.
        updateTitleBar(" ",resolveConversationName(data.getConversation()),"");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Copies each map entry into a MessageEntry, keeping the map key as its timestamp, then sorts
     * so the row order does not depend on the map's iteration order.
     */
    private void loadMessages(SearchData searchData) {
        messages.clear();
        Iterator<Map.Entry<Long, Message>> iterator = searchData.getFilterMsgMap().entrySet().iterator();
        while (iterator.hasNext()) {
            MessageEntry entry = new MessageEntry();
            Map.Entry<Long, Message> item = iterator.next();
            entry.timestamp = item.getKey().longValue();
            entry.message = item.getValue();
            messages.add(entry);
        }
        // Sorting uses MessageEntry.compareTo, which orders by the message's createdAt and not by
        // the map key.
        Collections.sort(messages);
    }

    /**
     * Pairs a matched message with its map key; it implements raw Comparable, so compareTo casts
     * its argument and would throw if given another type.
     */
    private class MessageEntry implements Comparable{
        long timestamp;
        Message message;

        public int compareTo(Object o) {
            MessageEntry other = (MessageEntry)o;
            return compareByTime(other);
        }

        /**
         * Orders by descending createdAt: with this entry at 200 and the other at 100 the
         * difference is 100, so it returns -1 and this entry sorts first; equal times give 0.
         */
        public int compareByTime(MessageEntry other) {
            return (message.createdAt() - other.message.createdAt() > 0) ? -1 : ((message.createdAt() - other.message.createdAt() == 0) ? 0 : 1);
        }
    }

    private class SearchResultAdapter extends BaseListAdapter<MessageEntry> {

        public SearchResultAdapter(Context context, List<MessageEntry> list) {
            super(context, list);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // View-holder recycling: a new row is inflated and its child views are cached in the
            // tag once, while a recycled row reuses the cached holder.
            ItemViewHolder holder;
            if(null == view){
                view = View.inflate(viewGroup.getContext(), R.layout.alm_im_search_chat_item,null);

                holder = new ItemViewHolder();
                holder.avatarView = (AvatarImageView) view.findViewById(R.id.session_icon);
                holder.titleView = (TextView) view.findViewById(R.id.session_title);
                holder.timeView = (TextView) view.findViewById(R.id.session_gmt);
                holder.contentView = (EmojiconTextView) view.findViewById(R.id.session_content);
                view.setTag(holder);
            } else {
                holder = (ItemViewHolder) view.getTag();
            }

            MessageEntry entry = getItem(i);

            // Every field is rebound on each call because a recycled row still shows the previous
            // entry's data.
            bindAvatar(holder.avatarView,entry);
            bindTitleView(holder.titleView, entry);
            bindContent(holder.contentView, entry);
            //update the time
            holder.timeView.setText(TimeUtils.formatSmartTime(getApplicationContext(), entry.message.createdAt()));
            holder.timeView.setVisibility(View.VISIBLE);

            return view;
        }
    }

    /**
     * A null or empty name sets an empty string rather than leaving the earlier text.
     */
    private void bindTitleView(TextView textView, MessageEntry entry) {
        String title = resolveConversationName(entry.message.conversation());

        if (!TextUtils.isEmpty(title)) {
            textView.setText(title);
        } else {
            textView.setText("");
        }
    }

    /**
     * Type 2 (group) uses the conversation title directly; type 1 (single) treats the title as a
     * numeric open id and looks up the contact alias. A title of "12345" is parsed to 12345 and
     * looked up. The method returns null for an empty open id, for any other type, and when
     * parsing or lookup throws.
     */
    private String resolveConversationName(Conversation converation) {
        String str = null;
        // type 2: group conversation, type 1: single conversation
        if (2 == converation.type()) {
            str = converation.title();
        } else if (1 == converation.type()) {
            String openIdStr = converation.title();
            if (TextUtils.isEmpty(openIdStr)) return str;
            // A non-numeric title throws in parseLong and a missing contact throws on getAlias;
            // both are swallowed, leaving str null.
            try {
                long openId = Long.parseLong(openIdStr);
                str = ImContactDisplayer.getInstance().getModelByOpenId(openId).getAlias();
            } catch (Exception ex) {
            }
        }
        return str;
    }

    /**
     * Picks the avatar source by conversation type; a type other than 1 or 2 loads nothing.
     */
    private void bindAvatar(AvatarImageView avatarView, MessageEntry entry) {
        Conversation conversation = entry.message.conversation();
        if (2 == conversation.type()) {

            loadIconAvatars(avatarView, conversation);

        } else if (1 == conversation.type()) {

            loadContactAvatar(avatarView, conversation);

        }
    }

    /**
     * The group icon string is JSON parsed into an IMIconModelList, and each entry becomes an
     * AddressModel of email and display name for a combined avatar. A null result or null data
     * loads an empty list, and any parse failure is swallowed without touching the view.
     */
    private void loadIconAvatars(AvatarImageView avatarView, Conversation conversation) {
        try {
            String iconStr = conversation.icon();
            IMIconModelList imIconModelList = GsonTools.getGsonInstance().fromJson(iconStr, IMIconModelList.class);
            ArrayList<AddressModel> addressModels = new ArrayList<AddressModel>();
            if (null != imIconModelList && null != imIconModelList.getData()) {
                List<IMIconModel> datas = imIconModelList.getData();
                for (IMIconModel iconModel : datas) {
                    addressModels.add(new AddressModel(iconModel.getEmail(), iconModel.getDisplayName()));
                }
            }
            avatarView.loadAvatars(addressModels);
        } catch (Exception ex) {
        }
    }

    /**
     * Single chats store the peer open id in the title; the contact found for it supplies the
     * email and alias for the avatar. An empty title, a non-numeric id or an unknown contact loads
     * nothing.
     */
    private void loadContactAvatar(AvatarImageView avatarView, Conversation conversation) {
        String openIdStr = conversation.title();
        if (TextUtils.isEmpty(openIdStr)) return;
        try {
            long openId = Long.parseLong(openIdStr);
            EmailOpenIdsModel contact = ImContactDisplayer.getInstance().getModelByOpenId(openId);
            if (null != contact) {
                avatarView.loadAvatar(contact.getEmail(), contact.getAlias());
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Relies on each matched message carrying text content, since the cast is unchecked. The text
     * is highlighted with the activity keyword, and emoji are sized to 16dp converted to pixels.
     */
    private void bindContent(EmojiconTextView contentView, MessageEntry entry){
        MessageContent.TextContent content = (MessageContent.TextContent) entry.message.messageContent();
        CharSequence highlightMsg = TextHighlighter.highlight(content.text(), keyword, false);
        contentView.setEmojiconSize(AndTools.dp2px(IM.getContext(), 16F));
        contentView.setText(highlightMsg);
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    private class ItemViewHolder {
        AvatarImageView avatarView;
        TextView titleView;
        TextView timeView;
        EmojiconTextView contentView;
    }

    /**
     * Indexes messages directly by position, which lines up with the adapter because both use the
     * same list.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            MessageEntry entry = messages.get(position);

            Conversation conversation = entry.message.conversation();
            // Opens the conversation's chat, passing the entry's map key cast to int.
            SingleChatActivity.start(ConversationSearchDetailActivity.this, conversation, (int) entry.timestamp);
        }
    };

}
