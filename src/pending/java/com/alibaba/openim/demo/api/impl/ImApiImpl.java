/*
 * Implements ImApi on the IMEngine ConversationService. searchSession matches a key, ignoring
 * case, against conversation titles and against each conversation's locally stored text messages.
 * The matching runs on a NORMAL-priority pool thread, and one combined list goes back through the
 * listener. Title hits and chat-history hits share that list, and a counter of finished message
 * queries decides when it is delivered. listMembers passes a conversation id and callback straight
 * through to the service.
 */
package com.alibaba.openim.demo.api.impl;

import android.text.TextUtils;

import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.sdk.threadpool.ThreadPoolManager;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.alibaba.openim.demo.api.ImApi;
import com.alibaba.openim.demo.search.SearchData;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.Member;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImApiImpl implements ImApi {
    private static final String TAG = ImApiImpl.class.getSimpleName();

    /**
     * key must be non-null, because it is lowercased for every comparison. Results reach the
     * caller only through listener.onSuccess, and a failed conversation listing reports an empty
     * list.
     */
    @Override
    public void searchSession(final String key, final SDKListener<List<SearchData>> listener) {
        ConversationService imService = IMEngine.getIMService(ConversationService.class);
        imService.listConversations(new Callback<List<Conversation>>() {
            @Override
            public void onSuccess(final List<Conversation> conversations) {
                // With no conversations, no message query would ever finish, so the empty result
                // is reported at once.
                if (conversations == null || conversations.isEmpty()) {
                    listener.onSuccess(new ArrayList<SearchData>(0));
                    return;
                }

                // The scan runs off the callback thread. count, resultData and filterData belong
                // to this Runnable and are shared by every message callback it starts.
                Runnable runnable = new Runnable() {
                    private volatile int count = 0;

                    @Override
                    public void run() {
                        final ArrayList<SearchData> resultData = new ArrayList<SearchData>();
                        final HashMap<String, SearchData> filterData = new HashMap<String, SearchData>();
                        // total is the number of entries in conversations, and delivery waits
                        // until count reaches it.
                        final int total = conversations.size();

                        for (final Conversation conversation : conversations) {
                            if (conversation == null) {
                                continue;
                            }

                            String title = conversation.title();
                            if (!TextUtils.isEmpty(title)) {
                                // A title match yields one Conversation-type entry; the same
                                // conversation can also get a ChatHistory entry below.
                                if (title.toLowerCase().contains(key.toLowerCase())) {
                                    SearchData searchData = new SearchData(conversation, null);
                                    searchData.setSearchType(SearchData.SearchType.Conversation);
                                    resultData.add(searchData);
                                }
                            }

                            conversation.sync();
                            conversation.listPreviousLocalMessages(null, Integer.MAX_VALUE, 0, new Callback<List<Message>>() {
                                @Override
                                public void onSuccess(List<Message> list) {
                                    // Each finished query, successful or not, adds one to count.
                                    ++count;

                                    // With no stored messages, the conversation's latest message
                                    // is searched instead; it may be null, and the loop below
                                    // skips null messages.
                                    if (list == null || list.isEmpty()) {
                                        Message latestMessage = conversation.latestMessage();
                                        if(null == list) {
                                            list = new ArrayList<Message>(1);
                                        }
                                        list.add(latestMessage);
                                    }

                                    final int len = list.size();
                                    int index = -1;
                                    for (Message message : list) {
                                        ++index;
                                        if (message != null && message.messageContent() != null) {
                                            // type 1 is a text message
                                            if (message.messageContent().type() == 1) {
                                                final MessageContent.TextContent textContent = (MessageContent.TextContent) message.messageContent();
                                                String text = textContent.text();
                                                if (!TextUtils.isEmpty(text)) {
                                                    if (text.toLowerCase().contains(key.toLowerCase())) {
                                                        // filterData keeps at most one ChatHistory entry per
                                                        // conversation id, so later matching messages are
                                                        // added to that entry instead of creating a new one.
                                                        SearchData searchData = filterData.get(conversation.conversationId());
                                                        if (searchData == null) {
                                                            searchData = new SearchData(conversation, null);
                                                            searchData.setSearchType(SearchData.SearchType.ChatHistory);
                                                            filterData.put(conversation.conversationId(), searchData);
                                                            resultData.add(searchData);
                                                        }
                                                        // len - index counts down from len for the first
                                                        // message to 1 for the last; with 5 messages, the
                                                        // one at index 2 is added with 3.
                                                        searchData.addFilter((len - index), message);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Whichever callback finishes last delivers the list, once as
                                    // many queries have returned as there are conversations.
                                    if(count == total) {
                                        listener.onSuccess(resultData);
                                    }
                                }

                                @Override
                                public void onException(String s, String s2) {
                                    // A failed query still counts toward total, so one failure
                                    // does not block delivery; that conversation can then
                                    // contribute only a title match.
                                    ++count;
                                    if(count == total) {
                                        listener.onSuccess(resultData);
                                    }
                                }

                                @Override
                                public void onProgress(List<Message> list, int i) {
                                }
                            });
                        }
                    }
                };

                ThreadPoolManager.getExecutor(ThreadPriority.NORMAL).execute(runnable);
            }

            @Override
            public void onException(String uuid, String error) {
                // As with a failed message query, report an empty result so the caller is not
                // left waiting.
                listener.onSuccess(new ArrayList<SearchData>(0));
            }

            @Override
            public void onProgress(List<Conversation> conversations, int i) {

            }
        }, Integer.MAX_VALUE, 3);
    }

    @Override
    public void listMembers(String conversationId, final Callback<List<Member>> callback) {
        // With an empty id or a null callback nothing is called, so the caller gets no response at
        // all.
        if(!TextUtils.isEmpty(conversationId) && callback != null) {
            ConversationService im = IMEngine.getIMService(ConversationService.class);
            im.listMembers(callback, conversationId, 0, Integer.MAX_VALUE);
        }
    }
}
