/*
 * Wraps an IM conversation as a one-to-one row of the session list, adding nothing to Session
 * beyond its own serialization version.
 */
package com.alibaba.openim.demo.imkit.session.model;

import com.alibaba.wukong.im.Conversation;

/** A one-to-one conversation (type 1). */
public class SingleSession extends Session {
    private static final long serialVersionUID = 1L;

    public SingleSession(Conversation conversation) {
        super(conversation);
    }
}
