package com.alibaba.openim.demo.imkit.session.model;

import com.alibaba.openim.demo.imkit.business.SessionServiceFacade;
import com.alibaba.wukong.im.Conversation;

/**
 * One row of the IM session list: a handle on an IM conversation, with the facade that built it
 * and the user it was built for. Passed to the chat screen as its "session_conversation" extra.
 */
public abstract class Session extends Conversation {
    private static final long serialVersionUID = 1L;

    private transient SessionServiceFacade serviceFacade;
    private long currentUserId;

    protected Session(Conversation conversation) {
        super(conversation);
    }

    public void setServiceFacade(SessionServiceFacade serviceFacade) {
        this.serviceFacade = serviceFacade;
    }

    public void setCurrentUserId(long currentUserId) {
        this.currentUserId = currentUserId;
    }

    public String getId() {
        return conversationId();
    }

    /** Newest latest message first; a session with no message goes last. */
    public int compareTo(Session other) {
        long mine = latestMessage() != null ? latestMessage().createdAt() : 0;
        long theirs = other.latestMessage() != null ? other.latestMessage().createdAt() : 0;
        return Long.compare(theirs, mine);
    }
}
