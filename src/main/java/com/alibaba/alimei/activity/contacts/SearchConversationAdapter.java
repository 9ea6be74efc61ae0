/*
 * Adapter for a mixed list of search results, where each SearchData carries a SearchType that
 * picks how its row is built. The constructor registers one view builder per type in an EnumMap,
 * and getView dispatches each row to the builder for its type. Divider rows are unclickable
 * section headers. Conversation rows show an avatar and a keyword-highlighted title. Chat history
 * rows show an avatar, a plain title, and either the single matched message or a match count. The
 * keyword set through setKeyword is read each time a row is bound.
 */
package com.alibaba.alimei.activity.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.alimei.activity.im.ImContactDisplayer;
import app.adapter.BaseListAdapter;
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
import com.alibaba.openim.demo.search.SearchData;
import com.alibaba.openim.demo.util.AndTools;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;

public class SearchConversationAdapter extends BaseListAdapter<SearchData> {

    /**
     * One view builder per search type; getView looks up each row's type here, so every type that
     * appears in the data needs an entry.
     */
    private EnumMap<SearchData.SearchType, AbsObtainView> viewObtainers = new EnumMap<SearchData.SearchType, AbsObtainView>(SearchData.SearchType.class);
    /**
     * Null until setKeyword is called; it is read at bind time, so a new keyword shows only on
     * rows bound after it is set.
     */
    private String keyword;

    /**
     * 构造方法。
     *
     * @param context 界面上下文。
     * @param list    显示数据的集合。
     */
    public SearchConversationAdapter(Context context, List<SearchData> list) {
        super(context, list);

        // Builders are registered in the constructor because getView can run as soon as the list
        // is attached.
        registerViewObtainers();
    }

    public SearchConversationAdapter(Context context) {
        this(context, null);
    }

