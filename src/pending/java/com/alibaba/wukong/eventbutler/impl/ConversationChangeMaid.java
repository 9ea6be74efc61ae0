/*
 * Wraps a ConversationChangeListener so that change callbacks reach it only when the bound list is
 * not scrolling and the bound activity is not stopped. Each callback either forwards its list at
 * once or, while mIsStoped is set, merges it into mActions under that change kind's code. The
 * hooked scroll listener sets the hold and schedules a main-thread task that releases it once
 * scrolling pauses. The lifecycle callbacks set the hold on stop and release it on resume, and
 * both release paths flush mActions through postHoldedActions. Destroying the bound activity
 * unregisters the lifecycle callbacks and drops the activity and listener references.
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
import com.alibaba.wukong.im.ConversationChangeListener;

import java.util.List;

class ConversationChangeMaid extends ActivityLifecycleCallbacksCompat implements ConversationChangeListener {

    /**
     * Change codes double as keys into mActions, so their numeric order is also the order in which
     * held kinds are flushed.
     */
    private final static int TITLE_CHANGE = 1;
    private final static int ICON_CHANGE = 2;
    private final static int STATUS_CHANGE = 3;
    private final static int LATESTMESSAGE_CHANGE = 4;
    private final static int UNREADCOUNT_CHANGE = 5;
    private final static int DRAFT_CHANGE = 6;
    private final static int TAG_CHANGE = 7;
    private final static int EXTENSION_CHANGE = 8;
    private final static int ATMESTATUS_CHANGE = 9;
    private final static int NOTIFICATION_CHANGE = 11;
    private final static int TOP_CHANGE = 12;
    private final static int MEMBERCOUNT_CHANGE = 13;
    private final static int DESCRIPTION_CHANGE = 10;

    private ConversationChangeListener mDelegated;
    private Activity mActivity;
    private LifecycleMonitor mMonitor;
    /**
     * While true, changes go into mActions instead of the listener. Set by scrolling or by the
     * bound activity stopping; cleared on resume, or by the scroll-stop task while the activity is
     * not stopped.
     */
    private boolean mIsStoped = false;
    /**
     * Holds only the activity's own stopped state, so the scroll-stop task can keep holding
     * changes while the activity is in the background even after scrolling ends.
     */
    private boolean mActivityStopped = false;
    /**
     * Bound to the main looper so the scroll-stop task runs on the main thread.
     */
    private Handler mMainThreadHandler;

    /**
     * Held changes keyed by change code. The first list passed for a code is stored itself, and
     * later lists for that code are merged into it.
     */
    private SparseArray<List<Conversation>> mActions = new SparseArray<List<Conversation>>();

    /**
     * A null list view skips scroll hooking, and a null activity skips lifecycle registration,
     * leaving mMonitor null. With neither, mIsStoped never becomes true and every change is
     * forwarded at once.
     */
    public ConversationChangeMaid(ConversationChangeListener delegated, Activity activity, AbsListView absListView) {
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
        // Lifecycle events are matched to the bound activity by identity, so other activities'
        // events are ignored.
        if (activity == mActivity) {
            mIsStoped = false;
            mActivityStopped = false;
            // Resume releases the hold and flushes even if the list is still mid-scroll; the next
            // scroll event sets the hold again.
            postHoldedActions();
        }
    }

    /**
     * Delivers held changes grouped by kind, in ascending key order rather than arrival order. For
     * example, a held status change (3) followed by a held title change (1) is flushed as
     * onTitleChanged and then onStatusChanged. Requires mDelegated to be non-null.
     */
    private void postHoldedActions() {
        // 分发暂存的变化
        int size = mActions.size();
        for (int i = 0; i < size; i++) {
            int actionCode = mActions.keyAt(i);
            List<Conversation> conversations = mActions.valueAt(i);
            switch (actionCode) {
                case TITLE_CHANGE:
                    mDelegated.onTitleChanged(conversations);
                    break;
                case ICON_CHANGE:
                    mDelegated.onIconChanged(conversations);
                    break;
                case STATUS_CHANGE:
                    mDelegated.onStatusChanged(conversations);
                    break;
                case LATESTMESSAGE_CHANGE:
                    mDelegated.onLatestMessageChanged(conversations);
                    break;
                case UNREADCOUNT_CHANGE:
                    mDelegated.onUnreadCountChanged(conversations);
                    break;
                case DRAFT_CHANGE:
                    mDelegated.onDraftChanged(conversations);
                    break;
                case TAG_CHANGE:
                    mDelegated.onTagChanged(conversations);
                    break;
                case EXTENSION_CHANGE:
                    mDelegated.onExtensionChanged(conversations);
                    break;
                case ATMESTATUS_CHANGE:
                    mDelegated.onAtMeStatusChanged(conversations);
                    break;
                case NOTIFICATION_CHANGE:
                    mDelegated.onNotificationChanged(conversations);
                    break;
                case TOP_CHANGE:
                    mDelegated.onTopChanged(conversations);
                    break;
                case MEMBERCOUNT_CHANGE:
                    mDelegated.onMemberCountChanged(conversations);
                    break;
            }
        }

        // Clearing after dispatch keeps the same lists from being replayed on the next flush.
        mActions.clear();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        //do nothing
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity == mActivity) {
            // Stopping sets both flags, so a scroll-stop task that fires while stopped leaves the
            // hold in place until resume.
            mIsStoped = true;
            mActivityStopped = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        //do nothing
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == mActivity) {
            // Registration happened only when mActivity was non-null, and this branch requires a
            // match with it, so mMonitor is set here.
            mMonitor.unregisterActivityLifecycleCallbacks(this);
            mActivity = null;
            mDelegated = null;
        }
    }

    /**
     * Merges by List.indexOf, so Conversation equality decides duplicates. An equal conversation
     * is replaced in place by the newer object, and new ones are appended. For example, held [A,
     * B] plus incoming [B', C] with B' equal to B gives [A, B', C].
     */
    private void collectChange(int action, List<Conversation> conversations) {
        List<Conversation> oldConversations = mActions.get(action);

        if (oldConversations == null) {
            mActions.put(action, conversations);
        } else {
            for (Conversation conv : conversations) {
                int index = oldConversations.indexOf(conv);
                if (index < 0) {
                    oldConversations.add(conv);
                } else {
                    oldConversations.set(index, conv);
                }
            }
        }
    }

    /**
     * Each change callback below follows one pattern: it merges into mActions while held and
     * otherwise forwards to the delegate at once.
     */
    @Override
    public void onTitleChanged(final List<Conversation> conversations) {
        if (mIsStoped) {
            collectChange(TITLE_CHANGE, conversations);
        } else {
            mDelegated.onTitleChanged(conversations);
        }
    }

    @Override
    public void onIconChanged(final List<Conversation> conversations) {
        if (mIsStoped) {
            collectChange(ICON_CHANGE, conversations);
        } else {
            mDelegated.onIconChanged(conversations);
        }
    }

    @Override
    public void onStatusChanged(final List<Conversation> conversations) {
        if (mIsStoped) {
            collectChange(STATUS_CHANGE, conversations);
        } else {
            mDelegated.onStatusChanged(conversations);
        }
    }

    @Override
    public void onLatestMessageChanged(final List<Conversation> conversations) {
        if (mIsStoped) {
            collectChange(LATESTMESSAGE_CHANGE, conversations);
        } else {
            mDelegated.onLatestMessageChanged(conversations);
        }
    }

    @Override
    public void onUnreadCountChanged(final List<Conversation> conversations) {
        if (mIsStoped) {
            collectChange(UNREADCOUNT_CHANGE, conversations);
        } else {
            mDelegated.onUnreadCountChanged(conversations);
        }
    }

    @Override
    public void onDraftChanged(final List<Conversation> conversations) {
        if (mIsStoped) {
            collectChange(DRAFT_CHANGE, conversations);
        } else {
            mDelegated.onDraftChanged(conversations);
        }
    }

    @Override
    public void onTagChanged(final List<Conversation> conversations) {
        if (mIsStoped) {
            collectChange(TAG_CHANGE, conversations);
        } else {
            mDelegated.onTagChanged(conversations);
        }
    }

    @Override
    public void onExtensionChanged(final List<Conversation> conversations) {
        if (mIsStoped) {
            collectChange(EXTENSION_CHANGE, conversations);
        } else {
            mDelegated.onExtensionChanged(conversations);
        }
    }

    @Override
    public void onAtMeStatusChanged(final List<Conversation> conversations) {
        if (mIsStoped) {
            collectChange(ATMESTATUS_CHANGE, conversations);
        } else {
            mDelegated.onAtMeStatusChanged(conversations);
        }
    }

    @Override
    public void onLocalExtrasChanged(final List<Conversation> conversations) {
        //不关心localExtras变更
    }

    @Override
    public void onNotificationChanged(final List<Conversation> conversations) {
        if (mIsStoped) {
            collectChange(NOTIFICATION_CHANGE, conversations);
        } else {
            mDelegated.onNotificationChanged(conversations);
        }
    }

    @Override
    public void onTopChanged(final List<Conversation> conversations) {
        if (mIsStoped) {
            collectChange(TOP_CHANGE, conversations);
        } else {
            mDelegated.onTopChanged(conversations);
        }
    }

    @Override
    public void onMemberCountChanged(final List<Conversation> conversations) {
        if (mIsStoped) {
            collectChange(MEMBERCOUNT_CHANGE, conversations);
        } else {
            mDelegated.onMemberCountChanged(conversations);
        }
    }


    /**
     * 对listview滚动事件的监听和处理
     */
    class ListStateListener extends ScrollListenerHooker.OnScrollHookListener {
        /**
         * Every scroll event sets the hold. The stop task is reposted at most once per 100 ms and
         * runs 200 ms after its last posting. For example, events at 0, 50 and 120 ms post at 0,
         * skip at 50, repost at 120, and the flush runs at 320 ms if scrolling has stopped.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // 列表开始滚动，暂存变化
            mIsStoped = true;
            // mScrollStopTaskTime starts at 0, so the first scroll event always schedules the
            // task.
            if (System.currentTimeMillis() - mScrollStopTaskTime > 100) {
                mScrollStopTaskTime = System.currentTimeMillis();
                // Removing before posting keeps only one pending stop task.
                mMainThreadHandler.removeCallbacks(mRunnable);
                mMainThreadHandler.postDelayed(mRunnable, 200);
            }
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        private Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                // 列表停止滚动，分发暂存的变化
                if (mDelegated == null) {
                    // After the bound activity is destroyed, the listener is gone, so nothing is
                    // flushed and the hold stays set.
                    return;
                }
                // Scrolling ending releases the hold only if the activity is not stopped;
                // otherwise resume performs the flush.
                mIsStoped = mActivityStopped;
                if (!mIsStoped) {
                    postHoldedActions();
                }
            }
        };
    }

    /**
     * Time of the last stop-task posting, shared by all scroll events of the hooked list.
     */
    private long mScrollStopTaskTime = 0;
}
