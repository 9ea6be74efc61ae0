/*
 * Supplies the rows of a mail list view from an in-memory list of ShortMessage objects, and tracks
 * which rows the user has checked. getItemViewType sorts each message into one of three layouts:
 * plain mail, an invitation still awaiting an answer, or an invitation that is answered or was
 * sent from the current account. It also creates one factory per layout on first use, and getView
 * hands each row to that factory. The factories read the adapter's state directly: the message
 * list, the checked id set, selection mode, reminder preferences, the current message id and the
 * scroll state. Answering an invitation from a row rewrites the message's flag bits, which moves
 * that row to the answered layout on the next rebind.
 */
package com.alibaba.cloudmail.messagelist;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.alimei.model.ModelManager;
import com.alibaba.alimei.model.ShortMessage;
import com.alibaba.cloudmail.AccountChecker;
import com.alibaba.cloudmail.Email;
import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.MailSyncManager;
import com.alibaba.cloudmail.activity.MessageListItem;
import com.alibaba.cloudmail.activity.ViewFinder;
import com.alibaba.cloudmail.activity.listitemslide.SlideListItemController;
import com.alibaba.cloudmail.contacts.ContactController;
import com.alibaba.cloudmail.view.ContactActionPopup;
import com.android.common.content.CalendarContract;
import com.android.emailcommon.mail.j;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.aliyun.calendar.CalendarAsyncHandler;
import com.novoda.imageloader.core.OnBitmapLoadedListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Adapter for the message list. The adapter also keeps track of the selection
 * state of the list.
 */
