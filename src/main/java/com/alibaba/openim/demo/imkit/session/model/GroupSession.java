/*
 * Wraps an IM conversation as a group row of the session list, adding nothing to Session beyond
 * its own serialization version.
 */
package com.alibaba.openim.demo.imkit.session.model;

import com.alibaba.wukong.im.Conversation;

/** A group conversation (type 2). */
public class GroupSession extends Session {
    private static final long serialVersionUID = 1L;

    public GroupSession(Conversation conversation) {
        super(conversation);
    }
}
