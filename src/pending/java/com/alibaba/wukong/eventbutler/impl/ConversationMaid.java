/*
 * Wraps a ConversationListener so that added and removed conversations are held while the bound
 * list is scrolling or the bound activity is stopped, then delivered later. Scroll state and
 * activity state are kept in separate flags, mIsScrolling and mIsStoped, and either one holds
 * events. Held adds and removes cancel each other per conversation inside collectChange. A
 * main-thread stop task and the resume callback flush the held lists through postHoldedActions.
 */
package com.alibaba.wukong.eventbutler.impl;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.widget.AbsListView;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.lifecycle.ActivityLifecycleCallbacksCompat;
import com.alibaba.doraemon.lifecycle.LifecycleMonitor;
import com.alibaba.doraemon.utils.ScrollListenerHooker;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationListener;

import java.util.List;

public class ConversationMaid extends ActivityLifecycleCallbacksCompat implements ConversationListener {

    private final static int CONVERSATION_ADD = 1;
    private final static int CONVERSATION_DELETE = 2;

    private ConversationListener mDelegated;
    private LifecycleMonitor mMonitor;
    private Activity mActivity;
    private Handler mMainThreadHandler;

    /**
     * Held lists keyed by CONVERSATION_ADD or CONVERSATION_DELETE; a flush delivers adds before
     * removes.
     */
    private SparseArray<List<Conversation>> mActions = new SparseArray<List<Conversation>>();
    private boolean mIsStoped = false;
    private boolean mIsScrolling = false;

    public ConversationMaid(Activity activity, ConversationListener delegated, AbsListView absListView) {
        mDelegated = delegated;
        mActivity = activity;
        mMainThreadHandler = new Handler(Looper.getMainLooper());

        if (absListView != null) {
            ScrollListenerHooker.hookScrollListener(absListView, new ListStateListener());
        }

        if (mActivity != null) {
            mMonitor = (LifecycleMonitor) Doraemon.getArtifact("LIFECYCLE");
            mMonitor.registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        //do nothing
    }

    @Override
    public void onActivityStarted(Activity activity) {
        //do nothing
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resume flushes even while mIsScrolling is still true.
        if (activity == mActivity) {
            mIsStoped = false;
            postHoldedActions();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        //do nothing
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (mActivity == activity) {
            mIsStoped = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        //do nothing
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // After destruction the delegate is null, so nothing more should be forwarded or flushed.
        if (activity == mActivity) {
            mMonitor.unregisterActivityLifecycleCallbacks(this);
            mActivity = null;
            mDelegated = null;
        }
    }

    @Override
    public void onAdded(List<Conversation> conversations) {
        if (mIsStoped || mIsScrolling) {
            // 将变化暂存起来
            collectChange(CONVERSATION_ADD, conversations);
        } else {
            mDelegated.onAdded(conversations);
        }
    }

    private void collectChange(int action, List<Conversation> conversations) {
        List<Conversation> collects = mActions.get(action);
        // A new add cancels a held remove of an equal conversation, and vice versa. For example,
        // holding remove [A] and then add [A] leaves remove [] and add [A]. The emptied list stays
        // in mActions, so a flush still calls onRemoved with an empty list.
        List<Conversation> opposite = mActions.get(action == CONVERSATION_ADD ? CONVERSATION_DELETE : CONVERSATION_ADD);
        if (opposite != null) {
            opposite.removeAll(conversations);
        }

        // When no list is held yet, the incoming list itself is stored and later lists for the
        // same code are merged into it.
        if (collects == null) {
            mActions.put(action, conversations);
        } else {
            for (Conversation conv : conversations) {
                int index = collects.indexOf(conv);
                if (index < 0) {
                    collects.add(conv);
                } else {
                    collects.set(index, conv);
                }
            }
        }
    }

    @Override
    public void onRemoved(List<Conversation> cids) {
        if (mIsStoped || mIsScrolling) {
            collectChange(CONVERSATION_DELETE, cids);
        } else {
            mDelegated.onRemoved(cids);
        }
    }

    class ListStateListener extends ScrollListenerHooker.OnScrollHookListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Every scroll event marks the list as scrolling. As in the change maid, the stop task
            // is reposted at most once per 100 ms with a 200 ms delay, so it runs shortly after
            // scrolling pauses.
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            // 列表开始滚动，暂存变化
            mIsScrolling = true;
            if (System.currentTimeMillis() - mScrollStopTaskTime > 100) {
                mScrollStopTaskTime = System.currentTimeMillis();
                mMainThreadHandler.removeCallbacks(mRunnable);
                mMainThreadHandler.postDelayed(mRunnable, 200);
            }
        }

        private Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                // 列表停止滚动，分发暂存的变化
                mIsScrolling = false;
                // Scrolling ending delivers held events only when the activity is not stopped;
                // otherwise onActivityResumed delivers them.
                if (!mIsStoped) {
                    postHoldedActions();
                }
            }
        };
    }

    private void postHoldedActions() {
        // 分发暂存的变化
        int size = mActions.size();
        for (int i = 0; i < size; i++) {
            int actionCode = mActions.keyAt(i);
            List<Conversation> datas = mActions.valueAt(i);

            switch (actionCode) {
                case CONVERSATION_ADD:
                    mDelegated.onAdded(datas);
                    break;
                case CONVERSATION_DELETE:
                    mDelegated.onRemoved(datas);
                    break;

            }
        }

        mActions.clear();
    }

    private long mScrollStopTaskTime = 0;
}
