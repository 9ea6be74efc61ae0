package com.alibaba.openim.demo.search;

import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageContent;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row of the IM search: a conversation whose title matched (Conversation), the messages of
 * one conversation whose text matched (ChatHistory), or a section title (Divider). The matching
 * messages are kept by their place counted from the conversation's newest message (1 = newest).
 */
public class SearchData implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum SearchType {
        Conversation, ChatHistory, Divider
    }

    private final Conversation conversation;
    private final String description;
    private SearchType searchType;
    private final LinkedHashMap<Long, Message> filterMsgMap = new LinkedHashMap<Long, Message>();

    public SearchData(Conversation conversation, String description) {
        this.conversation = conversation;
        this.description = description;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public String getDescription() {
        return description;
    }

    public SearchType getSearchType() {
        return searchType;
    }

    public void setSearchType(SearchType searchType) {
        this.searchType = searchType;
    }

    public void addFilter(long place, Message message) {
        filterMsgMap.put(place, message);
    }

    public Map<Long, Message> getFilterMsgMap() {
        return filterMsgMap;
    }

    public int size() {
        return filterMsgMap.size();
    }

    public boolean isEmpty() {
        return filterMsgMap.isEmpty();
    }

    /** The text of the first matching message (of a text message; else empty). */
    public String getSingleMsgContent() {
        Message first = filterMsgMap.isEmpty() ? null : filterMsgMap.values().iterator().next();
        return first != null && first.messageContent() instanceof MessageContent.TextContent
                ? ((MessageContent.TextContent) first.messageContent()).text() : "";
    }

    /** The conversation's type: 1 single chat, 2 group. */
    public int type() {
        return conversation.type();
    }

    public String title() {
        return conversation.title();
    }

    public String icon() {
        return conversation.icon();
    }
}
