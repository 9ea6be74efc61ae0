/*
 * Keeps the position of the message being viewed within a queried message list, so a viewer can
 * step to the next or previous message. Each reload cancels the pending CursorLoadTask and queries
 * in the background. The result goes to setCursor, which closes the old cursor, locates the
 * current, previous and next ids in the new one, and registers a content observer that triggers
 * the next reload. Navigation moves the cursor and recomputes the neighbour ids, and
 * PostedCallback reports every change by posting to the task runner. release must be called when
 * done: it stops observer reloads, pending callbacks and the load, and closes the cursor.
 */
package com.alibaba.cloudmail.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.cloudmail.MessageListContext;
import com.alibaba.cloudmail.activity.MessageFilters.MessageFilter;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.HandlerTaskRunner;
import com.android.emailcommon.utility.Utility;
import com.google.common.annotations.VisibleForTesting;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

/**
 * Class that handles navigating forward & back through a list of messages.
 */
public final class MessageOrderManager {
    private static final String TAG = "MessageOrderManager";

    private final ContentResolver contentResolver;
    /**
     * When non-empty, each entry is used as a complete selection clause and queried on its own.
     * This list takes precedence over selection and over the mailbox query.
     */
    private ArrayList<String> messageIds;
    /**
     * A custom selection, with its selectionArgs, is queried instead of the mailbox selection when
     * messageIds is absent or empty.
     */
    private String selection;
    private String lastSelection;
    private String[] selectionArgs;

    private static final int COLUMN_ID = 0;

    private final Context context;
    private final MessageListContext listContext;

    /**
     * onNoData is sent only while this is true.
     */
    private boolean notifyWhenEmpty = false;

    private final Callback callback;

    private final ContentObserver observer;

    private Cursor cursor;

    private CursorLoadTask loadTask;

    private final HandlerTaskRunner taskRunner;

    private int count;
    /**
     * These are cursor row indexes, and -1 means no neighbour. While offCursor is set,
     * currentPosition is -1 and the neighbour positions come from the search in setCursor instead
     * of currentPosition plus or minus one.
     */
    private int currentPosition;
    private int previousPosition;
    private int nextPosition;

    /**
     * Set to true when the cursor no longer contains the current message.
     */
    private boolean offCursor = false;

    /**
     * These ids survive reloads so setCursor can find the same messages in a new cursor; -1 means
     * not yet known. A neighbour id is only overwritten when that neighbour exists, so at either
     * end of the list it keeps an older value.
     */
    private long previousId = -1;
    private long currentId = -1;
    private long nextId = -1;
    private boolean released = false;

