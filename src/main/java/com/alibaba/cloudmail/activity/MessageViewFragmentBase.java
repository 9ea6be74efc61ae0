package com.alibaba.cloudmail.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.alimei.model.ShortMessage;
import com.alibaba.cloudmail.AccountObserverHub;
import com.alibaba.cloudmail.MessageListContext;
import com.alibaba.cloudmail.R;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.EmailAsyncTask;

/**
 * Base of the old message view fragments: holds the host's Callback, which closes the screen, and
 * (for the message view) loads the message off the UI thread, shows its subject, sender and text,
 * then its mailbox, and hands each step to the subclass hooks.
 */
public abstract class MessageViewFragmentBase extends Fragment implements View.OnClickListener {

    public interface Callback {
        /** The fragment has nothing (more) to show; the host closes. */
        void onFragmentFinish();
    }

    /** A Callback that does nothing. */
    public static class EmptyCallback implements Callback {
        @Override
        public void onFragmentFinish() {
        }
    }

    protected Callback callback;

    protected Context context;
    protected EmailContent.Message message;
    protected Mailbox mailbox;
    protected Account account;
    /** Where the view was opened from (1: a contact's mails). */
    protected int from;
    protected boolean isForSearch;
    protected boolean isSession;
    /** A view that keeps its touches (no slide starts on it), and the area it leaves free. */
    protected View touchView;
    protected Rect bounds;
    private boolean actionEnabled = true;
    private MessageListContext messageListContext;
    private ScrollView scroller;
    private final EmailAsyncTask.Tracker tracker = new EmailAsyncTask.Tracker();

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wait_oldest_message_view_fragment, container, false);
        scroller = (ScrollView) view.findViewById(R.id.message_content).getParent();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof FragmentInstallable) {
            ((FragmentInstallable) getActivity()).installFragment(this);
        }
        if (getArguments() == null) {
            // a message file view: its file is handed in, there is no stored message to load
            return;
        }
        resetState();
        final Activity activity = getActivity();
        new EmailAsyncTask<Void, Void, EmailContent.Message>(tracker) {
            @Override
            protected EmailContent.Message doInBackground(Void... params) {
                return loadMessage(activity);
            }

            @Override
            protected void onSuccess(EmailContent.Message loaded) {
                if (getActivity() == null) {
                    return;
                }
                if (loaded == null) {
                    if (callback != null) {
                        callback.onFragmentFinish();
                    }
                    return;
                }
                onMessageLoaded(loaded);
                loadMailbox(loaded.mailboxKey);
            }
        }.executeParallel();
    }

    private void loadMailbox(final long mailboxId) {
        new EmailAsyncTask<Void, Void, Mailbox>(tracker) {
            @Override
            protected Mailbox doInBackground(Void... params) {
                return Mailbox.restoreMailbox(context, mailboxId);
            }

            @Override
            protected void onSuccess(Mailbox loaded) {
                if (getActivity() == null || !hasMessage()) {
                    return;
                }
                if (loaded != null) {
                    onMailboxLoaded(mailboxId, loaded);
                }
                configureFooter();
                onMessageOpened();
            }
        }.executeParallel();
    }

    @Override
    public void onDestroyView() {
        if (getActivity() instanceof FragmentInstallable) {
            ((FragmentInstallable) getActivity()).uninstallFragment(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        tracker.cancelAll();
        super.onDestroy();
    }

    /** The server id of the shown message (the subclass knows it from its arguments). */
    public String getServerId() {
        return message == null ? null : message.serverId;
    }

    /** The message to show, read on a worker thread; null closes the view. */
    protected EmailContent.Message loadMessage(Activity activity) {
        return null;
    }

    /** Forgets the last shown message. */
    protected void resetState() {
        message = null;
        mailbox = null;
    }

    public final boolean hasMessage() {
        return message != null;
    }

    public final EmailContent.Message getMessage() {
        return message;
    }

    public final long getAccountId() {
        return message == null ? -1L : message.accountKey;
    }

    public final long getMailboxId() {
        return message == null ? -1L : message.mailboxKey;
    }

    /** Where read and star changes of the shown message go. */
    protected final AccountObserverHub getMessageListener() {
        return AccountObserverHub.getInstance(context);
    }

    /** The shown message as the message lists hold it. */
    protected final ShortMessage getShortMessage() {
        return message == null ? null : new ShortMessage(message);
    }

    /** Shows the message: subject, sender and text; then the subclass's quote, star and actions. */
    protected void onMessageLoaded(EmailContent.Message loaded) {
        this.message = loaded;
        View view = getView();
        if (view != null) {
            ((TextView) view.findViewById(R.id.subject)).setText(loaded.mSubject);
            ((TextView) view.findViewById(R.id.wait_oldest_message_from)).setText(loaded.mFrom);
            ((TextView) view.findViewById(R.id.message_content)).setText(loaded.mSnippet);
        }
        setQuoteText(loaded.mSnippet);
        setFavorite(loaded.mFlagFavorite);
        setReminderVisible(!isForSearch);
        setActionsEnabled(!actionEnabled);
    }

    protected void onMailboxLoaded(long id, Mailbox loaded) {
        this.mailbox = loaded;
    }

    /** Shows the invite answers (2: the message is an invitation still to be answered). */
    protected final void setInviteState(int state) {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.wait_oldest_invite_bar).setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        }
    }

    protected void setQuoteText(String quoteText) {
    }

    protected void setFavorite(boolean favorite) {
    }

    protected void setReminderVisible(boolean visible) {
    }

    protected void setActionsEnabled(boolean restricted) {
    }

    protected void configureFooter() {
    }

    protected void onMessageOpened() {
    }

    /** Deletes the shown message from the provider; the host then closes. */
    protected void deleteMessage() {
        if (message != null) {
            final Context ctx = context;
            final long id = message.mId;
            com.android.emailcommon.utility.Utility.runAsync(new Runnable() {
                @Override
                public void run() {
                    ctx.getContentResolver().delete(ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, id),
                            null, null);
                }
            });
        }
        if (callback != null) {
            callback.onFragmentFinish();
        }
    }

    @Override
    public void onClick(View view) {
    }

    /** How far the text is scrolled. */
    protected final int getContentOffset() {
        return scroller == null ? 0 : scroller.getScrollY();
    }

    /** Whether a slide may start anywhere (not only at the left edge): never in this view. */
    protected boolean isSlideLocked() {
        return false;
    }

    public final void setActionEnabled(boolean enabled) {
        this.actionEnabled = enabled;
    }

    public final void setShowSearchMessage(boolean forSearch) {
        this.isForSearch = forSearch;
    }

    public final void setMessageListContext(MessageListContext listContext) {
        this.messageListContext = listContext;
    }

    public final MessageListContext getMessageListContext() {
        return messageListContext;
    }
}