public final class MessageListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    
    /**
     * Bundle key under which restoreCheckedState expects the checked ids as a string array.
     */
    private static final String CHECKED_ITEMS_KEY = "com.alibaba.alimei.messagelist.MessageListAdapter.checkedItems";
    
    /** Id of the message whose item is drawn as pressed */
    public String currentMessageId;
    
    /**
     * When true, MailItemFactory gives each item the background paint AccountChecker returns for
     * the message's account key; when false the paint is reset to null.
     */
    private boolean conversationMode;
    
    private Context context;
    private Callback callback;
    private boolean selectionMode;
    
    /**
     * Copied into each plain mail item's snippetLines and into message.mMessageType; starts at 2
     * and useSingleMessageType changes it to 1.
     */
    private int messageType = 2;
    
    /** Keeps track of checked items */
    private final HashSet<String> checkedIds = new HashSet<String>();
    
    /**
     * Preferences file "thread_topic_reminder" keyed by message id; a true entry adds a reminder
     * to that row, and it is read only while showReminders is true.
     */
    private SharedPreferences reminderPrefs;
    /**
     * Gates both the reminder preference lookup and the remindersEnabled flag that each factory
     * sets on its row view.
     */
    private boolean showReminders;
    private ListView listView;
    private int pendingLoads = 0;
    /**
     * Factories keyed by view type 0, 1 or 2 and filled on first use by getItemViewType; getView
     * looks them up by the same key right after calling getItemViewType.
     */
    private SparseArray<ItemViewFactory> factories = new SparseArray<ItemViewFactory>();
    
    /**
     * Listener for selection changes; toggleChecked and checkAll call it only when it is non-null.
     */
    public interface Callback {
        /**
         * Notify observer(s) that an item has been checked or unchecked.
         * 
         * @param position position of the item in the list
         * @param checked whether the position is checked (true) or unchecked (false)
         * @param numChecked the final number of checked items after the change
         */
        public void onSelectionChanged(int position, boolean checked, int numChecked);
    }
    
    private MailSyncManager calendarManager;
    
    /**
     * Source of the per-account background paint used when conversationMode is on.
     */
    private final AccountChecker accountSettings;
    
    /**
     * The adapter's own copy of the list passed to setMessages; every position used by this
     * adapter and its factories indexes into it.
     */
    private ArrayList<ShortMessage> messages = new ArrayList<ShortMessage>();
    
    /**
     * Cache from mailbox key to the value Mailbox.e returns, so each key is looked up once per
     * adapter; entries are never removed.
     */
    private HashMap<Long, Integer> mailboxTypes = new HashMap<Long, Integer>();
    
    /**
     * Common base of the three row builders: it holds the adapter back-reference, per-factory
     * helpers for calendar updates, meeting-info parsing and contact photos, and placeholder
     * strings shared by all subclasses.
     */
    @SuppressLint("UseSparseArrays")
    private static abstract class ItemViewFactory {
        
        /**
         * Static, so these strings are loaded from the first adapter's context and then shared by
         * every later factory, including those of other adapters.
         */
        protected static String noSenderText;
        protected static String noSubjectText;
        protected static String noLocationText;
        
        /**
         * Set after the first load so later factory constructions skip reading the string
         * resources.
         */
        private static boolean defaultsLoaded = false;
        
        protected MessageListAdapter adapter;
        protected ContactController contactController;
        
        private long lastTimeMillis;
        private String cachedRelativeTime;
        
        protected CalendarAsyncHandler calendarHelper;
        
        protected j addressParser;
        
        /**
         * Runs once per view type per adapter, because getItemViewType stores each factory in the
         * factories array and reuses it.
         */
        protected ItemViewFactory(MessageListAdapter adapter) {
            this.adapter = adapter;
            
            if (!defaultsLoaded) {
                noSenderText = this.adapter.context.getString(R.string.message_no_sender);
                noSubjectText = this.adapter.context.getString(R.string.message_no_subject);
                noLocationText = this.adapter.context.getString(R.string.no_location_label);
                
                defaultsLoaded = true;
            }
            
            // calendarHelper is an instance field and is still null while the constructor runs, so
            // every factory builds its own handler.
            if (calendarHelper == null) {
                calendarHelper = new CalendarAsyncHandler(this.adapter.context);
            }
            
            // One parser per factory, reused for every row that factory binds; each bind feeds it
            // that row's meeting info again.
            addressParser = new j(null);
            contactController = ContactController.getInstance(this.adapter.context);
        }
        
        /**
         * Produces a relative date string with DateUtils.getRelativeTimeSpanString for the given
         * epoch milliseconds and the adapter's context; both invitation factories show it in their
         * date field.
         */
        public String formatRelativeTime(long timestamp) {
            if (lastTimeMillis != timestamp) {
                cachedRelativeTime = DateUtils.getRelativeTimeSpanString(adapter.context, timestamp).toString();
            }
            
            return cachedRelativeTime;
        }
        
        /**
         * Called from getView with a recycled convertView of the same view type, or null, and must
         * return a row bound to messages.get(position).
         */
        public abstract View createView(int position, View convertView, ViewGroup parent);
        
    }
    
    /**
     * showReminders can later be changed with setShowReminders; the reminder preferences are
     * opened here once and reused for every row.
     */
    public MessageListAdapter(Context context, Callback callback, boolean showReminders) {
        this.showReminders = showReminders;
        this.context = context;
        this.callback = callback;
        calendarManager = MailSyncManager.getInstance(context);
        accountSettings = AccountChecker.getInstance(context);
        reminderPrefs = context.getSharedPreferences("thread_topic_reminder", 0);
    }
    
    public final void setListView(ListView listView) {
        this.listView = listView;
    }
    
    public final void setShowReminders(boolean showReminders) {
        this.showReminders = showReminders;
    }
    
    /**
     * Type 0 is a plain mail, type 1 an invitation needing an answer, and type 2 an invitation
     * already answered or sent from the current account. The factory for the chosen type is
     * created here if it does not exist yet.
     */
    @Override
    public final int getItemViewType(int position) {
        // pick the view type for the item
        ShortMessage message = messages.get(position);
        
        if (message == null) {
            super.getItemViewType(position);
        }
        
        int type = 0;
        // Messages without meeting info keep type 0.
        if (message.mMeetingInfo != null) {
            Account account = Account.a(context, Account.e(context));
            // The account's h value is the address compared with the sender below; when it is
            // null, every unanswered invitation becomes type 1.
            String accountAddress = account.h;
            
            // answered invitations and invitations sent from this account use the processed layout
            if ((message.mFlags & 0x1f0L) != 0) {
                type = 2;
            } else {
                if (accountAddress != null) {
                    String from = message.mFromEmail;
                    boolean sentBySelf = false;
                    if (from != null) {
                        // compare with the bare address between '<' and '>', if there is one
                        int start = from.indexOf('<') + 1;
                        int end = from.indexOf('>');
                        if (start > end) {
                            sentBySelf = accountAddress.equals(from);
                        } else {
                            sentBySelf = accountAddress.equals(from.subSequence(start, end));
                        }
                    }
                    if (sentBySelf) {
                        type = 2;
                    } else {
                        type = 1;
                    }
                } else {
                    type = 1;
                }
            }
        }
        
        // check factory exist
        if (factories.get(type, null) == null) {
            // The switch covers exactly the three values assigned above, so the exception below is
            // reached only if a type is returned without a matching case.
            ItemViewFactory factory = null;
            switch (type) {
                case 0:
                    factory = new MailItemFactory(this);
                    break;
                    
                case 1:
                    factory = new InviteFactory(this);
                    break;
                    
                case 2:
                    factory = new ProcessedInviteFactory(this);
                    break;
                
                default:
                    break;
            }
            
            if (factory == null) {
                throw new IllegalStateException("invalidate email type, throw Exception!!!");
            }
            
            // Stored so later rows of this type reuse the same factory and its helpers.
            factories.put(type, factory);
        }
        
        return type;
    }
    
    /**
     * Returns true as soon as one checked id matches a message whose mRead is 0. For each checked
     * id only the first message with that id is examined; ids with no matching message leave the
     * result false. Cost grows with checked ids times list size.
     */
    public final boolean hasUnreadChecked() {
        Set<String> checkedIds = this.checkedIds;
        boolean isUnread = false;
        for (String id : checkedIds) {
            Iterator<ShortMessage> itor = messages.iterator();
            while (itor.hasNext()) {
                ShortMessage message = itor.next();
                if (message.getId().equals(id)) {
                    isUnread = message.mRead == 0;
                    break;
                }
            }
            
            // A read match leaves isUnread false, so the scan moves on to the next checked id.
            if (isUnread) {
                break;
            }
        }
        
        return isUnread;
    }
    
    /**
     * Returns true if any checked id belongs to a message with mFavorite equal to 1; a
     * non-favorite message with the same id does not stop the inner scan, so later messages
     * sharing that id are still tested.
     */
    public final boolean hasFavoriteChecked() {
        Set<String> checkedIds = this.checkedIds;
        boolean isFavorite = false;
        for (String id : checkedIds) {
            Iterator<ShortMessage> itor = messages.iterator();
            while (itor.hasNext()) {
                ShortMessage message = itor.next();
                if (message.getId().equals(id) && message.mFavorite == 1) {
                    isFavorite = true;
                    break;
                }
            }
            
            if (isFavorite) {
                break;
            }
        }
        
        return isFavorite;
    }
    
    /**
     * Must match the values getItemViewType returns, because ListView keeps one recycle pool per
     * type in the range 0 to count minus 1.
     */
    @Override
    public final int getViewTypeCount() {
        // there are totally 0, 1, 2
        return 3;
    }
    
    @Override
    public final int getCount() {
        return messages == null ? 0 : messages.size();
    }
    
    @Override
    public final Object getItem(int position) {
        return messages.get(position);
    }
    
    @Override
    public final long getItemId(final int position) {
        // Both branches return the position itself, so item ids are positions and change whenever
        // the list changes.
        return (position < 0) ? position : position;
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // getItemViewType either puts the factory for the type into the array or throws, so this
        // lookup is non-null for a valid position.
        return factories.get(getItemViewType(position)).createView(position, convertView, parent);
    }
    
    /**
     * Sets messageType to 1 for every plain mail row bound afterwards.
     */
    public final void useSingleMessageType(int lines) {
        messageType = 1;
    }
    
    /**
     * Copies the given list into the adapter's own list, so later changes to the caller's list are
     * not seen; null just empties it. notifyDataSetChanged is not called here, so the caller must
     * trigger the redraw.
     */
    public final void setMessages(List<ShortMessage> messages) {
        this.messages.clear();
        
        if (messages != null) {
            this.messages.addAll(messages);
        }
    }
    

    public final boolean isSelectionMode() {
        return selectionMode;
    }
    
    public final void setSelectionMode(boolean selectionMode) {
        // Only the photo masks and the touch listeners read this flag; rows already on screen keep
        // their look until their next rebind.
        this.selectionMode = selectionMode;
    }
    
    /**
     * Toggle the checked state of an item at the given position. This method
     * also notifies the callback object of the new selection state.
     */
    public final void toggleChecked(int position) {
        // The new state is the opposite of whether the row's id is already in checkedIds. The id,
        // not the position, is stored, so the check survives list reloads that keep the same ids.
        boolean checked = isChecked(messages.get(position).getId()) ? false : true;
        
        String threadId = messages.get(position).getId();
        if (checked) {
            checkedIds.add(threadId);
        } else {
            checkedIds.remove(threadId);
        }
        
        if (callback != null) {
            // Reports the position, the new state and the set size after the change; for example,
            // checking a third row reports numChecked 3.
            callback.onSelectionChanged(position, checked, checkedIds.size());
        }
        
        // Rebinds rows so checked backgrounds and photo masks update.
        notifyDataSetChanged();
    }
    
    /**
     * Return the set of checked itemIds. The returned set should NOT be
     * modified.
     * 
     * @return the set of checked itemIds.
     */
    public final Set<String> getCheckedIds() {
        // The live set is returned, not a copy, so any change made through it alters the adapter's
        // selection directly.
        return checkedIds;
    }
    
    public final boolean isChecked(String threadId) {
        return checkedIds.contains(threadId);
    }
    
    public final void clearChecked() {
        Set<String> checkedIds = this.checkedIds;
        int N = checkedIds.size();
        // The set is cleared and the rows redrawn only when something is checked; no callback is
        // sent in either case.
        if (N > 0) {
            checkedIds.clear();
            notifyDataSetChanged();
        }
    }
    
    /**
     * Return the set of checked server ids
     * 
     * @return the set of checked server ids
     */
    public final Set<String> getCheckedServerIds() {
        // Maps checked thread ids to server ids: every message whose id is checked adds all its
        // server ids. Example: two checked messages with three and one server ids give up to four
        // ids, fewer if any repeat.
        HashSet<String> ids = new HashSet<String>();
        for (ShortMessage message : messages) {
            String threadId = message.getId();
            if (checkedIds.contains(threadId)) {
                ids.addAll(message.getServerIds());
            }
        }
        return ids;
    }
    
    /**
     * Return the set of server ids for the itemId.
     * 
     * @return the set of server ids for the itemId
     */
    public final Set<String> getServerIdsForId(String id) {
        // Collects the server ids of every message whose id equals the given one; an id not in the
        // list gives an empty set.
        HashSet<String> ids = new HashSet<String>();
        for (ShortMessage message : messages) {
            String threadId = message.getId();
            if (threadId.equals(id)) {
                ids.addAll(message.getServerIds());
            }
        }
        return ids;
    }
    
    /**
     * Replaces the current selection rather than merging with it; savedInstanceState must be
     * non-null. Neither the callback nor notifyDataSetChanged is called.
     */
    public final void restoreCheckedState(Bundle savedInstanceState) {
        Set<String> checkedIds = this.checkedIds;
        checkedIds.clear();
        // A missing CHECKED_ITEMS_KEY leaves the set empty; getStringArray returns null for a
        // missing key.
        String[] keys = savedInstanceState.getStringArray(CHECKED_ITEMS_KEY);
        if (keys != null) {
            for (String key : keys) {
                checkedIds.add(key);
            }
        }
    }
    
    /** Select all the items in the list */
    public final void checkAll() {
        // Clearing first drops ids of messages that are no longer in the list.
        checkedIds.clear();
        int curSize = messages.size();
        for (int i = 0; i < curSize; i++) {
            ShortMessage message = messages.get(i);
            checkedIds.add(message.getId());
        }
        if (callback != null) {
            // One callback covers all rows, reporting position 0 and the full count.
            callback.onSelectionChanged(0, true, checkedIds.size());
        }
        notifyDataSetChanged();
    }
    
    /**
     * Last scroll state reported by the ListView; MailItemFactory starts contact photo loads only
     * while it is idle.
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    
    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
    
    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // This adapter must be registered as the list's scroll listener for this to change;
        // otherwise the state stays idle.
        this.scrollState = scrollState;
        
        // When scrolling stops, rebinding the visible rows lets MailItemFactory request the photos
        // it skipped during the scroll.
        if (this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            notifyDataSetChanged();
        }
    }

    /**
     * Creates the views of plain mail items.
     */
    private static final class MailItemFactory extends ItemViewFactory {
        
        public MailItemFactory(MessageListAdapter adapter) {
            super(adapter);
        }
        
        /**
         * Binds one row rooted in a SlideItemView. It copies message fields into the
         * MessageListItem inside it, picks the read and reminder icons, resolves the sender or
         * recipient text, and attaches a cached or asynchronously loaded contact photo.
         */
        @Override
        public final View createView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            
            // Both the inflated root and any recycled view are cast to SlideItemView, so the root
            // of message_list_item must be that class.
            if (convertView == null) {
                itemView = View.inflate(adapter.context, R.layout.message_list_item, null);
            }
            
            ((SlideItemView) itemView).remindersEnabled = adapter.showReminders;
            
            final MessageListItem listItem = (MessageListItem) ((SlideItemView) itemView).getMessageItem();
            ImageView readIcon = (ImageView) ((SlideItemView) itemView).getReadIcon();
            ImageView reminderIcon = (ImageView) ((SlideItemView) itemView).getReminderIcon();
            
            // Resets per-row state because the item may be a recycled view that showed another
            // message; contactPhoto is cleared so the old sender's photo is not drawn.
            listItem.setMessageListAdapter(adapter, false, null);
            listItem.contactPhoto = null;
            
            ShortMessage message = (ShortMessage) adapter.messages.get(position);
            // Tags the row with its message under message_data_tag, as the invitation factories
            // also do.
            itemView.setTag(R.id.message_data_tag, message);
            listItem.threadKey = message.mServerId;
            // The listItem fields take these message values as written; messageId receives the
            // mailbox key, and the mailbox-type lookup below relies on that.
            listItem.messageId = message.mMailboxKey;
            listItem.conversationId = message.mAccountKey;
            listItem.itemPosition = position;
            listItem.selectionKey = message.getId();
            listItem.accountName = message.mServerId;
            
            // With the default messageType of 2 the row gets snippetLines 2, and the same value is
            // written back to the message.
            listItem.snippetLines = adapter.messageType;
            
            int reminder = 0;
            if (adapter.showReminders) {
                // A missing preference counts as false, so reminder is 1 only for ids stored as
                // true.
                reminder = adapter.reminderPrefs.getBoolean(message.getId(), false) ? 1 : 0;
            }
            
            message.mMessageType = listItem.snippetLines;
            // Bitwise OR of the message's own reminder and the preference; for example mReminder 0
            // with a true preference gives 1, which selects the alm_reminder icon below.
            listItem.reminderState = message.mReminder | reminder;
            listItem.labelName = message.mConversationId;
            listItem.setCount(message.size());
            
            // listItem.unread becomes true when mRead is 1; isReadChanged compares it with the
            // value left by this view's previous bind and is passed on to setSubjectAndSnippet.
            boolean read = message.mRead == 1;
            boolean isReadChanged = (read != listItem.unread);
            listItem.unread = read;
            if (listItem.unread) {
                readIcon.setImageResource(R.drawable.alm_token_read);
            } else {
                readIcon.setImageResource(R.drawable.alm_token_unread);
            }
            
            // Any reminderState other than 1 shows the calendar reminder icon.
            if (listItem.reminderState == 1) {
                reminderIcon.setImageResource(R.drawable.alm_reminder);
            } else {
                reminderIcon.setImageResource(R.drawable.alm_calendar_reminder);
            }
            
            listItem.starred = message.mFavorite == 1;
            // Bit 4 sets hasInvite, bit 0x40000 replied and bit 0x80000 forwarded; all three lie
            // in the low bits that the int cast keeps.
            int flags = (int) message.mFlags;
            listItem.hasInvite = (flags & 4) != 0;
            listItem.replied = (flags & 0x40000) != 0;
            listItem.forwarded = (flags & 0x80000) != 0;
            listItem.hasAttachment = message.mHasAttachment == 1;
            listItem.setDate(message.mTimeStamp);
            
            // messageId holds the mailbox key assigned above.
            long mailboxKey = listItem.messageId;
            Integer mailboxType = adapter.mailboxTypes.get(mailboxKey);
            if (mailboxType == null) {
                mailboxType = Mailbox.e(adapter.context, mailboxKey);
                adapter.mailboxTypes.put(mailboxKey, mailboxType);
            }
            
            // Mailbox types 5 and 3 show the recipients instead of the sender
            if (mailboxType.intValue() == 5 || mailboxType.intValue() == 3) {
                // Recipients are parsed from mToList; a null or empty result, or a null first
                // entry, shows the no_recipient string.
                com.android.emailcommon.mail.a[] recipients = com.android.emailcommon.mail.a.g(message.mToList);
                if (recipients == null || recipients.length == 0 || recipients[0] == null) {
                    listItem.sender = adapter.context.getResources().getString(R.string.no_recipient);
                } else {
                    listItem.sender = "";
                    // Joins every recipient with "、", using b() when it is non-null and a()
                    // otherwise; three recipients give "X、Y、Z" with no trailing separator.
                    for (int i = 0; i < recipients.length; i++) {
                        if (recipients[i].b() != null) {
                            listItem.sender += recipients[i].b();
                        } else {
                            listItem.sender += recipients[i].a();
                        }
                        
                        if (listItem.sender != null && i != recipients.length - 1) {
                            listItem.sender += "、";
                        }
                    }
                }
            } else {
                // Other mailbox types show the sender name, falling back to the sender address
                // when the name is empty.
                listItem.sender = message.mFromName;
                if (TextUtils.isEmpty(message.mFromName)) {
                    listItem.sender = message.mFromEmail;
                }
            }
            
            listItem.setSubjectAndSnippet(message.mSubject, message.mSnippet, isReadChanged);
            
            // Set on every bind, so a recycled row loses the paint when conversationMode is off.
            listItem.backgroundPaint = adapter.conversationMode
                    ? adapter.accountSettings.getBackgroundPaint(message.mAccountKey) : null;
            
            final String emailAddress = message.mFromEmail;
            // The sender address is stored as the item tag so the asynchronous photo callback can
            // tell whether the row has been rebound to another sender in the meantime.
            listItem.setTag(emailAddress);
            
            // A cache hit is drawn at once; a miss starts a load only while the list is idle, so a
            // fast scroll does not queue a load for every passing row.
            Bitmap photo = this.contactController.getCachedPhoto(emailAddress);
            Log.d("photo", "email = " + emailAddress + ", photo = " + photo);
            
            if (photo != null) {
                listItem.contactPhoto = photo;
            } else if (adapter.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                this.contactController.loadPhoto(emailAddress, new OnBitmapLoadedListener() {
                    // Captures the address at request time so it can be compared with the tag when
                    // the bitmap arrives.
                    String address = emailAddress;
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        String emailTag = (String) listItem.getTag();
                        Log.d("photo", "emailTag = " + emailTag + ", emailAddress = " + address + ", bitmap = " + bitmap);
                        // only apply the photo if the item still shows the same sender
                        if (bitmap != null && address != null && address.equals(emailTag)) {
                            listItem.setContactPhoto(bitmap);
                        }
                    }
                });
            }
            
            // Read from the shared SlideListItemController instance, so every row sees the same
            // state.
            int state = SlideListItemController.getInstance().getScrollState();
            
            // items that are not read get swipe state 1 while the slide controller is in state 1
            if (state == 1 && !listItem.unread) {
                listItem.swipeState = 1;
            }
            
            // The current message's row is drawn pressed and every other row gets the normal
            // selector, so a recycled view does not keep the pressed background.
            if (message.getId().equals(adapter.currentMessageId)) {
                listItem.setBackgroundResource(R.drawable.alm_list_item_bg_pressed);
            } else {
                listItem.setBackgroundResource(R.drawable.new_conversation_read_selector);
            }
            
            // Applied after the current-message choice, so a checked row always shows the pressed
            // background.
            if (adapter.isChecked(message.getId())) {
                listItem.setBackgroundResource(R.drawable.alm_list_item_bg_pressed);
            }
            
            return itemView;
        }
        
    }
    
    /**
     * Binds answered or self-sent invitations (view type 2) through a view holder. It shows the
     * star, mail count, unread styling, meeting place and time, answer status, reply or forward
     * marker and contact photo, with no answer buttons.
     */
    public static final class ProcessedInviteFactory extends ItemViewFactory {
        
        /**
         * Caches the row's child views so findViewById runs only when a row is first inflated.
         */
        public final class ProcessedItemHolder {
            View itemContainer;
            ImageView photo;
            ImageView photoMask;
            ImageView starIcon;
            ImageView readStatus;
            TextView sender;
            ImageView paperclip;
            ImageView reminder;
            ImageView acceptStatus;
            ImageView replyState;
            TextView date;
            TextView subject;
            TextView location;
            TextView time;
            ImageView leftItem;
            ImageView rightItem;
            TextView mailCount;
        }
        
        /**
         * One instance serves every photo this factory binds; it reads the row's message from the
         * photo's item_data_tag at touch time.
         */
        private View.OnTouchListener photoTouchListener = new View.OnTouchListener() {
            
            // Whether the current gesture began inside the photo; set on ACTION_DOWN and tested
            // again on ACTION_UP.
            private boolean pressed;
            
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // In selection mode the touch is not consumed, so the row itself handles it.
                if (adapter.selectionMode) {
                    return false;
                }
                // Raw screen coordinates are what ViewFinder.contains is given together with the
                // touched view.
                int action = event.getAction();
                float x = event.getRawX();
                float y = event.getRawY();
                
                switch (action) {
                    case MotionEvent.ACTION_UP:
                        // show the contact popup when the touch ends inside the photo
                        if (pressed) {
                            pressed = ViewFinder.contains(v, x, y);
                            if (pressed) {
                                ShortMessage message = (ShortMessage) v.getTag(R.id.item_data_tag);
                                String displayName = message.mFromName;
                                if (TextUtils.isEmpty(displayName)) {
                                    displayName = message.mFromEmail;
                                }
                                new ContactActionPopup(v.getContext(), v, message.mFromEmail, displayName).show();
                            }
                        }
                        
                        break;
                    case MotionEvent.ACTION_DOWN:
                        pressed = ViewFinder.contains(v, x, y);
                        break;
                    default:
                        break;
                }
                
                // Consuming every event outside selection mode means the ACTION_UP that follows an
                // ACTION_DOWN is delivered to this listener.
                return true;
            }
        };
        
        public ProcessedInviteFactory(MessageListAdapter adapter) {
            super(adapter);
        }
        
        /**
         * A non-null convertView comes from a type-2 row, so its default tag is a
         * ProcessedItemHolder.
         */
        @Override
        public final View createView(int position, View convertView, ViewGroup parent) {
            View itemView;
            ProcessedItemHolder holder;
            
            if (convertView == null) {
                itemView = View.inflate(adapter.context, R.layout.alm_message_invite_processed_layout, null);
                
                holder = new ProcessedItemHolder();
                holder.itemContainer = (View) itemView.findViewById(R.id.middle_item_view);
                holder.photo = (ImageView) itemView.findViewById(R.id.alm_contact_photo);
                holder.photoMask = (ImageView) itemView.findViewById(R.id.alm_contact_photo_mask);
                holder.starIcon = (ImageView) itemView.findViewById(R.id.alm_star);
                holder.readStatus = (ImageView) itemView.findViewById(R.id.read_status);
                holder.sender = (TextView) itemView.findViewById(R.id.sender);
                holder.paperclip = (ImageView) itemView.findViewById(R.id.paperclip);
                holder.reminder = (ImageView) itemView.findViewById(R.id.reminder);
                holder.acceptStatus = (ImageView) itemView.findViewById(R.id.accept_status);
                holder.replyState = (ImageView) itemView.findViewById(R.id.reply_state);
                holder.date = (TextView) itemView.findViewById(R.id.date);
                holder.subject = (TextView) itemView.findViewById(R.id.subject);
                holder.location = (TextView) itemView.findViewById(R.id.location);
                holder.time = (TextView) itemView.findViewById(R.id.time);
                holder.leftItem = (ImageView) itemView.findViewById(R.id.left_item_view);
                holder.rightItem = (ImageView) itemView.findViewById(R.id.right_item_view);
                
                // Attached once per inflated row; the listener finds the message through the
                // photo's tag, so a rebind only needs to update that tag.
                holder.photo.setOnTouchListener(photoTouchListener);
                
                holder.mailCount = (TextView) itemView.findViewById(R.id.mail_number);
                
                // The holder takes the default tag; the message goes under message_data_tag, so
                // both can be stored on the same view.
                itemView.setTag(holder);
            } else {
                itemView = convertView;
            }
            
            holder = (ProcessedItemHolder) itemView.getTag();
            
            ((SlideItemView) itemView).remindersEnabled = adapter.showReminders;
            
            ShortMessage message = (ShortMessage) adapter.messages.get(position);
            itemView.setTag(R.id.message_data_tag, message);
            if (message.mFavorite == 1) {
                holder.starIcon.setVisibility(View.VISIBLE);
            } else {
                holder.starIcon.setVisibility(View.GONE);
            }
            
            // The count badge appears only when the message holds more than one mail; size 3 shows
            // "3".
            if (message.size() > 1) {
                holder.mailCount.setText(String.valueOf(message.size()));
                holder.mailCount.setVisibility(View.VISIBLE);
            } else {
                holder.mailCount.setVisibility(View.GONE);
            }
            
            boolean unread = false;
            unread = message.mRead == 1;
            TextPaint senderPaint = holder.sender.getPaint();
            TextPaint subjectPaint = holder.subject.getPaint();
            
            // When mRead is 1, sender and subject are drawn normally and the read_status marker is
            // hidden; otherwise both are drawn fake-bold and the marker is shown.
            if (unread) {
                senderPaint.setFakeBoldText(false);
                subjectPaint.setFakeBoldText(false);
                holder.readStatus.setVisibility(View.GONE);
            } else {
                senderPaint.setFakeBoldText(true);
                subjectPaint.setFakeBoldText(true);
                holder.readStatus.setVisibility(View.VISIBLE);
            }
            
            String location = null;
            if (message.mMeetingInfo != null) {
                // The parser is given the meeting info through a() and then asked through b() for
                // the LOC, DTSTART and DTEND entries.
                addressParser.a(message.mMeetingInfo);
                location = addressParser.b("LOC");
                // DTSTART and DTEND are millisecond longs; if either is missing or not numeric
                // the time is left blank.
                try {
                    long startDate = Long.valueOf(addressParser.b("DTSTART"));
                    long endDate = Long.valueOf(addressParser.b("DTEND"));
                    // Start and end are each shown as month, day, hour and minute, joined by a
                    // hyphen.
                    String format = "M月d日 kk:mm";
                    String startDateStr = DateFormat.format(format, startDate).toString();
                    String endDateStr = DateFormat.format(format, endDate).toString();
                    holder.time.setText(startDateStr + "-" + endDateStr);
                } catch (NumberFormatException e) {
                    holder.time.setText("");
                }
            }
            // An empty or missing location shows the shared no_location_label text.
            holder.location.setText(TextUtils.isEmpty(location) ? noLocationText : location);
            
            // The photo mask marks checked rows only while selection mode is on.
            if (adapter.selectionMode && adapter.isChecked(message.getId())) {
                holder.photoMask.setVisibility(View.VISIBLE);
            } else {
                holder.photoMask.setVisibility(View.GONE);
            }
            
            int reminder = 0;
            if (adapter.showReminders) {
                reminder = adapter.reminderPrefs.getBoolean(message.getId(), false) ? 1 : 0;
            }
            // The result is written back into the message, so it stays on that object for later
            // binds and is the value the reminder icons below test.
            message.mReminder |= reminder;
            
            String emailAddress = message.mFromEmail;
            // The photo's own tag gives photoTouchListener the message for the contact popup.
            holder.photo.setTag(R.id.item_data_tag, message);
            // The default image is set first so a recycled photo view does not show the previous
            // sender while loadPhoto runs.
            holder.photo.setImageResource(R.drawable.alm_default_contact_photo);
            this.contactController.loadPhoto(holder.photo, emailAddress);
            holder.reminder.setVisibility(message.mReminder == 1 ? View.VISIBLE : View.GONE);
            holder.sender.setText(TextUtils.isEmpty(message.mFromName) ? message.mFromEmail : message.mFromName);
            holder.subject.setText(TextUtils.isEmpty(message.mSubject) ? noSubjectText : message.mSubject);
            holder.paperclip.setVisibility(message.mHasAttachment == 1 ? View.VISIBLE : View.GONE);
            
            // Reply takes precedence over forward when both bits are set.
            if ((message.mFlags & 0x40000L) != 0) {
                holder.replyState.setVisibility(View.VISIBLE);
                holder.replyState.setImageResource(R.drawable.alm_reply_token);
            } else if ((message.mFlags & 0x80000L) != 0) {
                holder.replyState.setVisibility(View.VISIBLE);
                holder.replyState.setImageResource(R.drawable.alm_forward_token);
            } else {
                holder.replyState.setVisibility(View.GONE);
            }
            
            holder.date.setText(super.formatRelativeTime(message.mTimeStamp));
            
            int acceptStatusId = 0;
            // Only the exact values 64, 128 and 256 of the answer bits get a status icon. Flags
            // 0x40040 mask to 64 and show the accept token, while 0 or combined bits such as 192
            // hide the icon.
            switch (((int) message.mFlags) & 0x1f0) {
                case 64:
                    acceptStatusId = R.drawable.alm_email_accept_token;
                    break;
                    
                case 128:
                    acceptStatusId = R.drawable.alm_email_decline_token;
                    break;
                    
                case 256:
                    acceptStatusId = R.drawable.alm_email_tentative_token;
                    break;
            }
            holder.acceptStatus.setImageResource(acceptStatusId);
            holder.acceptStatus.setVisibility(acceptStatusId == 0 ? View.GONE : View.VISIBLE);
            
            // leftItem shows alm_token_read when mRead is 1 and alm_token_unread otherwise, the
            // same choice MailItemFactory makes for its read icon.
            if (unread) {
                holder.leftItem.setImageResource(R.drawable.alm_token_read);
            } else {
                holder.leftItem.setImageResource(R.drawable.alm_token_unread);
            }
            
            if (message.mReminder == 1) {
                holder.rightItem.setImageResource(R.drawable.alm_reminder);
            } else {
                holder.rightItem.setImageResource(R.drawable.alm_calendar_reminder);
            }
            
            // Same background rule as MailItemFactory, applied to the middle container instead of
            // the whole row.
            if (message.getId().equals(adapter.currentMessageId)) {
                holder.itemContainer.setBackgroundResource(R.drawable.alm_list_item_bg_pressed);
            } else {
                holder.itemContainer.setBackgroundResource(R.drawable.new_conversation_read_selector);
            }
            
            if (adapter.isChecked(message.getId())) {
                holder.itemContainer.setBackgroundResource(R.drawable.alm_list_item_bg_pressed);
            }
            
            return itemView;
        }
        
    }
    
    /**
     * Binds invitations that still await an answer (view type 1). The rows show the same content
     * as the processed layout, plus accept, decline and tentative buttons that record the answer,
     * rewrite the flags and request a sync.
     */
    private static final class InviteFactory extends ItemViewFactory {
        
        /**
         * Runs the stored-message lookup and the flags update on a separate thread once an answer
         * has been chosen.
         */
        final class MessageUpdateThread extends Thread {
            
            /**
             * Weak, so the thread does not keep the message alive; if the message has been
             * collected by the time run executes, no update is made.
             */
            private WeakReference<ShortMessage> messageRef;
            private ContentValues values;
            
            public MessageUpdateThread(final ShortMessage message, ContentValues values) {
                // Copies the values so the caller's ContentValues can change after the thread is
                // created without affecting this update.
                this.values = new ContentValues(values);
                this.messageRef = new WeakReference<ShortMessage>(message);
            }
            
            @Override
            public final void run() {
                ShortMessage message = messageRef.get();
                if (message != null) {
                    // Looks up the stored message by mServerId; a null result skips the update.
                    EmailContent.Message msg = EmailContent.Message.a(adapter.context, message.mServerId);
                    if (msg != null) {
                        // The row uri is built from EmailContent.Message.a_5 and the found
                        // message's ae value; the flags values then go to
                        // calendarHelper.startUpdate with token 0.
                        Uri uri = ContentUris.withAppendedId(EmailContent.Message.a_5, msg.ae);
                        calendarHelper.startUpdate(0, null, uri, values, null, null,
                                0L);
                    }
                }
            }
        }
        
        /**
         * Same fields as ProcessedItemHolder, plus the invite_status group and the three answer
         * buttons.
         */
        public final class InviteItemHolder {
            View itemContainer;
            ImageView photo;
            ImageView photoMask;
            ImageView starIcon;
            ImageView readStatus;
            TextView sender;
            ImageView paperclip;
            ImageView reminder;
            ImageView acceptStatus;
            ImageView replyState;
            TextView date;
            TextView subject;
            TextView location;
            TextView time;
            ImageView leftItem;
            ImageView rightItem;
            ViewGroup inviteStatus;
            TextView acceptButton;
            TextView declineButton;
            TextView tentativeButton;
            TextView mailCount;
            
        }
        
        public InviteFactory(MessageListAdapter adapter) {
            super(adapter);
        }
        
        /**
         * Binding mirrors ProcessedInviteFactory, except that the answer buttons are wired up and
         * tagged with the row's message.
         */
        @Override
        public final View createView(int position, View convertView, ViewGroup parent) {
            View itemView;
            InviteItemHolder holder;
            
            if (convertView == null) {
                itemView = View.inflate(adapter.context, R.layout.alm_invite_email, null);
                
                holder = new InviteItemHolder();
                holder.itemContainer = (View) itemView.findViewById(R.id.middle_item_view);
                holder.photo = (ImageView) itemView.findViewById(R.id.alm_contact_photo);
                holder.photoMask = (ImageView) itemView.findViewById(R.id.alm_contact_photo_mask);
                holder.starIcon = (ImageView) itemView.findViewById(R.id.alm_star);
                holder.readStatus = (ImageView) itemView.findViewById(R.id.read_status);
                holder.sender = (TextView) itemView.findViewById(R.id.sender);
                holder.paperclip = (ImageView) itemView.findViewById(R.id.paperclip);
                holder.reminder = (ImageView) itemView.findViewById(R.id.reminder);
                holder.acceptStatus = (ImageView) itemView.findViewById(R.id.accept_status);
                holder.replyState = (ImageView) itemView.findViewById(R.id.reply_state);
                holder.date = (TextView) itemView.findViewById(R.id.date);
                holder.subject = (TextView) itemView.findViewById(R.id.subject);
                holder.location = (TextView) itemView.findViewById(R.id.location);
                holder.time = (TextView) itemView.findViewById(R.id.time);
                holder.leftItem = (ImageView) itemView.findViewById(R.id.left_item_view);
                holder.rightItem = (ImageView) itemView.findViewById(R.id.right_item_view);
                
                holder.inviteStatus = (ViewGroup) itemView.findViewById(R.id.invite_status);
                
                holder.acceptButton = (TextView) itemView.findViewById(R.id.alm_invite_accept);
                holder.declineButton = (TextView) itemView.findViewById(R.id.alm_invite_decline);
                holder.tentativeButton = (TextView) itemView.findViewById(R.id.alm_invite_tentative);
                
                // Listeners are attached once per inflated row; because they read the message from
                // tags, rebinding only has to refresh those tags.
                holder.photo.setOnTouchListener(photoTouchListener);
                
                holder.acceptButton.setOnTouchListener(inviteButtonTouchListener);
                holder.declineButton.setOnTouchListener(inviteButtonTouchListener);
                holder.tentativeButton.setOnTouchListener(inviteButtonTouchListener);
                
                holder.mailCount = (TextView) itemView.findViewById(R.id.mail_number);
                
                itemView.setTag(holder);
            } else {
                itemView = convertView;
            }
            
            holder = (InviteItemHolder) itemView.getTag();
            
            ((SlideItemView) itemView).remindersEnabled = adapter.showReminders;
            
            ShortMessage message = (ShortMessage) adapter.messages.get(position);
            itemView.setTag(R.id.message_data_tag, message);
            // Each button carries the message as its default tag, which is where
            // inviteButtonTouchListener reads it.
            holder.acceptButton.setTag(message);
            holder.declineButton.setTag(message);
            holder.tentativeButton.setTag(message);
            
            if (message.mFavorite == 1) {
                holder.starIcon.setVisibility(View.VISIBLE);
            } else {
                holder.starIcon.setVisibility(View.GONE);
            }
            
            if (message.size() > 1) {
                holder.mailCount.setText(String.valueOf(message.size()));
                holder.mailCount.setVisibility(View.VISIBLE);
            } else {
                holder.mailCount.setVisibility(View.GONE);
            }
            
            int acceptStatusId = 0;
            // getItemViewType sends any message with answer bits to type 2, so here the mask is
            // usually 0 and the status icon hidden.
            switch (((int) message.mFlags) & 0x1f0) {
                case 64:
                    acceptStatusId = R.drawable.alm_email_accept_token;
                    break;
                    
                case 128:
                    acceptStatusId = R.drawable.alm_email_decline_token;
                    break;
                    
                case 256:
                    acceptStatusId = R.drawable.alm_email_tentative_token;
                    break;
            }
            holder.acceptStatus.setImageResource(acceptStatusId);
            holder.acceptStatus.setVisibility(acceptStatusId == 0 ? View.GONE : View.VISIBLE);
            
            boolean unread = false;
            unread = message.mRead == 1;
            TextPaint senderPaint = holder.sender.getPaint();
            TextPaint subjectPaint = holder.subject.getPaint();
            
            if (unread) {
                senderPaint.setFakeBoldText(false);
                subjectPaint.setFakeBoldText(false);
                holder.readStatus.setVisibility(View.GONE);
            } else {
                senderPaint.setFakeBoldText(true);
                subjectPaint.setFakeBoldText(true);
                holder.readStatus.setVisibility(View.VISIBLE);
            }
            
            String location = null;
            if (message.mMeetingInfo != null) {
                addressParser.a(message.mMeetingInfo);
                location = addressParser.b("LOC");
                try {
                    long startDate = Long.valueOf(addressParser.b("DTSTART"));
                    long endDate = Long.valueOf(addressParser.b("DTEND"));
                    String format = "M月d日 kk:mm";
                    String startDateStr = DateFormat.format(format, startDate).toString();
                    String endDateStr = DateFormat.format(format, endDate).toString();
                    holder.time.setText(startDateStr + "-" + endDateStr);
                } catch (NumberFormatException e) {
                    holder.time.setText("");
                }
            }
            holder.location.setText(TextUtils.isEmpty(location) ? noLocationText : location);
            
            // Fetches the same message again through getItem; it is the same object already held
            // in message.
            ShortMessage shortMessage = (ShortMessage) adapter.getItem(position);
            
            if (adapter.selectionMode && adapter.isChecked(shortMessage.getId())) {
                holder.photoMask.setVisibility(View.VISIBLE);
            } else {
                holder.photoMask.setVisibility(View.GONE);
            }
            
            int reminder = 0;
            if (adapter.showReminders) {
                reminder = adapter.reminderPrefs.getBoolean(message.getId(), false) ? 1 : 0;
            }
            // Written back into the message, as in ProcessedInviteFactory.
            message.mReminder |= reminder;
            
            String emailAddress = message.mFromEmail;
            holder.photo.setTag(R.id.item_data_tag, message);
            holder.photo.setImageResource(R.drawable.alm_default_contact_photo);
            this.contactController.loadPhoto(holder.photo, emailAddress);
            holder.reminder.setVisibility(message.mReminder == 1 ? View.VISIBLE : View.GONE);
            holder.sender.setText(TextUtils.isEmpty(message.mFromName) ? message.mFromEmail : message.mFromName);
            holder.subject.setText(TextUtils.isEmpty(message.mSubject) ? noSubjectText : message.mSubject);
            holder.paperclip.setVisibility(message.mHasAttachment == 1 ? View.VISIBLE : View.GONE);
            
            if ((message.mFlags & 0x40000L) != 0) {
                holder.replyState.setVisibility(View.VISIBLE);
                holder.replyState.setImageResource(R.drawable.alm_reply_token);
            } else if ((message.mFlags & 0x80000L) != 0) {
                holder.replyState.setVisibility(View.VISIBLE);
                holder.replyState.setImageResource(R.drawable.alm_forward_token);
            } else {
                holder.replyState.setVisibility(View.GONE);
            }
            
            holder.date.setText(super.formatRelativeTime(message.mTimeStamp));
            
            if (unread) {
                holder.leftItem.setImageResource(R.drawable.alm_token_read);
            } else {
                holder.leftItem.setImageResource(R.drawable.alm_token_unread);
            }
            
            if (message.mReminder == 1) {
                holder.rightItem.setImageResource(R.drawable.alm_reminder);
            } else {
                holder.rightItem.setImageResource(R.drawable.alm_calendar_reminder);
            }
            
            if (message.getId().equals(adapter.currentMessageId)) {
                holder.itemContainer.setBackgroundResource(R.drawable.alm_list_item_bg_pressed);
            } else {
                holder.itemContainer.setBackgroundResource(R.drawable.new_conversation_read_selector);
            }
            
            if (adapter.isChecked(message.getId())) {
                holder.itemContainer.setBackgroundResource(R.drawable.alm_list_item_bg_pressed);
            }
            
            return itemView;
        }
        
        /**
         * Handles the three answer buttons. While pressed it shows a hover icon; on release it
         * records the answer in the calendar, rewrites the answer bits, updates the model, starts
         * a message update thread and a mailbox sync, marks the message read and shows a toast.
         */
        private View.OnTouchListener inviteButtonTouchListener = new View.OnTouchListener() {
            
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                // In selection mode the touch is left to the row.
                if (adapter.selectionMode) {
                    return false;
                }
                // The message comes from the tag set in createView, so it is the row's current
                // message even on a recycled view.
                ShortMessage message = (ShortMessage) view.getTag();
                int iconResourceId = 0;
                int response = 0;
                int toastResId = 0;
                final int action = event.getAction();
                
                // For each button, DOWN or MOVE shows the hover icon, UP picks response 1, 2 or 4
                // with its toast and normal icon, and CANCEL restores the normal icon; any other
                // action leaves iconResourceId at 0.
                switch (view.getId()) {
                    case R.id.alm_invite_accept: {
                        if (action == MotionEvent.ACTION_DOWN
                                || action == MotionEvent.ACTION_MOVE) {
                            iconResourceId = R.drawable.alm_event_accept_hover;
                        } else if (action == MotionEvent.ACTION_UP) {
                            response = 1;
                            toastResId = R.string.message_view_invite_toast_yes;
                            iconResourceId = R.drawable.alm_event_accept;
                        } else if (action == MotionEvent.ACTION_CANCEL) {
                            iconResourceId = R.drawable.alm_event_accept;
                        }
                        break;
                    }
                    case R.id.alm_invite_decline: {
                        if (action == MotionEvent.ACTION_DOWN
                                || action == MotionEvent.ACTION_MOVE) {
                            iconResourceId = R.drawable.alm_event_decline_hover;
                        } else if (action == MotionEvent.ACTION_UP) {
                            response = 2;
                            toastResId = R.string.message_view_invite_toast_no;
                            iconResourceId = R.drawable.alm_event_decline;
                        } else if (action == MotionEvent.ACTION_CANCEL) {
                            iconResourceId = R.drawable.alm_event_decline;
                        }
                        break;
                    }
                    case R.id.alm_invite_tentative: {
                        if (action == MotionEvent.ACTION_DOWN
                                || action == MotionEvent.ACTION_MOVE) {
                            iconResourceId = R.drawable.alm_event_maybe_hover;
                        } else if (action == MotionEvent.ACTION_UP) {
                            response = 4;
                            toastResId = R.string.message_view_invite_toast_maybe;
                            iconResourceId = R.drawable.alm_event_maybe;
                        } else if (action == MotionEvent.ACTION_CANCEL) {
                            iconResourceId = R.drawable.alm_event_maybe;
                        }
                        break;
                    }
                    default:
                        break;
                }
                
                // Every answer side effect runs only on ACTION_UP; ACTION_CANCEL only resets the
                // icon and records nothing.
                if (action == MotionEvent.ACTION_UP) {
                    ContentValues values = new ContentValues();
                    Context appContext = Email.app;
                    // The account's h value is sent as attendeeEmail, together with the message's
                    // calendar server id and the response code.
                    Account account = Account.a(appContext, Account.e(appContext));
                    String accountAddress = account.h;
                    values.put("calendarId", message.mCalendarServerId);
                    values.put("attendeeEmail", accountAddress);
                    values.put("attendeeStatus", Integer.valueOf(response));
                    
                    // Hands the attendee update for CalendarContract.a.b to calendarHelper with
                    // token 0.
                    calendarHelper.startUpdate(0, null, CalendarContract.a.b, values, null, null,
                            0L);
                    
                    // A fresh ContentValues, so the flags update does not carry the attendee
                    // fields sent above.
                    values = new ContentValues();
                    
                    // replace the answer bits of the flags with the chosen response
                    long flag = 0;
                    switch (response) {
                        case 1:
                            flag = 64L;
                            break;
                            
                        case 2:
                            flag = 128L;
                            break;
                            
                        case 4:
                            flag = 256L;
                            break;
                            
                        default:
                            break;
                            
                    }
                    // Clears bits 0x1f0 of the old flags and sets the one for the response.
                    // Example: mFlags 0x40010 with decline (response 2) gives 0x80 | 0x40000 =
                    // 0x40080.
                    flag |= (((int) message.mFlags) & ~0x1f0);
                    // With the answer bits now set in memory, getItemViewType returns 2 for this
                    // row on the next rebind, so the row switches to the processed layout.
                    message.mFlags = flag;
                    
                    // The same flag value goes to the model by server id and into values for
                    // MessageUpdateThread.
                    ModelManager.getInstance(adapter.context).getMailItemModel().modifyMailItemFlagByServerId(message.mServerId, flag);
                    values.put("flags", Long.valueOf(flag));
                    
                    adapter.notifyDataSetChanged();

                    // Runs the message row update away from the UI thread.
                    MessageUpdateThread updateThread = new MessageUpdateThread(message, values);
                    updateThread.start();
                    
                    HashSet<String> serverIds = new HashSet<String>();
                    serverIds.add(message.mServerId);
                    // Requests a sync of the message's mailbox limited to this one server id.
                    MailSyncManager.getInstance(adapter.context).syncMailbox(true, message.mMailboxKey, serverIds, false);
                    
                    // Answering also marks the message read in the model by server id, and the
                    // list is redrawn again afterwards.
                    ModelManager.getInstance(adapter.context).getMailItemModel().modifyMailItemReadByServerId(message.mServerId, true);
                    adapter.notifyDataSetChanged();
                    
                    // Shows the toast text chosen for the released button.
                    Toast.makeText(adapter.context.getApplicationContext(), toastResId, Toast.LENGTH_SHORT)
                            .show();
                }
                
                TextView view2 = (TextView) view;
                // Sets the button's top compound drawable; for actions that chose no icon, 0
                // removes it.
                view2.setCompoundDrawablesWithIntrinsicBounds(0, iconResourceId, 0, 0);
                
                return true;
            }
        };
        
        /**
         * The same behaviour as ProcessedInviteFactory's photo listener: a touch that starts and
         * ends inside the photo opens the sender's contact popup.
         */
        private View.OnTouchListener photoTouchListener = new View.OnTouchListener() {
            
            private boolean pressed;
            
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // In selection mode the touch is not consumed, so the row receives it instead.
                if (adapter.selectionMode) {
                    return false;
                }
                int action = event.getAction();
                float x = event.getRawX();
                float y = event.getRawY();
                
                switch (action) {
                    case MotionEvent.ACTION_UP:
                        // show the contact popup when the touch ends inside the photo
                        if (pressed) {
                            pressed = ViewFinder.contains(v, x, y);
                            if (pressed) {
                                ShortMessage message = (ShortMessage) v.getTag(R.id.item_data_tag);
                                String displayName = message.mFromName;
                                if (TextUtils.isEmpty(displayName)) {
                                    displayName = message.mFromEmail;
                                }
                                new ContactActionPopup(v.getContext(), v, message.mFromEmail, displayName).show();
                            }
                        }
                        
                        break;
                    case MotionEvent.ACTION_DOWN:
                        pressed = ViewFinder.contains(v, x, y);
                        break;
                    default:
                        break;
                }
                
                return true;
            }
        };
        
    }
    
}
