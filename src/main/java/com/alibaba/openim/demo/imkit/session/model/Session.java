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
}
