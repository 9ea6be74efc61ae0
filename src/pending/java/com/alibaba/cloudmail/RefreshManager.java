/*
 * Tracks refresh state per account and per mailbox, starts refreshes through AccountObserverHub
 * and relays results to registered listeners. refresh and refreshNow mark a mailbox state as
 * loading and notify listeners before asking the hub. clearPending does the same for an account's
 * mailbox list, but only when its state is idle. Results arrive in SyncCallback, which the hub
 * reaches through an ObserverAdapter tied to the Handler given at construction. It updates the
 * matching SyncState, passes formatted error text to listeners and reports completion. All state
 * lives in the single instance and is created lazily per id.
 */
package com.alibaba.cloudmail;

import android.content.Context;
import android.os.Handler;

import com.alibaba.alimei.Clock;
import com.alibaba.alimei.SController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class RefreshManager {
    /**
     * Built on the first getInstance call. new Handler() there binds callbacks to that thread's
     * Looper, so the first call must come from a thread that has one.
     */
    private static RefreshManager instance;

    private final ArrayList<Listener> listeners = new ArrayList();

    /**
     * fetchStates is keyed by account id for mailbox-list fetches; syncStates is keyed by mailbox
     * id for message syncs.
     */
    private final StateMap fetchStates = new StateMap();
    private final StateMap syncStates = new StateMap();

    private final Context appContext;

    private final SController.ResultCallback callback;

    private final Clock timeSource;

    private final AccountObserverHub store;

    /**
     * Most recent formatted error text, overwritten by each callback that reports a message.
     */
    private String lastKey;

    public static interface Listener {
        public abstract void onRefreshStarted(long accountId, long mailboxId);

        public abstract void onRefreshFinished(long accountId, long mailboxId);

        public abstract void onRefreshUpdated(long accountId, long mailboxId,
                String status);
    }

    private RefreshManager(Context context, AccountObserverHub store,
            Clock timeSource, Handler handler) {
        this.timeSource = timeSource;
        this.appContext = context.getApplicationContext();
        this.store = store;
        this.callback = new ObserverAdapter<SyncCallback>(handler,
                new SyncCallback());
        AccountObserverHub.addResultCallback(this.callback);
    }

    public static synchronized RefreshManager getInstance(Context context) {
        if (instance == null) {
            instance = new RefreshManager(context,
                    AccountObserverHub.getInstance(context),
                    Clock.INSTANCE, new Handler());
        }
        return instance;
    }

    /**
     * Null is rejected; adding the same listener twice keeps one entry, so it is notified once.
     */
    public final void addListener(Listener listener) {
        if (listener == null) {
            throw new IllegalArgumentException();
        }
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public final void removeListener(Listener listener) {
        if (listener == null) {
            throw new IllegalArgumentException();
        }
        this.listeners.remove(listener);
    }

    /**
     * Starts a mailbox-list update and returns true only when the account is neither loading nor
     * marked failed. A failure flag keeps the account busy until a later progress update clears
     * it.
     */
    public final boolean clearPending(long accountId) {
        boolean handled = false;
        SyncState state = this.fetchStates.stateFor(accountId);
        if (!state.isBusy()) {
            state.markLoading();
            this.store.updateMailboxList(accountId);
            handled = true;
        }
        return handled;
    }

    /**
     * Stale once 300,000 ms (five minutes) have passed since the last sync: a sync at t=1,000,000
     * is stale from t=1,300,000. An account never synced has time 0, so it is stale.
     */
    public final boolean isStale(long accountId) {
        return this.timeSource.now() >= this.fetchStates.stateFor(accountId)
                .getLastSyncTime() + 300000L;
    }

    public final boolean refresh(long accountId, long mailboxId, boolean forceServerFetch) {
        return startRefresh(accountId, mailboxId, false, forceServerFetch);
    }

    /**
     * Loads more messages; forceServerFetch has no effect on this path.
     */
    public final boolean refreshNow(long accountId, long mailboxId) {
        return startRefresh(accountId, mailboxId, true, true);
    }

    /**
     * Marks the mailbox loading without checking whether it already is, notifies listeners before
     * the hub call, and always returns true.
     */
    private boolean startRefresh(long accountId, long mailboxId, boolean shouldStart, boolean forceServerFetch) {

        SyncState syncState = this.syncStates.stateFor(mailboxId);
        syncState.markLoading();

        if (shouldStart) {
            notifyStarted(accountId, mailboxId);
            this.store.loadMoreMessages(mailboxId);
        } else {
            notifyStarted(accountId, mailboxId);
            this.store.updateMailbox(accountId, mailboxId, forceServerFetch);
        }
        return true;
    }

    /**
     * Also true while a failure flag is set.
     */
    public final boolean isLoading(long mailboxId) {
        return syncStates.stateFor(mailboxId).isBusy();
    }

    private void notifyFinished(long accountId, long mailboxId) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            Listener listener = (Listener) it.next();
            listener.onRefreshFinished(accountId, mailboxId);
        }
    }

    private void notifyStarted(long accountId, long mailboxId) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            Listener listener = (Listener) it.next();
            listener.onRefreshStarted(accountId, mailboxId);
        }
    }

    private static final class StateMap {
        private final HashMap<Long, SyncState> states = new HashMap();

        /**
         * Creates and stores an empty state for an id seen for the first time, so callers never
         * get null.
         */
        public SyncState stateFor(long id) {
            SyncState state = states.get(id);
            if (state == null) {
                state = new SyncState();
                states.put(id, state);
            }
            return state;
        }
    }

    private final class SyncCallback extends SController.ResultCallback {
        /**
         * Limits error reports to one per background round.
         */
        private boolean notifying = false;

        @Override
        public final void onMailboxListProgress(com.android.emailcommon.mail.MailError message, long accountId,
                int progress) {
            // Updates the account's fetch state; listeners get mailbox id -1, and no finished
            // notice is sent on this path.
            RefreshManager.StateMap three = fetchStates;
            SyncState state = three.stateFor(accountId);
            state.update(message, progress, timeSource);
            if (message != null) {
                lastKey = MessageTextFormatter.format(appContext, message);

                Iterator it = listeners.iterator();
                while (it.hasNext()) {
                    Listener listener = (Listener) it.next();
                    listener.onRefreshUpdated(accountId, -1L, lastKey);
                }
            }
        }

        @Override
        public final void onLoadMoreProgress(com.android.emailcommon.mail.MailError message, long accountId,
                long mailboxId, int progress) {
            RefreshManager.StateMap three = syncStates;
            SyncState state = three.stateFor(mailboxId);
            state.update(message, progress, timeSource);
            if (message != null) {
                lastKey = MessageTextFormatter.format(appContext, message);

                Iterator it = listeners.iterator();
                while (it.hasNext()) {
                    Listener listener = (Listener) it.next();
                    listener.onRefreshUpdated(accountId, mailboxId, lastKey);
                }
            }
            // Listeners hear finished on every progress call, not only at 100.
            notifyFinished(accountId, mailboxId);
        }

        @Override
        public final void onMailboxUpdated(com.android.emailcommon.mail.MailError message, long accountId,
                long mailboxId, int progress,
                int count, ArrayList<Long> messageIdList) {
            // Both mailbox callbacks go through notifyLoaded; the counts and the id list are not
            // passed on.
            notifyLoaded(message, accountId, mailboxId, progress, 0);
        }

        @Override
        public final void onMailboxSynced(com.android.emailcommon.mail.MailError message, long accountId,
                long mailboxId, int progress,
                long count) {
            notifyLoaded(message, accountId, mailboxId, progress, 0);
        }

        private void notifyLoaded(com.android.emailcommon.mail.MailError message, long accountId, long mailboxId,
                int progress, int local) {
            RefreshManager.StateMap three = syncStates;
            SyncState state = three.stateFor(mailboxId);
            state.update(message, progress, timeSource);
            if (message != null) {
                lastKey = MessageTextFormatter.format(appContext, message);

                Iterator it = listeners.iterator();
                while (it.hasNext()) {
                    Listener listener = (Listener) it.next();
                    listener.onRefreshUpdated(accountId, mailboxId, lastKey);
                }
            }
            notifyFinished(accountId, mailboxId);
        }

        @Override
        public final void onBackgroundProgress(com.android.emailcommon.mail.MailError message, long accountId,
                long mailboxId, int progress) {
            // 每一轮只通知一次错误
            if ((progress == 0) && (mailboxId == -1L)) {
                this.notifying = false;
            }
            if ((message != null) && (!this.notifying)) {
                this.notifying = true;

                lastKey = MessageTextFormatter.format(appContext, message);

                Iterator it = listeners.iterator();
                while (it.hasNext()) {
                    Listener listener = (Listener) it.next();
                    listener.onRefreshUpdated(accountId, mailboxId, lastKey);
                }
            }
            if (progress == 100) {
                this.notifying = false;
            }
        }

    }

    static final class SyncState {
        private boolean loading;
        private boolean failed;
        private long lastSyncTime;

        /**
         * A failed state counts as busy, which blocks clearPending.
         */
        public final boolean isBusy() {
            return (loading) || (failed);
        }

        public final void markLoading() {
            this.loading = true;
        }

        public final long getLastSyncTime() {
            return this.lastSyncTime;
        }

        /**
         * A null error with progress 0 sets failed and leaves loading as it is. Every other
         * combination clears both flags and stamps the time. So (null, 0) marks failure, while
         * (null, 50) or an error at any progress leaves the state idle.
         */
        public final void update(com.android.emailcommon.mail.MailError params, int progress, Clock timeSource) {
            if ((params == null) && (progress == 0)) {
                this.failed = true;
            } else if ((params == null) && (progress != 100)) {
                this.loading = false;
                this.failed = false;
                this.lastSyncTime = timeSource.now();
            } else {
                this.loading = false;
                this.failed = false;
                this.lastSyncTime = timeSource.now();
            }
        }
    }

}
