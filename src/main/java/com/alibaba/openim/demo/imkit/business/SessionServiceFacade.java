/*
 * Adapts IM conversations into session list models and exposes the conversation service's events
 * as session callbacks. listSessions and every change hook pass SDK conversations through
 * buildSession. buildSession picks a single or group session by conversation type and attaches
 * this facade and the current user id. getSessionContent reuses the chat message factory to render
 * a conversation's latest message as preview text. Registration methods return this so they can be
 * chained, and each call adds a new listener to the service.
 */
package com.alibaba.openim.demo.imkit.business;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.openim.demo.IM;
import com.alibaba.openim.demo.imkit.base.Functional;
import com.alibaba.openim.demo.imkit.chat.model.ChatMessage;
import com.alibaba.openim.demo.imkit.listener.ConversationUpdateListener;
import com.alibaba.openim.demo.imkit.session.model.GroupSession;
import com.alibaba.openim.demo.imkit.session.model.Session;
import com.alibaba.openim.demo.imkit.session.model.SingleSession;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationListener;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageContent;
import com.alibaba.wukong.im.MessageService;
import com.alibaba.wukong.im.UserService;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SessionServiceFacade {

    private static final String TAG = "SessionServiceFacade";

    @Inject
    ConversationService mConversationService = IMEngine.getIMService(ConversationService.class);
    @Inject
    MessageService mMessageService = IMEngine.getIMService(MessageService.class);
    @Inject
    AuthService mAuthService = IMEngine.getIMService(AuthService.class);
    /**
     * Shared factory used to turn a conversation's latest message into preview text.
     */
    @Inject
    ChatMessageFactory mChatMessageFactory = ChatMessageFactory.getInstance();
    @Inject
    UserService mUserService = IMEngine.getIMService(UserService.class);

    /**
     * Id of the conversation currently treated as open. It is static and volatile so that a thread
     * calling isInConversation sees the latest write.
     */
    public volatile static String mCurrentConversationId;

    private static volatile SessionServiceFacade sInstance;

    /**
     * sInstance is volatile, which lets this double-checked locking publish a fully constructed
     * instance.
     */
    public static SessionServiceFacade getInstance() {
        if (sInstance == null) {
            synchronized (SessionServiceFacade.class) {
                if (sInstance == null) {
                    sInstance = new SessionServiceFacade();
                }
            }
        }
        return sInstance;
    }


    private SessionServiceFacade() {
    }

    /**
     * A null or empty id is never in a conversation, even when mCurrentConversationId is also null
     * or empty.
     */
    public static boolean isInConversation(String conversationId) {
        return TextUtils.isEmpty(conversationId) ? false : conversationId.equals(mCurrentConversationId);
    }

    /**
     * A conversation of any other type gives null and skips the facade and user id setup, so
     * callers must handle a null session.
     */
    public Session buildSession(Conversation conversation) {
        Session session = null;
        // 1: single conversation, 2: group conversation
        switch (conversation.type()) {
            case 1:
                session = new SingleSession(conversation);
                break;
            case 2:
                session = new GroupSession(conversation);
                break;
            default:
                break;
        }
        if (session != null) {
            session.setServiceFacade(this);
            session.setCurrentUserId(getCurrentUserId());
        }
        return session;
    }

    private List<Session> buildSessions(List<Conversation> cons) {
        return Functional.each(cons, new Functional.Func<Conversation, Session>() {
            @Override
            public Session func(Conversation con) {
                return buildSession(con);
            }
        });
    }

    public SessionServiceFacade listSessions(int cursor,
                                             final Callback<List<Session>> callback) {
        // The cursor and the constant 3 are passed straight to listConversations. Progress updates
        // forward only the percentage, with null data.
        mConversationService.listConversations(new Callback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> data) {
                List<Session> sessionList = buildSessions(data);
                callback.onSuccess(sessionList);
            }

            @Override
            public void onException(String code, String reason) {
                callback.onException(code, reason);
            }

            @Override
            public void onProgress(List<Conversation> data, int progress) {
                callback.onProgress(null, progress);
            }
        }, cursor, 3);


        return this;
    }

    private long getCurrentUserId() {
        return IM.getOpenId();
    }


    /**
     * A missing latest message and a message the factory can't convert (unknown content type or
     * creator type) both give an empty string.
     */
    public String getSessionContent(Conversation con) {
        Message lastMessage = con.latestMessage();
        String text = "";
        if (lastMessage == null) {
            text = "";
        } else {
            // 1: text content
            if (lastMessage.messageContent().type() == 1) {
                MessageContent.TextContent messageContent = (MessageContent.TextContent) lastMessage.messageContent();
                Log.d(TAG, "lastMessage = " + messageContent.text());
            }

            ChatMessage lastChatMessage = mChatMessageFactory.create(lastMessage);
            if (lastChatMessage == null) {
                text = "";
            } else {
                text = lastChatMessage.getMessageContent();
            }

        }
        return text;
    }

    /**
     * Success, failure and progress are all ignored, so a caller is never told whether the removal
     * happened.
     */
    public SessionServiceFacade remove(String conversationId) {
        mConversationService.removeConversations(new Callback<Void>() {
            @Override
            public void onSuccess(Void o) {

            }

            @Override
            public void onException(String s, String s1) {

            }

            @Override
            public void onProgress(Void aVoid, int i) {

            }
        }, conversationId);
        return this;
    }


    /**
     * Each call registers a separate ConversationListener whose onAdded does nothing, so only
     * removals reach the action.
     */
    public SessionServiceFacade onRemoved(final Functional.Action<String> action) {
        mConversationService.addConversationListener(new ConversationListener() {
            @Override
            public void onAdded(List<Conversation> list) {

            }

            @Override
            public void onRemoved(List<Conversation> list) {
                // Each conversation of a removal batch is passed to the action.
                for (Conversation conversationRemoved : list) {
                    // Null entries are skipped, and with a null action the loop still runs but
                    // calls nothing.
                    if (action != null && conversationRemoved != null) {
                        action.action(conversationRemoved.conversationId());
                    }
                }
            }
        });

        return this;
    }


    /**
     * Registers its own listener that reacts only to additions, separate from the one onRemoved
     * registers.
     */
    public SessionServiceFacade onCreated(final Functional.Action<List<Session>> action) {
        mConversationService.addConversationListener(new ConversationListener() {
            @Override
            public void onAdded(List<Conversation> list) {
                doActionForSessionList(list, action);
            }

            @Override
            public void onRemoved(List<Conversation> list) {

            }
        });

        return this;
    }

    /**
     * Each change hook below adds its own ConversationUpdateListener that overrides a single
     * event, so one facade can hold several of them, each forwarding only its event.
     */
    public SessionServiceFacade onUnreadCountChange(
            final Functional.Action<List<Session>> action) {
        mConversationService.addConversationChangeListener(new ConversationUpdateListener() {
            @Override
            public void onUnreadCountChanged(List<Conversation> list) {
                doActionForSessionList(list, action);
            }
        });
        return this;
    }

    /**
     * onContentChange and onLatestMessageChanged both hook onLatestMessageChanged, so registering
     * both runs two actions for the same batch.
     */
    public SessionServiceFacade onContentChange(
            final Functional.Action<List<Session>> action) {
        mConversationService.addConversationChangeListener(new ConversationUpdateListener() {
            @Override
            public void onLatestMessageChanged(List<Conversation> list) {
                doActionForSessionList(list, action);
            }
        });
        return this;
    }

    public SessionServiceFacade onTopChange(
            final Functional.Action<List<Session>> action) {
        mConversationService.addConversationChangeListener(new ConversationUpdateListener() {
            @Override
            public void onTopChanged(List<Conversation> list) {
                doActionForSessionList(list, action);
            }
        });
        return this;
    }

    public SessionServiceFacade onLatestMessageChanged(
            final Functional.Action<List<Session>> action) {
        mConversationService.addConversationChangeListener(new ConversationUpdateListener() {
            @Override
            public void onLatestMessageChanged(List<Conversation> list) {
                doActionForSessionList(list, action);
            }
        });
        return this;
    }

    public SessionServiceFacade onTitleChanged(
            final Functional.Action<List<Session>> action) {
        mConversationService.addConversationChangeListener(new ConversationUpdateListener() {
            @Override
            public void onTitleChanged(List<Conversation> list) {
                doActionForSessionList(list, action);
            }
        });
        return this;
    }

    public SessionServiceFacade onDraftChanged(
            final Functional.Action<List<Session>> action) {
        mConversationService.addConversationChangeListener(new ConversationUpdateListener() {
            @Override
            public void onDraftChanged(List<Conversation> list) {
                doActionForSessionList(list, action);
            }
        });
        return this;
    }

    public SessionServiceFacade onIconChanged(
            final Functional.Action<List<Session>> action) {
        mConversationService.addConversationChangeListener(new ConversationUpdateListener() {
            @Override
            public void onIconChanged(List<Conversation> list) {
                doActionForSessionList(list, action);
            }
        });
        return this;
    }

    public SessionServiceFacade onAtMeChanged(
            final Functional.Action<List<Session>> action) {
        mConversationService.addConversationChangeListener(new ConversationUpdateListener() {
            @Override
            public void onAtMeStatusChanged(List<Conversation> list) {
                doActionForSessionList(list, action);
            }
        });
        return this;
    }

    /**
     * Conversations are turned into sessions before the action runs; an empty batch or a null
     * action results in no call.
     */
    private void doActionForSessionList(List<Conversation> conversationList, Functional.Action<List<Session>> action) {
        List<Session> sessions = buildSessions(conversationList);
        if (sessions.size() > 0 && action != null) {
            action.action(sessions);
        }
    }
}
