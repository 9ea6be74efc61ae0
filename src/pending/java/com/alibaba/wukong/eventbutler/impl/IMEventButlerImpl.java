/*
 * Implements IMEventButler by wrapping each non-null listener in a maid that can hold events, then
 * registering the maid, rather than the listener, with IMEngine's ConversationService.
 */
package com.alibaba.wukong.eventbutler.impl;

import android.app.Activity;
import android.widget.AbsListView;

import com.alibaba.wukong.eventbutler.IMEventButler;
import com.alibaba.wukong.im.ConversationChangeListener;
import com.alibaba.wukong.im.ConversationListener;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;

public class IMEventButlerImpl implements IMEventButler {

    @Override
    public void regConversationChange(ConversationChangeListener listener, Activity activity, AbsListView absListView) {
        // A null listener is ignored without error. Each call creates a new maid, and nothing here
        // prevents the same listener from being registered twice.
        if (listener != null) {
            ConversationChangeMaid maid = new ConversationChangeMaid(listener, activity, absListView);
            IMEngine.getIMService(ConversationService.class).addConversationChangeListener(maid);
        }
    }

    @Override
    public void regConversationListener(ConversationListener listener, Activity activity, AbsListView absListView) {
        if (listener != null) {
            // ConversationMaid takes the activity first, unlike ConversationChangeMaid.
            ConversationMaid maid = new ConversationMaid(activity, listener, absListView);
            IMEngine.getIMService(ConversationService.class).addConversationListener(maid);
        }
    }

}
