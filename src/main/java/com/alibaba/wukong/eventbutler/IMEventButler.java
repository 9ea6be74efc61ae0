/*
 * Declares how to register conversation add/remove listeners and conversation change listeners,
 * each optionally tied to an activity and a list view.
 */
package com.alibaba.wukong.eventbutler;

import android.app.Activity;
import android.widget.AbsListView;

import com.alibaba.wukong.im.ConversationChangeListener;
import com.alibaba.wukong.im.ConversationListener;

public interface IMEventButler {

    /**
     * Registers a listener for conversations being added or removed, tied to the given activity
     * and list view.
     */
    public void regConversationListener(ConversationListener listener, Activity activity, AbsListView absListView);

    /**
     * 完整回调：当绑定了activity以及view的情况下，列表停止滚动且activity在前台之前，一直hold变化，列表停止滚动且activity在前台时，通知变化
     */
    public void regConversationChange(ConversationChangeListener listener, Activity activity, AbsListView absListView);
}
