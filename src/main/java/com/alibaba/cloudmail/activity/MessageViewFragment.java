/*
 * Shows one mail message and connects its header buttons, invite buttons and a bottom action
 * footer to message operations. The message is found by server id (falling back to a ShortMessage
 * passed in the arguments) or by local message id. Read and favorite changes are applied to the
 * in-memory message, reported to the message listener by conversation id, and written to
 * ModelManager's mail item model by server id. The inner ActionFooter owns the footer buttons and
 * a full-screen PopupWindow whose list depends on a mode; it records that mode in selectedOption
 * so onItemClick can map a clicked position back to an action. Search results (isForSearch) take
 * separate paths: async tasks keyed by server id, and compose actions built from the ShortMessage
 * and quote text.
 */
package com.alibaba.cloudmail.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.almpush.syncapi.util.ExceptionReporter;
import com.alibaba.alimei.AlimeiPreferences;
import com.alibaba.alimei.model.ModelManager;
import com.alibaba.alimei.model.ShortMessage;
import com.alibaba.cloudmail.AccountObserverHub;
import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.contacts.ContactAccounts;
import com.alibaba.cloudmail.messagelist.MessageController;
import com.alibaba.cloudmail.util.DialogUtils;
import com.alibaba.alimei.folder.MailboxMoveToActivity;
import com.aliyun.calendar.CalendarMailBridge;
import com.android.emailcommon.mail.PackedString;
import com.android.emailcommon.mail.EmailAddress;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MessageViewFragment extends MessageViewFragmentBase implements DeleteMessageConfirmationDialog.Callback, MoveMessageToDialog.Callback, SlideView.Callback {
    private ImageView favoriteView;
    /**
     * Read from the "reply_all" preference (default false) in onResume; when a more button exists,
     * updateFooterVisibility toggles only the reply-all view if this is true, and only the reply
     * view if it is false.
     */
    boolean replyAll;
    /**
     * Holds the last value passed to updateFooterVisibility; onResume uses it to work out the
     * reply view visibilities.
     */
    boolean footerVisible;
    private View replyAllView;
    private View replyView;
    private View forwardView;
    private View moreView;
    private View acceptView;
    private View maybeView;
    private View declineView;
    /**
     * Local message id from the arguments; loadMessage uses it only when there is no server id,
     * and it reads as 0 for server-id instances.
     */
    private long messageId;
    private String serverId;
    /**
     * Optional summary passed by newInstance; loadMessage builds a message from it when the
     * provider has none, and search reply and forward compose from it.
     */
    private ShortMessage shortMessage;
    /**
     * Set by the base class through setQuoteText; it is only passed to the search-result reply and
     * forward actions.
     */
    private String quoteText;
    /**
     * Loaded once in onCreate; toggleFavorite and refreshFavoriteIcon swap between this starred
     * image and favoriteDrawable.
     */
    private Drawable favoritedDrawable;
    private Drawable favoriteDrawable;
    private boolean canEdit;
    /**
     * Last meeting response sent for this message, with 0 meaning none; respondToInvite skips
     * resending a repeated response, and resetState clears it for the next message.
     */
    private int lastAction = 0;
    private ActionFooter actionFooter = new ActionFooter();
    /**
     * Never null: the field starts as the no-op callback and setCallback replaces a null argument
     * with it.
     */
    private Callback callback = EmptyCallback.EMPTY_CALLBACK;

    /**
     * Rejects a null server id with IllegalArgumentException; the bundle holds only "serverId", so
     * loadArguments later reads messageId as 0 and shortMessage as null.
     */
    public static MessageViewFragment newInstanceForServerId(String serverId) {
        if (serverId == null) {
            throw new IllegalArgumentException();
        }
        MessageViewFragment fragment = new MessageViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("serverId", serverId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Like newInstanceForServerId, but it also stores the ShortMessage so loadMessage can fall
     * back to it when the provider has no row for the server id.
     */
    public static MessageViewFragment newInstance(String serverId, ShortMessage shortMessage) {
        if (serverId == null) {
            throw new IllegalArgumentException();
        }
        MessageViewFragment fragment = new MessageViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("serverId", serverId);
        bundle.putParcelable("shortMessage", shortMessage);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stores no server id, so getServerId returns null and loadMessage restores the message by
     * this local id instead.
     */
    public static MessageViewFragment newInstanceForMessageId(long messageId) {
        MessageViewFragment fragment = new MessageViewFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("messageId", messageId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reads the arguments lazily. Once a server id has been read, the guard stops later reads; for
     * message-id instances the server id stays null, so the bundle is read again on each call.
     */
    private void loadArguments() {
        if (serverId == null) {
            serverId = getArguments().getString("serverId");
            messageId = getArguments().getLong("messageId");
            shortMessage = (ShortMessage) getArguments().getParcelable("shortMessage");
        }
    }

    @Override
    public final String getServerId() {
        // Ensures the arguments are read before returning, so callers may use this before
        // loadMessage has run.
        loadArguments();
        return this.serverId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onOptionsItemSelected to receive the delete menu item.
        setHasOptionsMenu(true);
        Resources resources = getActivity().getResources();
        this.favoritedDrawable = resources.getDrawable(R.drawable.alm_new_footer_action_bar_favorited_selector);
        this.favoriteDrawable = resources.getDrawable(R.drawable.alm_new_footer_action_bar_favorite_selector);
    }

    @Override
    public void onResume() {
        int replyAllVisibility = View.VISIBLE;
        super.onResume();
        if (moreView != null) {
            replyAll = AlimeiPreferences.getPreferences(this.context).getBoolean("reply_all", false);
            int replyVisibility;
            if (footerVisible) {
                replyVisibility = replyAll ? View.GONE : View.VISIBLE;
                if (!replyAll) {
                    replyAllVisibility = View.GONE;
                }
            } else {
                replyAllVisibility = View.GONE;
                replyVisibility = View.GONE;
            }
            this.replyView.setVisibility(replyVisibility);
            this.replyAllView.setVisibility(replyAllVisibility);
            this.replyView.setVisibility(View.GONE);
            this.replyAllView.setVisibility(View.GONE);
        }
        // Registers the footer with the host activity only if the activity implements
        // IActionFooter; onPause removes the same object, so each resume is paired with one
        // removal.
        if ((getActivity() instanceof IActionFooter)) {
            ((IActionFooter) getActivity()).addActionFooterCallback(actionFooter);
        }
    }

    @Override
    public void onPause() {
        // Unregisters before the base pause, mirroring the registration in onResume.
        if ((getActivity() instanceof IActionFooter)) {
            ((IActionFooter) getActivity()).removeActionFooterCallback(actionFooter);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Forward and more buttons are looked up with findOptional and may be null, so every later
        // use checks them; the other views are required by this layout.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        this.favoriteView = ((ImageView) ViewFinder.find(view, R.id.favorite));
        this.replyView = ViewFinder.find(view, R.id.reply);
        this.replyAllView = ViewFinder.find(view, R.id.reply_all);
        this.forwardView = ViewFinder.findOptional(view, R.id.forward);
        View slideView = view.findViewById(R.id.fl_message_view);
        // Slide and dismiss events reach canSlide, onSlideStart and onViewDissmissed only when the
        // message container is a SlideView.
        if (slideView != null && slideView instanceof SlideView) ((SlideView) slideView).setCallback(this);

        this.favoriteView.setVisibility(View.GONE);

        this.replyView.setVisibility(View.GONE);
        this.replyAllView.setVisibility(View.GONE);
        if (this.forwardView != null) this.forwardView.setVisibility(View.GONE);
        this.acceptView = ViewFinder.find(view, R.id.accept);
        this.maybeView = ViewFinder.find(view, R.id.maybe);
        this.declineView = ViewFinder.find(view, R.id.decline);
        this.moreView = ViewFinder.findOptional(view, R.id.more);
        this.favoriteView.setOnClickListener(this);
        this.replyView.setOnClickListener(this);
        this.replyAllView.setOnClickListener(this);
        if (this.moreView != null) this.moreView.setOnClickListener(this);
        if (this.forwardView != null) this.forwardView.setOnClickListener(this);
        this.acceptView.setOnClickListener(this);
        this.maybeView.setOnClickListener(this);
        this.declineView.setOnClickListener(this);
        ViewFinder.find(view, R.id.invite_link).setOnClickListener(this);
        // Header reply, reply-all, forward and more buttons start hidden, and the footer bar stays
        // hidden until configureFooter shows it for a loaded message.
        updateFooterVisibility(false);
        this.actionFooter.bindFooter(ViewFinder.find(view, R.id.message_view_action_footer));
        this.actionFooter.setFooterVisible(false);
        // Reads the "from" argument with a default of 0; none of the factory methods set it, so
        // their instances get 0.
        from = this.getArguments().getInt("from", 0);
        return view;
    }

    /**
     * Without a more button, both reply views follow the given visibility. With one, only the view
     * chosen by replyAll is toggled: for example, with replyAll true and visible false, reply-all
     * becomes GONE and the reply view keeps its current state.
     */
    private void updateFooterVisibility(boolean visible) {
        this.footerVisible = visible;
        int i;
        if (visible) {
            i = View.VISIBLE;
        } else {
            i = View.GONE;
        }
        if ((this.moreView == null) || (this.replyAll)) {
            ViewFinder.setVisibility(this.replyAllView, i);
        }
        if ((this.moreView == null) || (!this.replyAll)) {
            ViewFinder.setVisibility(this.replyView, i);
        }
        if (this.forwardView != null) {
            this.forwardView.setVisibility(i);
        }
        if (this.moreView != null) {
            this.moreView.setVisibility(i);
        }
    }

    public final void setCallback(Callback callback) {
        // The same callback object is handed to the base class, so both layers notify one
        // listener.
        this.callback = (callback == null ? EmptyCallback.EMPTY_CALLBACK : callback);
        super.setCallback(this.callback);
    }

    @Override
    protected final void resetState() {
        super.resetState();
        // Lets a newly shown message send any invite response, including the one sent for the
        // previous message.
        this.lastAction = 0;
    }

    @Override
    protected final EmailContent.Message loadMessage(Activity activity) {
        String serverId = getServerId();
        EmailContent.Message message = null;
        if (serverId != null) {
            message = EmailContent.Message.restoreMessageByServerId(activity, serverId);
            if (message == null && shortMessage != null)
                message = ShortMessage.generateMessageFromShortMessage(shortMessage);
        } else {
            loadArguments();
            message = EmailContent.Message.restoreMessage(activity, this.messageId);
        }
        return message;
    }

    @Override
    protected final void setQuoteText(String quoteText) {
        this.quoteText = quoteText;
    }

    @Override
    protected final void setFavorite(boolean favorite) {
        // Changes only the in-memory flag and the footer star; nothing is written to storage here.
        this.message.mFlagFavorite = favorite;
        this.actionFooter.refreshFavoriteIcon();
    }

    @Override
    protected final void setReminderVisible(boolean visible) {
        this.actionFooter.setReminderVisibleInFooter(visible);
    }

    @Override
    protected final void setActionsEnabled(boolean restricted) {
        this.actionFooter.setActionsEnabled(restricted);
    }

    @Override
    protected final void onMailboxLoaded(long id, Mailbox mailbox) {
        super.onMailboxLoaded(id, mailbox);
        Account account = Account.restoreAccountWithId(this.context, getAccountId());
        boolean editable = false;
        if (account.supportsSync(this.context)) {
            editable = mailbox.isSyncable();
        }
        if (this.canEdit != editable) {
            this.canEdit = editable;
        }
        updateFooterVisibility(Mailbox.isSelectableType(mailbox.type));
        updateFooterVisibility(false);
    }

    /**
     * The description names the action a tap will perform: "remove star" while the message is
     * starred, and "set star" otherwise.
     */
    private void updateFavoriteDescription(boolean favorite) {
        if (favorite) {
            this.favoriteView.setContentDescription(this.context.getResources().getString(R.string.remove_star_action));
        } else {
            this.favoriteView.setContentDescription(this.context.getResources().getString(R.string.set_star_action));
        }
    }

    /**
     * Does nothing without a message. It updates the header star and its accessibility text first,
     * then the in-memory flag, then the mail item model by server id, and finally the listener by
     * conversation id.
     */
    private void toggleFavorite() {
        if (hasMessage()) {
            EmailContent.Message message = getMessage();
            boolean favorite;
            if (!message.mFlagFavorite) {
                favorite = true;
            } else {
                favorite = false;
            }

            this.favoriteView.setImageDrawable(favorite ? this.favoritedDrawable : this.favoriteDrawable);
            updateFavoriteDescription(favorite);
            this.favoriteView.sendAccessibilityEvent(8);
            message.mFlagFavorite = favorite;
            ModelManager.getInstance(this.context).getMailItemModel().modifyMailItemFavoriteByServerId(message.serverId, favorite);
            getMessageListener().setMessageFavorite(message.mConversationId, favorite);
        }
    }

    /**
     * Writes only when the flag actually changes, so calling this again, as onMessageOpened does
     * on each open, sends no duplicate updates.
     */
    public final void markRead(boolean read) {
        if (hasMessage()) {
            EmailContent.Message message = getMessage();
            if (message.mFlagRead != read) {
                message.mFlagRead = read;
                getMessageListener().setMessageRead(message.mConversationId, read);
                ModelManager.getInstance(this.context).getMailItemModel().modifyMailItemReadByServerId(message.serverId, read);
            }
        }
    }

    /**
     * The response code comes from onClick: 1 accept, 2 maybe, 3 decline. It is sent only when it
     * differs from lastAction, but the toast and callback run on every tap; for example, accepting
     * twice sends one response and shows two toasts.
     */
    private void respondToInvite(int response, int toastResId) {
        if (hasMessage()) {
            EmailContent.Message message = getMessage();
            if (this.lastAction != response) {
                getMessageListener();
                AccountObserverHub.sendMeetingResponse(message.mConversationId, response);
                this.lastAction = response;
            }
            Utility.showToast(getActivity(), toastResId);
            this.callback.onActionSelected(response);
        }
    }

    @Override
    public void onClick(View view) {
        // Every button is ignored until a message is loaded; ids not listed below go to the base
        // class handler.
        if (hasMessage()) {
            switch (view.getId()) {
                default:
                    super.onClick(view);
                    return;
                case R.id.favorite:
                    toggleFavorite();
                    return;
                case R.id.invite_link:
                    if (hasMessage()) {
                        EmailContent.Message message = getMessage();
                        // Reads DTSTART from the packed meeting info and passes it to
                        // onMeetingStart as milliseconds; if DTSTART is missing, this only logs.
                        String dtStart = new PackedString(message.mMeetingInfo).get("DTSTART");
                        if (dtStart != null) {
                            long startTime = Utility.parseDateTimeToMillis(dtStart);
                            this.callback.onMeetingStart(startTime);
                            return;
                        }
                        android.util.Log.d("MessageViewFragment", "meetingInfo without DTSTART " + message.mMeetingInfo);
                    }
                    return;
                case R.id.reply: {
                    Callback callback = this.callback;
                    return;
                }
                case R.id.reply_all: {
                    Callback callback = this.callback;
                    return;
                }
                case R.id.forward: {
                    Callback callback = this.callback;
                    return;
                }
                case R.id.accept:
                    respondToInvite(1, R.string.message_view_invite_toast_yes);
                    return;
                case R.id.maybe:
                    respondToInvite(2, R.string.message_view_invite_toast_maybe);
                    return;
                case R.id.decline:
                    respondToInvite(3, R.string.message_view_invite_toast_no);
                    return;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            // With delete confirmation on, the dialog calls onDeleteConfirmed later and this
            // returns false. Otherwise the message is deleted at once and true is returned.
            case R.id.delete:
                if (AlimeiPreferences.isConfirmDelete(this.context)) {
                    DeleteMessageConfirmationDialog.newInstance(1, this).show(getFragmentManager(), "dialog");
                    consumed = false;
                } else {
                    deleteMessage();
                }
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    @Override
    public final void onMessagesMoved(long mailboxId, String[] serverIds) {
        this.callback.onMessageRemoved();
        MailboxMoveHelper.moveMessages(this.context, mailboxId, serverIds);
        List<String> ids = Arrays.asList(serverIds);
        ModelManager.getInstance(this.context).getMailItemModel().moveShortMessagesToMailbox(ids, mailboxId);
    }

    @Override
    protected final void deleteMessage() {
        if (this.isForSearch) {
            new DeleteMessageTask(getServerId()).execute(new Void[0]);
        } else {
            if (this.mailbox == null) this.callback.onMessageRemoved();
            else super.deleteMessage();
            new Thread() {
                @Override
                public final void run() {
                    CalendarMailBridge.deleteMessageEvents(MessageViewFragment.this.getActivity(), MessageViewFragment.this.getServerId(), MessageViewFragment.this.isSession);
                }
            }.start();
            Context ctx = this.context;
            String serverId = getServerId();
            AccountObserverHub.getInstance(ctx).deleteMessage(serverId);
            // The plural resource is asked for a quantity of 1, matching the single message
            // deleted here.
            Utility.showTextToast(ctx,
                    ctx.getResources().getQuantityString(R.plurals.message_deleted_toast, 1));
            ModelManager.getInstance(this.context).getMailItemModel().removeMailItemBySeverId(getServerId());
        }
        getActivity().finish();
    }

    @Override
    protected final void configureFooter() {
        Account account = this.account = Account.restoreAccountWithId(getActivity(), getAccountId());
        long mailboxKey = getMessage().mailboxKey;
        Mailbox mailbox = Mailbox.restoreMailbox(getActivity(), mailboxKey);
        if ((account.getHostAuthRecv(getActivity()).protocol.equals("pop3"))
                || (mailbox.type == 5) || (mailbox.type == 3)
                || (mailbox.type == 4)) {
            this.actionFooter.setReminderEnabled(false);
        }
        this.actionFooter.setFooterVisible(true);
        this.actionFooter.refreshFavoriteIcon();
    }

    @Override
    protected final void onMessageOpened() {
        markRead(true);
        updateFavoriteDescription(getMessage().mFlagFavorite);
    }

    @Override
    protected final void onMessageLoaded(EmailContent.Message message) {
        super.onMessageLoaded(message);
        // When bit 0x4 is set in the message flags, the invite state is set to 2.
        if ((message.mFlags & 0x4) != 0)
            setInviteState(2);
    }

    @Override
    public final void onDeleteConfirmed() {
        deleteMessage();
    }

    @Override
    public final void onSlideStart() {
        if (getActivity() instanceof MessageViewActivity) getActivity();
    }

    @Override
    public void onViewDissmissed(View view) {
        if (view instanceof SlideView) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public final boolean canSlide(float x, float y) {
        boolean result = false;
        if (((!ViewFinder.contains(this.touchView, x, y))
                || (!ViewFinder.isEmpty(this.bounds)))
                && (getContentOffset() <= 0)) {
            boolean isSlideLocked = isSlideLocked();
            if ((isSlideLocked) ||
                    (!isSlideLocked) && (getContentOffset() <= 0) && ((int) x <=
                            ViewFinder.dpToPx(getActivity(), 15.0F))) {
                result = true;
            }
        }
        return result;
    }

    /** Stars or unstars a search result by its server id: in the provider and in the message model. */
    private final class SetFavoriteTask extends android.os.AsyncTask<Void, Void, Void> {
        private final String serverId;
        private final boolean favorite;
        /**
         * Takes the fragment context when the task is created, so doInBackground does not go back
         * through the fragment.
         */
        private final Context appContext = MessageViewFragment.this.context;

        SetFavoriteTask(String serverId, boolean favorite) {
            this.serverId = serverId;
            this.favorite = favorite;
        }

        @Override
        protected Void doInBackground(Void... params) {
            android.content.ContentValues values = new android.content.ContentValues();
            values.put("flagFavorite", favorite ? 1 : 0);
            appContext.getContentResolver().update(EmailContent.Message.CONTENT_URI, values, "serverId=?",
                    new String[] {serverId});
            ModelManager.getInstance(appContext).getMailItemModel().modifyMailItemFavoriteByServerId(serverId, favorite);
            return null;
        }
    }

    /** Deletes a search result by its server id: in the provider and in the message model. */
    private final class DeleteMessageTask extends android.os.AsyncTask<Void, Void, Void> {
        private final String serverId;
        private final Context appContext = MessageViewFragment.this.context;

        DeleteMessageTask(String serverId) {
            this.serverId = serverId;
        }

        @Override
        protected Void doInBackground(Void... params) {
            appContext.getContentResolver().delete(EmailContent.Message.CONTENT_URI, "serverId=?",
                    new String[] {serverId});
            ModelManager.getInstance(appContext).getMailItemModel().removeMailItemBySeverId(serverId);
            return null;
        }
    }

    /**
     * Extra events for the host: onActionSelected receives the invite response code (1, 2 or 3),
     * onMessageRemoved fires on a move or on a delete when no mailbox is known, and onMeetingStart
     * receives the meeting start in milliseconds.
     */
    public static abstract interface Callback extends MessageViewFragmentBase.Callback {
        public abstract void onActionSelected(int action);

        public abstract void onMessageRemoved();

        public abstract void onMeetingStart(long startTime);
    }

    /**
     * A shared no-op implementation, used whenever no real callback is set.
     */
    public static final class EmptyCallback extends MessageViewFragmentBase.EmptyCallback implements MessageViewFragment.Callback {
        public static final MessageViewFragment.Callback EMPTY_CALLBACK = new EmptyCallback();

        @Override
        public final void onMeetingStart(long startTime) {
        }

        @Override
        public final void onActionSelected(int action) {
        }

        @Override
        public final void onMessageRemoved() {
        }
    }

    /**
     * Controls the bottom bar (reply, favorite, move, reminder, delete) and a full-screen popup
     * with matching buttons and a list of options. bindFooter must run before any other method
     * here, because they all use the views it looks up.
     */
    final class ActionFooter implements View.OnClickListener, AdapterView.OnItemClickListener, UIControllerBase.ActionFooterCallback
    {
        private ImageView replyButton;
        private ImageView favoriteButton;
        private ImageView moveToButton;
        private ImageView reminderButton;
        private ImageView deleteButton;
        private ImageView popupFavoriteButton;
        private ImageView popupMoveToButton;
        private ImageView popupReminderButton;
        private ImageView popupReplyButton;
        private ImageView popupDeleteButton;
        private ListView popupList;
        /**
         * Mode of the popup list being shown: 0 for replyOptions, 1 for moveOptions, 3 for
         * moreOptions. onItemClick reads it to decide what a position means.
         */
        private int selectedOption = 0;
        /**
         * Item order sets the positions handled in onItemClick: move, reminder, read/unread,
         * delete, cancel. Entry 2 is rewritten after each read toggle.
         */
        private String[] moveOptions;
        /**
         * Shown when the only recipient is a known contact: reply, forward, cancel.
         */
        private String[] moreOptions;
        /**
         * Shown for the general reply popup: reply, reply all, forward, cancel.
         */
        private String[] replyOptions;
        PopupWindow popupWindow;
        private View footerView;
        private View blankView;
        private LinearLayout popupContainer;

        private ActionFooter() {
        }

        /**
         * Called once from onCreateView. The option labels are built here from the fragment
         * context, and the popup buttons start disabled until showOptions enables the one that
         * fits the mode.
         */
        protected final void bindFooter(View footer) {
            this.footerView = footer;

            this.moveToButton = ((ImageView) ViewFinder.find(footer, R.id.iv_move_to));
            this.favoriteButton = ((ImageView) ViewFinder.find(footer, R.id.iv_footer_favorite));
            this.reminderButton = ((ImageView) ViewFinder.find(footer, R.id.iv_footer_reminder));
            this.replyButton = ((ImageView) ViewFinder.find(footer, R.id.iv_footer_reply));
            this.deleteButton = ((ImageView) ViewFinder.find(footer, R.id.iv_footer_delete));
            this.moveToButton.setOnClickListener(this);
            this.favoriteButton.setOnClickListener(this);
            this.reminderButton.setOnClickListener(this);
            this.replyButton.setOnClickListener(this);
            this.deleteButton.setOnClickListener(this);
            this.replyOptions = new String[]{MessageViewFragment.this.context.getString(R.string.reply_action),
                    MessageViewFragment.this.context.getString(R.string.reply_all_action),
                    MessageViewFragment.this.context.getString(R.string.forward_action),
                    MessageViewFragment.this.context.getString(R.string.cancel_action)};
            this.moreOptions = new String[]{MessageViewFragment.this.context.getString(R.string.reply_action),
                    MessageViewFragment.this.context.getString(R.string.forward_action),
                    MessageViewFragment.this.context.getString(R.string.cancel_action)};
            this.moveOptions = new String[]{MessageViewFragment.this.context.getString(R.string.move_action),
                    MessageViewFragment.this.context.getString(R.string.reminder_action),
                    MessageViewFragment.this.context.getString(R.string.unread_action),
                    MessageViewFragment.this.context.getString(R.string.delete_action),
                    MessageViewFragment.this.context.getString(R.string.cancel_action)};
            View popupView = LayoutInflater.from(MessageViewFragment.this.context).inflate(R.layout.new_footer_action_bar_popwin_layout, null);
            // Back dismisses the popup. Returning false lets the key keep travelling to other
            // handlers.
            popupView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public final boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Returning false lets the key event keep propagating after the dismiss.
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                        MessageViewFragment.ActionFooter.this.popupWindow.dismiss();
                    }
                    return false;
                }
            });
            this.popupMoveToButton = ((ImageView) ViewFinder.find(popupView, R.id.iv_move_to));
            this.popupMoveToButton.setEnabled(false);
            this.popupFavoriteButton = ((ImageView) ViewFinder.find(popupView, R.id.iv_footer_favorite));
            this.popupFavoriteButton.setEnabled(false);
            this.popupReminderButton = ((ImageView) ViewFinder.find(popupView, R.id.iv_footer_reminder));
            this.popupReminderButton.setEnabled(false);
            this.popupReminderButton.setOnClickListener(this);
            this.popupReplyButton = ((ImageView) ViewFinder.find(popupView, R.id.iv_footer_reply));
            this.popupReplyButton.setOnClickListener(this);
            this.popupReplyButton.setEnabled(false);
            this.popupDeleteButton = ((ImageView) ViewFinder.find(popupView, R.id.iv_footer_delete));
            this.popupDeleteButton.setOnClickListener(this);
            this.popupDeleteButton.setEnabled(false);
            this.popupContainer = ((LinearLayout) popupView.findViewById(R.id.ll_popwin));
            this.popupContainer.setOnClickListener(this);
            this.blankView = popupView.findViewById(R.id.blank_view);
            this.blankView.setOnClickListener(this);
            this.popupList = ((ListView) popupView.findViewById(R.id.lv_footer_list_view));
            this.popupList.setOnItemClickListener(this);
            this.popupList.setDivider(MessageViewFragment.this.context.getResources().getDrawable(R.drawable.new_footer_action_bar_list_item_line));
            // Width and height of -1 make the popup fill the window, and being focusable lets it
            // receive the back key handled above.
            this.popupWindow = new PopupWindow(popupView);
            this.popupWindow.setWidth(-1);
            this.popupWindow.setHeight(-1);
            this.popupWindow.setFocusable(true);
            this.popupWindow.update();
        }

        /**
         * Any popup already showing is closed first so only one list is visible. The popup star
         * copies the message's favorite flag. A mode other than 0, 1 or 3 leaves the popup closed.
         */
        private void showOptions(int mode) {
            if ((this.popupWindow != null) && (this.popupWindow.isShowing())) {
                this.popupWindow.dismiss();
            }
            if (MessageViewFragment.this.getMessage().mFlagFavorite) {
                this.popupFavoriteButton.setImageResource(R.drawable.alm_star_selected_pressed);
            } else {
                this.popupFavoriteButton.setImageResource(R.drawable.alm_token_star_pressed);
            }
            if (mode == 0) {
                PopupAdapter adapter = new PopupAdapter(MessageViewFragment.this.getActivity(), this.replyOptions);
                this.popupReplyButton.setEnabled(true);
                this.popupDeleteButton.setEnabled(false);
                this.popupReminderButton.setEnabled(false);
                showPopupList(0, adapter);
            } else if (mode == 1) {
                PopupAdapter adapter = new PopupAdapter(MessageViewFragment.this.getActivity(), this.moveOptions);
                this.popupDeleteButton.setEnabled(true);
                this.popupReplyButton.setEnabled(false);
                this.popupReminderButton.setEnabled(false);
                showPopupList(1, adapter);
            } else if (mode == 3) {
                PopupAdapter adapter = new PopupAdapter(MessageViewFragment.this.getActivity(), this.moreOptions);
                this.popupDeleteButton.setEnabled(true);
                this.popupReplyButton.setEnabled(false);
                this.popupReminderButton.setEnabled(false);
                showPopupList(3, adapter);
            }
        }

        private void showPopupList(int option, BaseAdapter adapter) {
            LinearLayout.LayoutParams layoutParams;
            // Lists with more than four items are capped at four 50dp rows: moveOptions has five
            // items, so at density 2 its height is 2*50*4 = 400px, while the four replyOptions
            // wrap their content.
            if (adapter.getCount() > 4) {
                DisplayMetrics metrics = new DisplayMetrics();
                MessageViewFragment.this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                layoutParams = new LinearLayout.LayoutParams(-1, (int) (metrics.density * 50.0F * 4.0F));
            } else {
                layoutParams = new LinearLayout.LayoutParams(-1, -2);
            }
            this.popupList.setLayoutParams(layoutParams);
            this.popupList.setAdapter(adapter);
            // Recorded before showing, so a click on this list is read against the correct mode.
            this.selectedOption = option;
            int[] location = new int[2];
            this.footerView.getLocationOnScreen(location);
            // Placed in screen coordinates from the footer's location, shifted up by the popup's
            // height.
            this.popupWindow.showAtLocation(this.footerView, Gravity.NO_GRAVITY, location[0], location[1] - popupWindow.getHeight());
        }

        private void refreshFavoriteIcon() {
            // Skipped until a message is loaded; it also keeps the header star's accessibility
            // text in step with the footer icon.
            if (MessageViewFragment.this.hasMessage()) {
                EmailContent.Message message = MessageViewFragment.this.getMessage();
                this.favoriteButton.setImageDrawable(message.mFlagFavorite ? MessageViewFragment.this.favoritedDrawable : MessageViewFragment.this.favoriteDrawable);
                MessageViewFragment.this.updateFavoriteDescription(message.mFlagFavorite);
            }
        }

        public final void setFooterVisible(boolean visible) {
            this.footerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public final void setReminderVisibleInFooter(boolean visible) {
            this.reminderButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public final void setActionsEnabled(boolean restricted) {
            // In restricted mode, delete is the only footer button left enabled, and every popup
            // button is disabled.
            if (restricted) {
                this.moveToButton.setEnabled(false);
                this.favoriteButton.setEnabled(false);
                this.reminderButton.setEnabled(false);
                this.replyButton.setEnabled(false);
                this.deleteButton.setEnabled(true);
                this.popupMoveToButton.setEnabled(false);
                this.popupReminderButton.setEnabled(false);
                this.popupFavoriteButton.setEnabled(false);
                this.popupReplyButton.setEnabled(false);
                this.popupDeleteButton.setEnabled(false);
            }
        }

        public final void setReminderEnabled(boolean enabled) {
            this.reminderButton.setEnabled(false);
        }

        @Override
        public final void onClick(View view) {
            // Any exception thrown by a footer action is passed to ExceptionReporter instead of
            // propagating out of the click handler.
            try {
                switch (view.getId()) {
                    case R.id.iv_footer_reply:
                        // A reply tap while the popup is open only closes it.
                        if (this.popupWindow.isShowing()) {
                            this.popupWindow.dismiss();
                            break;
                        }
                        FragmentActivity activity = MessageViewFragment.this.getActivity();
                        EmailAddress[] toAddresses = EmailAddress.parse(MessageViewFragment.this.message.mTo);
                        EmailAddress[] ccAddresses = EmailAddress.parse(MessageViewFragment.this.message.mCc);
                        EmailAddress[] bccAddresses = EmailAddress.parse(MessageViewFragment.this.message.mBcc);
                        // To, Cc and Bcc recipients are pooled. If there is exactly one, it has an
                        // address, and that address is a contact, the shorter mode 3 list is
                        // shown; two recipients, or one non-contact, give mode 0.
                        boolean singleContact = false;
                        List<EmailAddress> addresses = new ArrayList<EmailAddress>();
                        if (toAddresses != null) {
                            for (EmailAddress emailAddress : toAddresses)
                                addresses.add(emailAddress);
                        }
                        if (ccAddresses != null) {
                            for (EmailAddress emailAddress: ccAddresses)
                                addresses.add(emailAddress);
                        }
                        if (bccAddresses != null) {
                            for (EmailAddress emailAddress: bccAddresses)
                                addresses.add(emailAddress);
                        }
                        if ((activity != null) && (addresses.size() == 1) && (addresses.get(0).getAddress() != null) && (ContactAccounts.isContact(activity, addresses.get(0).getAddress()))) {
                            singleContact = true;
                        }
                        if (singleContact) {
                            showOptions(3);
                        } else {
                            showOptions(0);
                        }
                        break;
                    case R.id.iv_footer_favorite:
                        // Search results update the provider and model through SetFavoriteTask;
                        // other messages go through toggleFavorite. Both then refresh the footer
                        // star.
                        if (MessageViewFragment.this.isForSearch) {
                            // Search results are updated through SetFavoriteTask by server id. The
                            // local flag and star are updated here.
                            boolean favorite = !MessageViewFragment.this.message.mFlagFavorite;
                            MessageViewFragment.this.message.mFlagFavorite = favorite;
                            new SetFavoriteTask(MessageViewFragment.this.message.serverId, favorite).execute(new Void[0]);
                            refreshFavoriteIcon();
                        } else {
                            toggleFavorite();
                            refreshFavoriteIcon();
                        }
                        break;
                    case R.id.iv_footer_reminder:
                        // Builds the reminder request from the ShortMessage, replacing an empty
                        // sender, subject or snippet with placeholder text. reminderType is 1 in a
                        // session and 2 otherwise, and the request covers one message; if there is
                        // no ShortMessage, nothing is sent.
                        ShortMessage message = getShortMessage();
                        if (message != null) {
                            MessageController.MessageInfo messageInfo = new MessageController.MessageInfo();
                            messageInfo.messageId = message.getId();
                            messageInfo.mailboxKey = message.mMailboxKey;
                            messageInfo.accountKey = message.mAccountKey;
                            messageInfo.fromName = message.mFromName;
                            messageInfo.subject = message.mSubject;
                            messageInfo.snippet = message.mSnippet.toString();
                            if ((messageInfo.fromName == null) || (TextUtils.isEmpty(messageInfo.fromName))) {
                                messageInfo.fromName = MessageViewFragment.this.context.getString(R.string.message_no_sender);
                            }
                            if ((messageInfo.subject == null) || (TextUtils.isEmpty(messageInfo.subject))) {
                                messageInfo.subject = MessageViewFragment.this.context.getString(R.string.message_no_subject);
                            }
                            if ((messageInfo.snippet == null) || (TextUtils.isEmpty(messageInfo.snippet))) {
                                messageInfo.snippet = MessageViewFragment.this.context.getString(R.string.message_no_snippet);
                            }
                            messageInfo.reminder = message.mReminder;
                            messageInfo.serverId = message.mServerId;
                            messageInfo.reminderType = (MessageViewFragment.this.isSession ? 1 : 2);
                            messageInfo.size = 1;
                            messageInfo.extraText = message.mConversationId;
                            messageInfo.flags = 4L;
                            MessageController.getInstance(MessageViewFragment.this.getActivity()).dispatch(messageInfo);
                        }
                        break;
                    // Tapping the popup container or its blank area closes the popup.
                    case R.id.ll_popwin:
                    case R.id.blank_view:
                        this.popupWindow.dismiss();
                        break;
                    case R.id.iv_move_to:
                        moveTo();
                        break;
                    case R.id.iv_footer_delete:
                        // Deletes only after the user confirms in the two-button dialog;
                        // cancelling does nothing.
                        DialogUtils.createTwoButtonDialog(MessageViewFragment.this.getActivity(), MessageViewFragment.this.context.getString(R.string.message_delete_dialog_title), MessageViewFragment.this.context.getString(R.string.message_delete_confirm_one), MessageViewFragment.this.context.getString(R.string.okay_action), MessageViewFragment.this.context.getString(R.string.cancel_action), new DialogUtils.DialogCallBack() {
                            @Override
                            public final void onPositive() {
                                MessageViewFragment.this.deleteMessage();
                            }

                            @Override
                            public final void onNegative() {
                            }
                        });
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                ExceptionReporter.report(e);
            }
        }

        private void forward() {
            // Search results are forwarded from the ShortMessage and quote text. Other messages
            // need a valid server id; with an invalid one, only a failure toast is shown.
            if (MessageViewFragment.this.isForSearch) {
                MessageCompose.actionForwardSearchMessage(MessageViewFragment.this.getActivity(), MessageViewFragment.this.shortMessage, MessageViewFragment.this.quoteText);
            } else {
                String serverId = MessageViewFragment.this.getServerId();
                if (Utility.isInvalidServerId(serverId)) {
                    Utility.showToast(MessageViewFragment.this.getActivity(), R.string.forward_failed_not_serverid);
                } else {
                    MessageCompose.actionForward(MessageViewFragment.this.getActivity(), serverId);
                }
            }
        }

        private void reply() {
            // The false argument means reply to the sender only; the reply-all item in onItemClick
            // passes true.
            if (MessageViewFragment.this.isForSearch) {
                MessageCompose.actionReplySearchMessage(MessageViewFragment.this.getActivity(), MessageViewFragment.this.shortMessage, MessageViewFragment.this.quoteText, false);
            } else {
                MessageCompose.actionReply(MessageViewFragment.this.getActivity(), MessageViewFragment.this.getServerId(), false);
            }
        }

        private void moveTo() {
            // Moves just this message.
            String[] serverIds = new String[]{MessageViewFragment.this.getServerId()};
            // Opens the mailbox picker for a single server id, also passing the session flag.
            MailboxMoveToActivity.start(MessageViewFragment.this.getActivity(), 0, MessageViewFragment.this.isSession, serverIds);
        }

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The popup is closed before any action runs. Cancel positions (3 in mode 0, 4 in mode
            // 1, 2 in mode 3) match no branch and so only close it.
            this.popupWindow.dismiss();
            switch (this.selectedOption) {
                case 0:
                    switch (position) {
                        case 0:
                            reply();
                            break;
                        case 1:
                            if (MessageViewFragment.this.isForSearch) {
                                MessageCompose.actionReplySearchMessage(MessageViewFragment.this.getActivity(), MessageViewFragment.this.shortMessage, MessageViewFragment.this.quoteText, true);
                            } else {
                                MessageCompose.actionReply(MessageViewFragment.this.getActivity(), MessageViewFragment.this.getServerId(), true);
                            }
                            break;
                        case 2:
                            forward();
                            break;
                    }
                    break;
                case 1:

                    if (position == 0) {
                        moveTo();
                    } else if (position == 1) {
                        ShortMessage message = getShortMessage();
                        if (message != null) {
                            MessageController.MessageInfo messageInfo = new MessageController.MessageInfo();
                            messageInfo.messageId = message.getId();
                            messageInfo.mailboxKey = message.mMailboxKey;
                            messageInfo.accountKey = message.mAccountKey;
                            messageInfo.fromName = message.mFromName;
                            messageInfo.subject = message.mSubject;
                            messageInfo.snippet = message.mSnippet.toString();
                            if ((messageInfo.fromName == null) || (TextUtils.isEmpty(messageInfo.fromName))) {
                                messageInfo.fromName = MessageViewFragment.this.context.getString(R.string.message_no_sender);
                            }
                            if ((messageInfo.subject == null) || (TextUtils.isEmpty(messageInfo.subject))) {
                                messageInfo.subject = MessageViewFragment.this.context.getString(R.string.message_no_subject);
                            }
                            if ((messageInfo.snippet == null) || (TextUtils.isEmpty(messageInfo.snippet))) {
                                messageInfo.snippet = MessageViewFragment.this.context.getString(R.string.message_no_snippet);
                            }
                            messageInfo.reminder = message.mReminder;
                            messageInfo.serverId = message.mServerId;
                            messageInfo.reminderType = (MessageViewFragment.this.isSession ? 1 : 2);
                            messageInfo.size = 1;
                            messageInfo.extraText = message.mConversationId;
                            messageInfo.flags = 4L;
                            MessageController.getInstance(MessageViewFragment.this.getActivity()).dispatch(messageInfo);
                        }
                    } else if (position == 2) {
                        // Flips the read state and rewrites the label in the shared moveOptions
                        // array, so the next time the popup opens it offers the opposite action;
                        // for example, after marking unread the item reads "read".
                        if (MessageViewFragment.this.getMessage().mFlagRead) {
                            MessageViewFragment.this.markRead(false);
                            this.moveOptions[2] = MessageViewFragment.this.context.getString(R.string.read_action);
                        }
                        else {
                            MessageViewFragment.this.markRead(true);
                            this.moveOptions[2] = MessageViewFragment.this.context.getString(R.string.unread_action);
                        }
                    } else if (position == 3) {
                        // Deletes directly, without the confirmation dialog used by the footer
                        // delete button.
                        MessageViewFragment.this.deleteMessage();
                    }
                    break;
                case 3:
                    if (position == 0) {
                        reply();
                    } else if (position == 1) {
                        forward();
                    }
                    break;
            }
        }

        /**
         * Shows a fixed array of labels. Each row is inflated fresh, and each item id is its
         * position, which matches the position cases in onItemClick.
         */
        private final class PopupAdapter extends BaseAdapter {
            private String[] items;
            private Context context;

            public PopupAdapter(Context context, String[] items)
            {
                this.context = context;
                this.items = items;
            }

            @Override
            public final int getCount() {
                return this.items.length;
            }

            @Override
            public final Object getItem(int position) {
                return this.items[position];
            }

            @Override
            public final long getItemId(int position) {
                return position;
            }

            @Override
            public final View getView(int position, View convertView, ViewGroup parent) {
                View itemView = LayoutInflater.from(this.context).inflate(R.layout.footer_action_bar_popwin_list_item, null);
                itemView.setBackgroundResource(R.drawable.new_footer_action_bar_popwin_list_item_selector);
                ((TextView) itemView.findViewById(R.id.tv_footer_popwin_text)).setText(this.items[position]);
                return itemView;
            }
        }
    }
}