    @VisibleForTesting
    private MessageOrderManager(Context context, MessageListContext listContext,
            Callback callback, HandlerTaskRunner taskRunner) {
        com.google.common.base.f.a(listContext.mailboxId != -1);
        // The application context outlives any single activity, and the manager keeps it for the
        // life of its queries.
        this.context = context.getApplicationContext();
        this.contentResolver = this.context.getContentResolver();
        this.taskRunner = taskRunner;
        this.listContext = listContext;
        // Wrapping the callback makes every notification go through taskRunner instead of running
        // inside setCursor or a move, and lets release drop pending ones with cancelAll.
        this.callback = new PostedCallback(callback);

        // The Handler ties onChange to the thread that runs the constructor. A change is ignored
        // after release or while a load is pending. setCursor clears loadTask, so the first change
        // after a load finishes starts a new one.
        observer = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                if (released) {
                    return;
                }
                // If we are waiting on a load, then ignore notifications.
                if (loadTask == null) {
                    reload();
                }
            }
        };
    }

    public MessageOrderManager(Context context, MessageListContext listContext, Callback callback,
            ArrayList<String> msgIds) {
        this(context, listContext, callback, new HandlerTaskRunner(Utility.getMainThreadHandler()));
        // The ids must be stored before reload, since the background query reads them.
        messageIds = msgIds;
        reload();
    }

    public MessageOrderManager(Context context, MessageListContext listContext, Callback callback,
            String contactSelection, String contactSelectionArgs, String[] selectionArg) {
        this(context, listContext, callback, new HandlerTaskRunner(Utility.getMainThreadHandler()));
        // The selection and its arguments must be set before reload for the same reason.
        selection = contactSelection;
        lastSelection = null;
        selectionArgs = selectionArg;
        reload();

    }

    public MessageOrderManager(Context context, MessageListContext listContext, Callback callback) {
        this(context, listContext, callback, new HandlerTaskRunner(Utility.getMainThreadHandler()));
        reload();
    }

    public MessageListContext getListContext() {
        return listContext;
    }

    private void reload() {
        // Cancelling first means loadTask only ever tracks the newest task, which the observer
        // checks.
        cancelLoad();
        try {
            loadTask = new CursorLoadTask();
            loadTask.executeParallel();
        } catch (RejectedExecutionException exception) {
            // A rejected task is only logged, and no cursor arrives from this attempt.
            Log.e(TAG, "MessageOrderManager synctask error" + exception.getMessage());
        }
    }

    private void cancelLoad() {
        Utility.cancelTask(loadTask);
        loadTask = null;
    }

    private void closeCursor() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    /**
     * Reads the id at the cursor's current row, so the caller must already have moved the cursor
     * there.
     */
    private void updateCurrentId() {
        if (cursor != null) {
            currentId = cursor.getLong(COLUMN_ID);
        }
    }

    public void release() {
        // Set first so any observer change that arrives during teardown returns early.
        released = true;
        taskRunner.cancelAll();
        cancelLoad();
        closeCursor();
    }

    public long getCurrentId() {
        return currentId;
    }

    /**
     * Example on the cursor: currentPosition 3 in a five-row cursor gives next 4 and previous 2,
     * and both ids are read. At position 4, next is 5, which is out of range, so nextId keeps its
     * old value.
     */
    private void updateAdjacentIds() {
        if (!offCursor) {
            nextPosition = currentPosition + 1;
            previousPosition = currentPosition - 1;
        }
        if (nextPosition < cursor.getCount()) {
            cursor.moveToPosition(nextPosition);
            nextId = cursor.getLong(COLUMN_ID);
        }
        if (previousPosition >= 0) {
            cursor.moveToPosition(previousPosition);
            previousId = cursor.getLong(COLUMN_ID);
        }
        // Moves the cursor back after peeking at the neighbours. While offCursor this is -1,
        // before the first row.
        cursor.moveToPosition(currentPosition);
    }

    public boolean hasNext() {
        // Off the cursor, the cursor's own position says nothing about the viewed message, so only
        // the stored neighbour position is range-checked.
        if (offCursor) {
            return nextPosition >= 0 && nextPosition < cursor.getCount();
        }
        return cursor != null && !cursor.isLast();
    }

    public boolean hasPrevious() {
        if (offCursor) {
            return previousPosition >= 0;
        }
        return cursor != null && !cursor.isFirst();
    }

    public boolean moveToNext() {
        // moveToPosition also returns false for an index out of range, so both checks must pass
        // before any state changes.
        if (hasNext() && cursor.moveToPosition(nextPosition)) {
            currentPosition = nextPosition;
            offCursor = false;
            updateCurrentId();
            updateAdjacentIds();
            callback.onDataChanged();
            return true;
        }
        return false;
    }

    public boolean moveToPrevious() {
        if (hasPrevious() && cursor.moveToPosition(previousPosition)) {
            currentPosition = previousPosition;
            offCursor = false;
            updateCurrentId();
            updateAdjacentIds();
            callback.onDataChanged();
            return true;
        }
        return false;
    }

    /**
     * Takes ownership of the given cursor. The previous cursor is closed first, and this one is
     * closed on the next call or on release.
     */
    final void setCursor(Cursor cursor) {
        try {
            closeCursor();
            // Bail out if there is no usable cursor
            if (cursor == null || cursor.isClosed()) {
                // Only the positions are reset here; currentId and the neighbour ids are kept, so
                // a later load can still find them.
                offCursor = false;
                count = 0;
                currentPosition = 0;
                previousPosition = -1;
                nextPosition = -1;
                return;
            }
            this.cursor = cursor;
            count = this.cursor.getCount();
            // Observing the new cursor means any change to the rows it covers schedules a fresh
            // reload.
            this.cursor.registerContentObserver(observer);

            offCursor = false;
            previousPosition = -1;
            currentPosition = 0;
            nextPosition = -1;

            // With no current id yet, as on the first load, no search runs, no callback is sent
            // and the cursor is not moved.
            if (currentId != -1 && this.cursor != null) {
                // Iterate through the cursor to find the current, next and previous ids.
                this.cursor.moveToPosition(-1);
                // Scans up to the current id and counts rows, recording where the old neighbours
                // appear before it. Example: previous 7, current 9, next 11, new ids [5, 7, 11]. 7
                // gives previousPosition 1, 11 gives nextPosition 2, and 9 is never found.
                while (this.cursor.moveToNext()) {
                    final long id = this.cursor.getLong(COLUMN_ID);
                    if (id == currentId) {
                        break;
                    } else if (previousId >= 0 && id == previousId) {
                        previousPosition = currentPosition;
                    } else if (nextId >= 0 && id == nextId) {
                        nextPosition = currentPosition;
                    }
                    currentPosition++;
                }

                // If the current message was not found, default to the first message, but keep
                // navigating from the previous or next message if either is still present.
                if (this.cursor.isAfterLast()) {
                    // The current id was not found.
                    if (previousPosition < 0 && nextPosition < 0) {
                        // Neither neighbour was found, so the current position is defaulted
                        // to the first item in the cursor
                        currentPosition = 0;
                        // This is only reported when notifyWhenEmpty is set; otherwise the viewer
                        // is left on its current message with no callback.
                        if (notifyWhenEmpty) {
                            callback.onNoData();
                        }
                    } else {
                        // At least one of previous and next was found; derive the missing one
                        // from it.
                        offCursor = true;
                        // Example: only the next id is found, at row 2, so previous becomes 1.
                        // Only the previous id found at row 4 gives next 5, which hasNext
                        // range-checks against the cursor count.
                        currentPosition = -1;
                        if (previousPosition < 0) {
                            previousPosition = nextPosition - 1;
                        } else if (nextPosition < 0) {
                            nextPosition = previousPosition + 1;
                        }
                        updateAdjacentIds();
                        callback.onDataChanged();
                    }
                } else {
                    // The current id was found
                    updateAdjacentIds();
                    callback.onDataChanged();
                }
            }
        } finally {
            // Clears the task in every path, including the early return, so observer changes can
            // start reloads again.
            loadTask = null;
        }
    }

    /**
     * Background task to requery for the current message list.
     */
    private final class CursorLoadTask extends EmailAsyncTask {
        public CursorLoadTask() {
            super(null);
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // This local selection hides the field of the same name. It holds the mailbox
            // selection, and only the last branch queries with it.
            String selection = EmailContent.Message.buildMessageListSelection(
                    context, listContext.accountId, listContext.mailboxId);
            Cursor c;
            //筛选出未读或星标邮件
            MessageFilter filter = listContext.getFilter();
            // UNREAD and STAR narrow the mailbox query with an extra clause; other filters leave
            // it unchanged.
            if (MessageFilter.UNREAD == filter) {
                selection += " AND flagRead=0";
            } else if (MessageFilter.STAR == filter) {
                selection += " AND flagFavorite=1";
            }
            if (messageIds != null && messageIds.size() > 0) {
                // Rows are merged in list order, and each part is sorted by timestamp on its own,
                // so the whole list is not globally sorted. Empty entries leave a null slot in the
                // array.
                Cursor[] cursorArrays = new Cursor[messageIds.size()];
                for (int i = 0; i < messageIds.size(); i++) {
                    String id = messageIds.get(i);
                    if (TextUtils.isEmpty(id)) continue;
                    cursorArrays[i] = contentResolver.query(EmailContent.Message.CONTENT_URI,
                            EmailContent.MESSAGE_PROJECTION, id, null, "timeStamp DESC");
                }
                c = new MergeCursor(cursorArrays);
            } else {
                if (MessageOrderManager.this.selection != null) {
                    c = contentResolver.query(EmailContent.Message.CONTENT_URI, null,
                            MessageOrderManager.this.selection, selectionArgs, "timeStamp DESC");
                } else {
                    c = contentResolver.query(
                            EmailContent.Message.CONTENT_URI, EmailContent.MESSAGE_PROJECTION,
                            selection, null, "timeStamp DESC");
                }
            }
            return c;
        }

        @Override
        protected final void onCancelled(Object result) {
            // The cursor is closed here because no later setCursor will take it over.
            Cursor c = (Cursor) result;
            if (c != null) {
                c.close();
            }
            setCursor(null);
        }

        @Override
        protected final void onSuccess(Object result) {
            Cursor c = (Cursor) result;
            // Ownership passes to setCursor, which closes this cursor on the next load or on
            // release.
            setCursor(c);
        }
    }

    /**
     * Interface for changes in the list of messages.
     */
    public interface Callback {
        /**
         * A change in the current or adjacent messages.
         */
        void onDataChanged();

        /**
         * The current message and both of its neighbours are no longer in the message list.
         */
        void onNoData();
    }

    /**
     * Posting through taskRunner means the delegate runs later on the runner's handler, which the
     * public constructors build from the main-thread handler. release's cancelAll drops anything
     * still queued.
     */
    private final class PostedCallback implements Callback {
        private final Callback delegate;

        /**
         * Built once and reused for every post, so no new Runnable is allocated per notification.
         */
        private final Runnable dataChangedTask = new Runnable() {
            @Override
            public void run() {
                delegate.onDataChanged();
            }
        };

        private final Runnable noDataTask = new Runnable() {
            @Override
            public void run() {
                delegate.onNoData();
            }
        };

        private PostedCallback(Callback delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onDataChanged() {
            taskRunner.post(dataChangedTask);
        }

        @Override
        public void onNoData() {
            taskRunner.post(noDataTask);
        }
    }
}