    private void registerViewObtainers() {
        viewObtainers.put(SearchData.SearchType.Conversation, new ConversationView());
        viewObtainers.put(SearchData.SearchType.ChatHistory, new ChatHistoryView());
        viewObtainers.put(SearchData.SearchType.Divider, new DividerView());
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getItemViewType(int i) {
        // Using the enum ordinal keeps each view type within 0 to getViewTypeCount() - 1. It also
        // means a recycled view handed to an obtainer was built by that same obtainer, so the
        // holder cast on its tag matches.
        return getItem(i).getSearchType().ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return SearchData.SearchType.values().length;
    }

    @Override
    public boolean isEnabled(int i) {
        // Divider rows act as section headers and cannot be clicked or selected.
        return getItem(i).getSearchType() != SearchData.SearchType.Divider;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SearchData data = getItem(i);
        SearchData.SearchType searchType = data.getSearchType();
        AbsObtainView obtainer = viewObtainers.get(searchType);
        // Delegates to the builder for this row's type.
        return obtainer.obtainView(data, i, view, viewGroup);
    }

    /**
     * Builds section header rows that show the SearchData description.
     */
    private class DividerView implements AbsObtainView {

        @Override
        public View obtainView(SearchData data, int i, View view, ViewGroup viewGroup) {
            DividerHolder holder;
            if (null == view) {
                view = View.inflate(viewGroup.getContext(), R.layout.alm_im_search_divider_item, null);
                holder = new DividerHolder();
                holder.titleView = (TextView) view.findViewById(R.id.title);
                view.setTag(holder);
            } else {
                holder = (DividerHolder) view.getTag();
            }

            // The first row gets a plain white background, so only headers after the first use the
            // divider drawable.
            if (i == 0) {
                view.setBackgroundColor(0xFFFFFFFF);
            } else {
                view.setBackgroundResource(R.drawable.default_divider);
            }

            holder.titleView.setText(data.getDescription());

            return view;
        }

        private class DividerHolder {
            TextView titleView;
        }
    }

    /**
     * Builds chat history rows: an avatar, an unhighlighted title, and either the one matched
     * message or a match count.
     */
    private class ChatHistoryView implements AbsObtainView {

        @Override
        public View obtainView(SearchData data, int i, View view, ViewGroup viewGroup) {
            ChatHistoryHolder holder;

            if (null == view) {
                view = View.inflate(viewGroup.getContext(), R.layout.alm_im_search_chat_item, null);
                holder = new ChatHistoryHolder();
                holder.avatarView = (AvatarImageView) view.findViewById(R.id.session_icon);
                holder.titleView = (TextView) view.findViewById(R.id.session_title);
                holder.timeView = (TextView) view.findViewById(R.id.session_gmt);
                holder.contentView = (EmojiconTextView) view.findViewById(R.id.session_content);
                view.setTag(holder);
            } else {
                holder = (ChatHistoryHolder) view.getTag();
            }

            bindAvatar(holder.avatarView, data);
            bindTitleView(holder.titleView, data, false);
            bindContent(holder.contentView, data);

            return view;
        }

        private class ChatHistoryHolder {
            AvatarImageView avatarView;
            TextView titleView;
            TextView timeView;
            EmojiconTextView contentView;
        }
    }

    private void bindAvatar(AvatarImageView avatarView, SearchData data) {
        // Clear any avatar a recycled row may still show.
        avatarView.loadAvatars(new ArrayList<AddressModel>());
        // type 2: group conversation, type 1: single conversation
        if (2 == data.type()) {

            loadIconAvatars(avatarView, data);

        } else if (1 == data.type()) {

            loadContactAvatar(avatarView, data);

        }
    }

    /**
     * Decodes the JSON icon string into AddressModels of email and display name. A null result
     * loads an empty list, and a parse failure leaves the avatar cleared by bindAvatar.
     */
    private void loadIconAvatars(AvatarImageView avatarView, SearchData data) {
        try {
            String iconStr = data.icon();
            IMIconModelList imIconModelList = com.alibaba.alimei.restfulapi.support.GsonTools.getGsonInstance().fromJson(iconStr, IMIconModelList.class);
            ArrayList<AddressModel> addressModels = new ArrayList<AddressModel>();
            if (null != imIconModelList && null != imIconModelList.getData()) {
                List<IMIconModel> datas = imIconModelList.getData();
                Iterator<IMIconModel> iterator = datas.iterator();
                while (iterator.hasNext()) {
                    IMIconModel iconModel = iterator.next();
                    addressModels.add(new AddressModel(iconModel.getEmail(), iconModel.getDisplayName()));
                }
            }
            avatarView.loadAvatars(addressModels);
        } catch (Exception ex) {
        }
    }

    /**
     * Treats the row title as a numeric open id; an empty title, a non-numeric id or an unknown
     * contact leaves the avatar cleared.
     */
    private void loadContactAvatar(AvatarImageView avatarView, SearchData data) {
        String openIdStr = data.title();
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
     * Builds conversation rows with an avatar and a keyword-highlighted title.
     */
    private class ConversationView implements AbsObtainView {

        @Override
        public View obtainView(SearchData data, int i, View view, ViewGroup viewGroup) {
            ConversationHolder holder;
            if (null == view) {
                view = View.inflate(viewGroup.getContext(), R.layout.alm_im_search_conversation_item, null);
                holder = new ConversationHolder();
                holder.avatarView = (AvatarImageView) view.findViewById(R.id.session_icon);
                holder.titleView = (TextView) view.findViewById(R.id.session_title);
                view.setTag(holder);
            } else {
                holder = (ConversationHolder) view.getTag();
            }

            bindAvatar(holder.avatarView, data);
            // Passing true highlights the keyword in the title, while chat history rows pass
            // false.
            bindTitleView(holder.titleView, data, true);

            return view;
        }

        private class ConversationHolder {
            AvatarImageView avatarView;
            TextView titleView;
        }
    }

    /**
     * Group rows (type 2) show the title directly. Single rows (type 1) treat the title as an open
     * id and show the contact alias. An empty open id clears the text.
     */
    private void bindTitleView(TextView textView, SearchData data, boolean highlightKeyword) {
        String title = null;
        if (2 == data.type()) {
            title = data.title();
        } else if (1 == data.type()) {
            String openIdStr = data.title();
            if (TextUtils.isEmpty(openIdStr)) {
                textView.setText(null);
                return;
            }
            try {
                long openId = Long.parseLong(openIdStr);
                // A non-numeric id or a missing contact throws and is swallowed, leaving title
                // null so the text is cleared.
                title = ImContactDisplayer.getInstance().getModelByOpenId(openId).getAlias();
            } catch (Exception ex) {
            }
        }
        // Highlights only when asked and the title is non-null; otherwise it sets the plain title.
        // A null title, which also results for types other than 1 or 2, clears the view.
        textView.setText(highlightKeyword && null != title ? highlightKeyword(title.toString(), keyword) : title);
    }

    private void bindContent(EmojiconTextView contentView, SearchData data) {
        // Empty data clears the content view.
        if (data.isEmpty()) {
            contentView.setText(null);
            return;
        }
        contentView.setEmojiconSize(AndTools.dp2px(IM.getContext(), 16F));
        // One match shows that message highlighted; any other count shows the number with a fixed
        // suffix, so a size of 4 gives "4条相关的聊天记录".
        int size = data.size();
        if (1 == size) {
            contentView.setText(highlightKeyword(data.getSingleMsgContent(), keyword));
        } else {
            contentView.setText(size + "条相关的聊天记录");
        }
    }

    /**
     * Fixes the highlighter's third argument to false for every caller here.
     */
    private CharSequence highlightKeyword(String contentStr, String keyword) {
        return TextHighlighter.highlight(contentStr, keyword, false);
    }

    /**
     * Builds one row type; implementations reuse the passed view when it is non-null and inflate a
     * new one otherwise.
     */
    private interface AbsObtainView {
        View obtainView(SearchData data, int position, View view, ViewGroup viewGroup);
    }
}
