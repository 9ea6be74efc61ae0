/*
 * Binds message rows from a cursor into list item views in two modes. The normal mode builds a
 * mail list from SlideItemView rows. The search mode applies when searchMode is set and
 * searchResultCount is positive, and it picks one of three row layouts per row from the row's
 * meeting and flag columns. Two nested loaders produce the cursors: MessagesCursorLoader runs the
 * list query and wraps its result in MessageListCursor together with account and mailbox state,
 * while MergeSearchCursorLoader builds a LIKE selection over header and body columns from
 * SearchParams. Normal mode routes positions through positionMap and hiddenPositions, which are
 * reset whenever the cursor is swapped or changed.
 */
package com.alibaba.cloudmail.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.graphics.Bitmap;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;

import com.alibaba.alimei.model.ShortMessage;
import com.alibaba.cloudmail.AccountChecker;
import com.alibaba.cloudmail.Email;
import com.alibaba.cloudmail.MessageListContext;
import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.listitemslide.SlideListItemController;
import com.alibaba.cloudmail.contacts.ContactController;
import com.alibaba.cloudmail.data.ThrottlingCursorLoader;
import com.alibaba.cloudmail.messagelist.MessageInviteItem;
import com.alibaba.cloudmail.messagelist.MessageInviteProcessedItem;
import com.alibaba.cloudmail.messagelist.SearchItemType;
import com.alibaba.cloudmail.messagelist.SlideItemView;
import com.alibaba.cloudmail.util.AddressUtil;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.SearchParams;
import com.android.emailcommon.utility.Utility;
import com.novoda.imageloader.core.OnBitmapLoadedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.james.mime4j.codec.EncoderUtil;

public class MessagesAdapter extends CursorAdapter
    implements OnScrollListener{

	/**
	 * When true, getView gives each normal row a background paint taken from conversationHelper
	 * for the row's account-key column; otherwise the paint is null.
	 */
	private boolean threadMode;
	
    /** The projection for the message list queries. */
    static final String[] PROJECTION = {
            "_id",
            "mailboxKey",
            "accountKey",
            "displayName",
            "subject",
            "timeStamp",
            "flagRead",
            "flagFavorite",
            "flagAttachment",
            "flags",
            "snippet",
            "toList",
            "syncServerId",
            "threadTopic",
            "lastReadTime",
            "reminder",
            "calendarId",
            "fromList",
            "meetingInfo",
            "conversationId"
    };

    /**
     * Rows are read by index from whatever cursor is bound, so any cursor given to this adapter
     * must keep these columns at the same positions as PROJECTION.
     */
    final static int COLUMN_MAILBOX_KEY = 1;
    final static int COLUMN_ACCOUNT_KEY = 2;
    final static int COLUMN_SUBJECT = 4;
    final static int COLUMN_DATE = 5;
    final static int COLUMN_READ = 6;
    final static int COLUMN_FAVORITE = 7;
    final static int COLUMN_ATTACHMENTS = 8;
    final static int COLUMN_FLAGS = 9;
    final static int COLUMN_SNIPPET = 10;
    final static int COLUMN_TO_LIST = 11;
    final static int COLUMN_SYNC_SERVER_ID = 12;
    final static int COLUMN_THREAD_TOPIC = 13;
    final static int COLUMN_REMIND = 15;
    final static int COLUMN_FROM_LITS = 17;
    final static int COLUMN_MEETING_INFO = 18;
    

    private final AccountChecker conversationHelper;

    /**
     * Holds read and favorite toggles keyed by a row's sync server id; a non-null toggle overrides
     * the cursor column in getView.
     */
    private final MailSyncManager flagStore;

    private String searchText;

    /**
     * Search-mode row layouts and the raw position mapping are used only while this is above zero
     * together with searchMode.
     */
    private int searchResultCount;

    // Current scroll state of the list
    private int scrollState = 0;
    
    /**
     * Maps a visible list position to a cursor row. get(position, position) falls back to the same
     * index, so an empty map means the identity mapping.
     */
    private SparseIntArray positionMap = new SparseIntArray();
    
    /**
     * Its size is subtracted from the cursor count in normal mode, so each entry removes one row
     * from the list.
     */
    private ArrayList<Integer> hiddenPositions = new ArrayList<Integer>();
    
    private ArrayList<Long> hiddenIds = new ArrayList<Long>();

    /**
     * Compared with a search row's message id to draw that row as pressed.
     */
    public long selectedId;

    /**
     * Compared with a normal row's threadKey to draw that row as pressed.
     */
    public String selectedServerId;

    private final Callback callback;

    private final HashSet<Long> selectedItems = new HashSet<Long>();

    private final HashSet<String> serverIds = new HashSet<String>();

    private boolean showRecipients = true;

    private HashMap<Long, Integer> mailboxTypeCache;

    protected ContactController contactController;

    public interface Callback {

    }

    /**
     * Set as the tag only on views inflated for search mode, so getView can reach the typed search
     * row without searching the hierarchy.
     */
    final class ViewHolder {
        View itemView;

    }

    /**
     * Constructor
     *
     * @param context The current context
     * @param callback The callback to perform certain actions
     */
    public MessagesAdapter(final Context context, Callback callback,
            boolean showRecipientsParam) {
        // The cursor starts as null and flags 0 turns off CursorAdapter's auto-requery and content
        // observer, so new data arrives only through swapCursor or changeCursor. mContext becomes
        // the application context, which getView then uses for inflation and resources.
        super(context.getApplicationContext(), null, 0);
        mailboxTypeCache = new HashMap<Long, Integer>();

        this.conversationHelper = AccountChecker.getInstance(context);
        this.flagStore = MailSyncManager.getInstance(context);
        this.callback = callback;
        searchMode = false;

        initialized = true;
        contactController = ContactController.getInstance(context);
    }

    /**
     * Only affects rows for which the value cached in mailboxTypeCache is 5; those rows then show
     * the sender instead of the to-list names.
     */
    public final void hideRecipients(boolean hide) {
        showRecipients = !hide;
    }

    public final boolean isSelected(MessageListItem itemView) {
        return selectedItems.contains(itemView.messageId);
    }

    /**
     * Create or inflate a view to back a particular item in the list.
     */
    private View newItemView(Context context, Cursor cursor, ViewGroup parent) {
        // Views are inflated with a null parent, so the layout's own root is returned unattached.
        LayoutInflater inflater =
            (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewHolder holder = new ViewHolder();
        View v;
        // Outside search mode the layout root is later cast to SlideItemView in getView, and no
        // ViewHolder tag is set.
        if(!searchMode || !(searchResultCount > 0)){
            v =  inflater.inflate(R.layout.message_list_item, null);
        }else{
        	// The cursor must already be moved to the row, as getView does before calling here.
        	int itemType = getCursorItemType(cursor);
    		if(itemType == SearchItemType.TYPE_NORMAL){
    			v = inflater.inflate(R.layout.message_list_item_normal_search, null);
    			holder.itemView = (MessageListItemSearch) v;
    		}else if(itemType == SearchItemType.TYPE_INVITE_PROCESSED){
    			v = inflater.inflate(R.layout.alm_message_search_invite_processed_item, null);
    			holder.itemView = (MessageInviteProcessedItem) v;
    		}else{
    			v = inflater.inflate(R.layout.alm_message_search_invite_item, null);
    			holder.itemView = (MessageInviteItem) v;
    		}
    		v.setTag(holder);
        }

        return v;
    }

    /**
     * Creates the loader that runs a local search for messages.
     *
     * @param context The current context
     * @param listContext The message list being searched
     * @param searchParams The parameters for the search
     * @return The corresponding loader for doing the query
     */
    public static MergeSearchCursorLoader createSearchLoader(final Context context,MessageListContext listContext,
            SearchParams searchParams) {
        // Logging happens only when both debug switches are on; the loader is created either way.
        if (com.android.emailcommon.c.c) {
            if (Email.isDebug) {
                Log.d("Email", "MessagesAdapter createSearchLoader" + " listContext=" + listContext);
            }
        }
       
        return new MergeSearchCursorLoader(context, listContext, searchParams);
    }

	public final boolean isSearchPending() {
        return searchInProgress;
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // The position mapping refers to rows of the old cursor, so it is dropped before the new
        // cursor is installed.
        clearPositions();
        return super.swapCursor(cursor);
    }

    @Override
    public void changeCursor(Cursor cursor) {
        clearPositions();
        super.changeCursor(cursor);
    }

    @Override
    public int getViewTypeCount() {

        // In search mode the three item kinds need separate recycling pools, so the ListView gets
        // SearchItemType.TYPE_COUNT types.
        if (searchMode && (searchResultCount > 0)) {
            return SearchItemType.TYPE_COUNT;
        } else {
            return super.getViewTypeCount();
        }
    }
    
    private int getCursorItemType(Cursor cursor){
    	// A null cursor is treated as a normal row.
    	if(cursor == null){
    		return SearchItemType.TYPE_NORMAL;
    	}
    	int itemType = SearchItemType.TYPE_NORMAL;
        String meetingInfo = cursor.getString(COLUMN_MEETING_INFO);
        int flags = cursor.getInt(COLUMN_FLAGS);
        String from = cursor.getString(COLUMN_FROM_LITS);
        // A row counts as an invite only when its meeting-info column is non-null; otherwise it
        // stays TYPE_NORMAL.
        if(meetingInfo != null){
        	String selfEmail = Account.a(mContext, Account.e(mContext)).h;
        	String fromEmail = AddressUtil.getAddress(from);
        	// An invite not yet handled and not sent by this account is still pending
        	if((flags & 0x1f0) == 0 && !selfEmail.equals(fromEmail)){
        		itemType = SearchItemType.TYPE_INVITE_UNPROCESSED;
        	}else{
        		itemType = SearchItemType.TYPE_INVITE_PROCESSED;
        	}
        }
        if(cursor.getPosition() == 0)
        Log.d("xxxx", "type = " + itemType + ", mettingInfo = " + meetingInfo);
        return itemType;
    }

    @Override
    public int getItemViewType(int position) {
        if (searchMode && (searchResultCount > 0)) {
            // CursorAdapter.getItem returns the cursor moved to that position, so the type is read
            // from that row.
            return getCursorItemType((Cursor)getItem(position));
        } else {
            return super.getItemViewType(position);
        }
    }
    
    private void clearPositions(){
    	this.positionMap.clear();
    	this.hiddenPositions.clear();
    }

    @Override
    public Object getItem(int position) {
        if (searchMode && (searchResultCount > 0)) {
            return super.getItem(position);
        } else {
        	// Normal mode looks up the cursor row through positionMap, falling back to the same
        	// position when no mapping exists.
        	return super.getItem(positionMap.get(position, position));
        }
    }

    @Override
    public long getItemId(int position) {
        if (searchMode && (searchResultCount > 0)) {
            return super.getItemId(position);
        } else {
        	return super.getItemId(positionMap.get(position, position));
        }
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (searchMode && (searchResultCount > 0)) {
            return super.getDropDownView(position, convertView, parent);
        } else {
        	return super.getDropDownView(positionMap.get(position, position), convertView, parent);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        // The cursor is moved to the raw position here, not through positionMap, and every column
        // read below comes from that row.
        final Cursor c = getCursor();
        c.moveToPosition(position);
        View itemView;
        if (convertView == null) {
            // Get a new view
            itemView = newItemView(mContext, c, parent);
        } else {
            // Recycle an existing view
            itemView = convertView;
        }
        Context context = mContext;

        // In search mode the recycled view may still be of another item class, so each branch
        // checks the class and inflates a fresh view of the needed kind when it does not match,
        // returning that view instead.
        if (searchMode && (searchResultCount > 0)) {
        	final ViewHolder holder = (ViewHolder) itemView.getTag();
        	int itemType = getCursorItemType(c);
            if(itemType == SearchItemType.TYPE_NORMAL) {
            	MessageListItemSearch itemView1;
            	 if(itemView instanceof MessageListItemSearch){
                 	itemView1 = (MessageListItemSearch) holder.itemView;
                 }else{
                 	final View view = newItemView(context, c, null);
                 	final ViewHolder vh = (ViewHolder) view.getTag();
                 	itemView1 = (MessageListItemSearch) vh.itemView;
                 	itemView = view;
                 }
                // The row's background is reset on every bind because recycled views keep the
                // pressed background from their previous row.
                itemView1.bindCursor(c, searchMode, searchText, searchResultCount, scrollState);
                
                if(itemView1.messageId == selectedId){
                	itemView1.setBackgroundResource(R.drawable.alm_list_item_bg_pressed);
                }else {
                	itemView1.setBackgroundResource(R.drawable.new_conversation_read_selector);
                }
            }else if(itemType == SearchItemType.TYPE_INVITE_PROCESSED){
            	MessageInviteProcessedItem itemView1;
            	if(itemView instanceof MessageInviteProcessedItem){
                	itemView1 = (MessageInviteProcessedItem) holder.itemView;
                }else{
                	final View view = newItemView(context, c, null);
                	final ViewHolder vh = (ViewHolder) view.getTag();
                	itemView1 = (MessageInviteProcessedItem) vh.itemView;
                	itemView = view;
                }
                itemView1.bindCursor(c, searchMode, searchText, searchResultCount, scrollState);
                if(itemView1.messageId == selectedId){
                	itemView1.setBackgroundResource(R.drawable.alm_list_item_bg_pressed);
                }else {
                	itemView1.setBackgroundResource(R.drawable.new_conversation_read_selector);
                }
            }else{
            	MessageInviteItem itemView1;
            	if(itemView instanceof MessageInviteItem){
                	itemView1 = (MessageInviteItem) holder.itemView;
                }else{
                	final View view = newItemView(context, c, null);
                	final ViewHolder vh = (ViewHolder) view.getTag();
                	itemView1 = (MessageInviteItem) vh.itemView;
                	itemView = view;
                }
                // Invite rows get the adapter itself as well, and they expose their id as itemId
                // rather than messageId.
                itemView1.bind(this, c, searchMode, searchText, searchResultCount, scrollState);
                if(itemView1.itemId == selectedId){
                	itemView1.setBackgroundResource(R.drawable.alm_list_item_bg_pressed);
                }else {
                	itemView1.setBackgroundResource(R.drawable.new_conversation_read_selector);
                }
            }
        } else {
        	
            // The cast needs the message_list_item layout root to be a SlideItemView whose content
            // view is a MessageListItem.
            final MessageListItem item =  (MessageListItem)((SlideItemView) itemView).getContentView();
            ImageView photoIcon = (ImageView) ((SlideItemView) itemView).getReadIcon();
            ImageView remindIcon = (ImageView) ((SlideItemView) itemView).getRemindIcon();
            item.setMessagesAdapter(this, searchMode, searchText);
            item.setOnTouchListener(null);
            // While SlideListItemController reports a dismiss in progress, none of the row data is
            // rebound, so the view keeps its current contents.
            if (!SlideListItemController.getInstance().isDismissing()) {
            // Copy values from cursor to view
            item.threadKey = c.getString(COLUMN_SYNC_SERVER_ID);
            item.messageId = c.getLong(COLUMN_MAILBOX_KEY);
            item.conversationId = c.getLong(COLUMN_ACCOUNT_KEY);
            item.reminderState = c.getInt(COLUMN_REMIND);
            item.labelName = c.getString(COLUMN_THREAD_TOPIC);
            item.contactPhoto = null;
            // A pending toggle in flagStore wins over the stored read column; readStatusChanged is
            // passed to setSubjectAndSnippet when the computed value differs from the view's
            // previous unread field.
            Boolean toggledRead = flagStore.getToggledRead(item.threadKey);
            boolean isRead = (toggledRead != null ? toggledRead : (c.getInt(COLUMN_READ) != 0));
            Log.d("MessagesId", "toggllingRead = " + toggledRead + " isRead = " + isRead 
            		+ " itemView.serverId = " + item.threadKey);
            boolean readStatusChanged = (isRead != item.unread);
            item.unread = isRead;
            if(item.unread){
            	photoIcon.setImageResource(R.drawable.alm_token_read);
            }else{
            	photoIcon.setImageResource(R.drawable.alm_token_unread);
            }
            // Only reminder state 1 enables the reminder icon; any other value disables it.
            if(item.reminderState == 1){
            	remindIcon.setEnabled(true);
            }else{
            	remindIcon.setEnabled(false);
            }
            item.accountName = c.getString(COLUMN_SYNC_SERVER_ID);

            Boolean toggledStar = flagStore.getToggledFavorite(item.threadKey);
            item.starred = (toggledStar != null ? toggledStar : (c.getInt(COLUMN_FAVORITE) != 0));
            int flags = c.getInt(COLUMN_FLAGS);
            // Flag bits are tested independently, so a row can be marked with an invite, a reply
            // and a forward at the same time.
            item.hasInvite = (flags & 4) != 0;
            item.replied = (flags & 0x40000) != 0;
            item.forwarded = (flags & 0x80000) != 0;
            item.hasAttachment = c.getInt(COLUMN_ATTACHMENTS) != 0;
            item.setDate(c.getLong(COLUMN_DATE));

            final long messageMailboxId = item.messageId;
            // Mailbox types are cached per mailbox id
            Integer type = mailboxTypeCache.get(messageMailboxId);
            if (type == null) {
                type = Mailbox.e(context, messageMailboxId);
                mailboxTypeCache.put(messageMailboxId, type);
            }

            // When showing recipients, the to-list is parsed, and each address adds b() when
            // non-null, otherwise a(). The parts are joined with "、": two addresses give "X、Y". An
            // empty list or a null first entry shows the no_recipient string.
            if (type.intValue() == 5 && showRecipients) {
                // Show the recipient names instead of the sender
                final com.android.emailcommon.mail.a[] addresses =
                        com.android.emailcommon.mail.a.g(c.getString(COLUMN_TO_LIST));
                if (addresses != null && addresses.length != 0 && addresses[0] != null) {
                    item.sender = "";
                    for (int i = 0; i < addresses.length; i++) {
                        if (addresses[i].b() != null) {
                            item.sender += addresses[i].b();
                        } else {
                            item.sender += addresses[i].a();
                        }
                        if (item.sender != null && i != addresses.length - 1) {
                            item.sender += "、";
                        }
                    }
                } else {
                    item.sender = context.getResources()
                            .getString(R.string.no_recipient);
                }
            } else {
                // For other rows the from-list is parsed into one address, using b() when
                // non-empty and otherwise a(). If parsing gives null, sender keeps whatever value
                // the recycled view had.
                final String sender = c.getString(COLUMN_FROM_LITS);
                com.android.emailcommon.mail.a addr = com.android.emailcommon.mail.a.f(sender);
                if (addr != null) {
                	if(!TextUtils.isEmpty(addr.b()))
                		item.sender = addr.b();
                	else
                		item.sender = addr.a();
                }
            
            }
            item.setSubjectAndSnippet(c.getString(COLUMN_SUBJECT), c.getString(COLUMN_SNIPPET),
                    readStatusChanged);

            item.backgroundPaint =
                   threadMode ? conversationHelper.getPaint(c.getLong(COLUMN_ACCOUNT_KEY)) : (null);

            // Set the search teaser parameters
            if (searchText != null && item.snippet != null) {
                // Get the teaser params from the cursor
                item.snippet = com.android.emailcommon.utility.m.a(
                        c.getString(COLUMN_SNIPPET), searchText);
            }
	
	        // The from-list string serves as the photo cache key; an empty value becomes null so
	        // no lookup uses an empty key.
	        String contactKey = c.getString(COLUMN_FROM_LITS);
           
	        if(TextUtils.isEmpty(contactKey)) {
	        	contactKey = null;
	        }
	        // The tag records which key this view currently shows, so the async callback below can
	        // tell if the view was recycled for another row meanwhile.
	        item.setTag(contactKey);
	        Bitmap contactBitmap = contactController.getCachedBitmap(contactKey);
	        if (contactBitmap != null) {
	            // contact photo cache hit
	            item.contactPhoto = contactBitmap;
	        } else if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
	            // Contact photo cache miss, load it
	            final String imageKey = contactKey;
	            contactController.loadBitmap(contactKey, new OnBitmapLoadedListener() {
	
	                private String tagValue = imageKey;
	
	                @Override
	                public void onBitmapLoaded(Bitmap bitmap) {
	                    String tag = (String) (item.getTag());
	                    // A result that arrives after the view was rebound to a different key is
	                    // dropped, so a recycled row never shows another sender's photo.
	                    if (bitmap != null && tagValue != null
	                            && tagValue.equals(tag)) {
	                        item.setContactPhoto(bitmap);
	                    }
	                }
	            });
	        }
              // During a touch scroll, rows whose unread field is false are given swipeState 1.
              if (SlideListItemController.getInstance().getScrollState() ==
                      OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && !item.unread) {
                  item.swipeState = 1;
              }
	        if(selectedServerId != null && selectedServerId.equals(item.threadKey)){
	        	item.setBackgroundResource(R.drawable.alm_list_item_bg_pressed);
	        }else {
	        	item.setBackgroundResource(R.drawable.new_conversation_read_selector);
	        }
            
	        // Runs after the selectedServerId check, so a row in selectedItems is drawn pressed
	        // even when the server id does not match.
	        if(isSelected(item)){
	        	item.setBackgroundResource(R.drawable.alm_list_item_bg_pressed);
	        }
	       
        }
        }
        return itemView;
    }

    private boolean searchInProgress = false;

    private boolean searchMode = false;

    private boolean initialized = false;

    @Override
    public int getCount() {
        // Normal mode hides rows by shrinking the count, for example 20 cursor rows with 3 hidden
        // positions report 17.
        if (searchMode && (searchResultCount > 0)) {
            return super.getCount();
        } else {
            return super.getCount() - hiddenPositions.size();
        }
    }
    
    /**
     * Runs a local search by setting a LIKE selection on the base loader's message query, sorted
     * by newest timeStamp first, and returns the loaded cursor.
     */
    public static class MergeSearchCursorLoader extends ThrottlingCursorLoader{
    	
    	private final long accountId;
    	
    	private final long mailboxId;
    	
        protected final Context context;

        /**
         * Account and mailbox are looked up on the first load and kept for later loads once found.
         */
        private Account account = null;

        private Mailbox mailbox = null;

        private int mailboxTypeFilter = -1;

        private int flagsFilter = 0;

        private boolean useAccountFilter = false;

        private boolean useMailboxFilter = false;

        private String selectionText = null;

        private String escapedQuery = null;

        private ArrayList<String> selectionArgList = new ArrayList<String>();
        
        /**
         * While true, content changes are counted instead of forwarded; deliverPendingChange
         * releases them.
         */
        private boolean changePending = false;
        
        private int pendingChangeCount = 0;
        
        private final MessageListContext messageListContext;
        
        private SearchParams searchParams;

        public MergeSearchCursorLoader(Context context,MessageListContext listContext,
                SearchParams params) {
            super(context, EmailContent.Message.a_5,
                    ShortMessage.MESSAGE_ITEM_PROJECTION, null, null, "timeStamp DESC");
        	this.context = context;
        	messageListContext = listContext;
            this.searchParams = params;
            accountId = listContext.accountId;
    		mailboxId = listContext.mailboxId;
        }

		@Override
		protected void onStartLoading() {
			super.onStartLoading();
		}

        @Override
        public void onCanceled(Cursor cursor) {
            super.onCanceled(cursor);
        }

		/**
		 * Changes that arrive while changePending is false are dropped without calling super, so
		 * they trigger no reload.
		 */
		@Override
		public void onContentChanged() {
            if (changePending) {
                pendingChangeCount++;
            }
		}
		
        /**
         * However many changes were counted, only one reload is triggered: three counted changes
         * still cause one super.onContentChanged call, and the counter is reset to zero.
         */
        public final void deliverPendingChange() {
        	if(changePending){
        		changePending = false;
        		if(pendingChangeCount > 0){
        			pendingChangeCount = 0;
                	super.onContentChanged();
        		}
        	}
        }
        
        @Override
        public Cursor loadInBackground() {
            // A non-negative mailbox id whose mailbox cannot be loaded ends the load with a null
            // cursor, as does a missing account.
            if(mailbox == null && messageListContext.getMailboxId() >= 0L){
            	mailbox = Mailbox.a(context, messageListContext.getMailboxId());
            	if(mailbox == null){
            		return null;
            	}
            }
            if(account == null){
            	account = Account.a(context, accountId);
            	if(account == null){
            		return null;
            	}
            }
           return doQueryHighlighting();
        }   
        
        private Cursor doQueryHighlighting() {
            final SearchParams searchParams1 = this.searchParams;
            // An empty or null search text gives a null cursor without querying.
            boolean filterNonEmpty = !TextUtils.isEmpty(searchParams1.c);
            if (!filterNonEmpty) {
                return null;
            }
            account.c(context);
            final String baseSelection = EmailContent.Message.a(context, accountId, -8L);
            String rawQuery = null;
            if (searchParams1.c != null) {
            	// All spaces are removed before matching, so "a b" searches for "ab".
            	rawQuery = searchParams1.c.replaceAll(" ", "");
            }
            // The plain escaped text is matched against displayName, subject and body columns,
            // while the encoded form is used for the address lists.
            final String query = escapeLike(rawQuery);
            // The encoded form matches header columns that store MIME encoded words
        	final String encoded = EncoderUtil.encodeIfNecessary(rawQuery, EncoderUtil.Usage.WORD_ENTITY, 0);
        	final String encodedQuery;
        	// For an encoded word of the form =?charset?enc?text?=, the search starts from the '?'
        	// before the closing "?=", so the prefix up to and including the third '?' is kept and
        	// % is inserted before the escaped text, with the closing "?=" removed.
        	if (encoded.startsWith("=?") && encoded.endsWith("?=")) {
        		int secondQMIndex = encoded.lastIndexOf("?", encoded.length()-3);
        		String before = encoded.substring(0, secondQMIndex+1);
        		encodedQuery = before + "%" + escapeLike(encoded.substring(secondQMIndex+1, encoded.length()-2));
        	} else {
        		encodedQuery = escapeLike(encoded);
        	}
            final String likeQuery = " LIKE '%" + query + "%' ESCAPE \"\\\"";
            final String likeEncodedQuery = " LIKE '%" + encodedQuery + "%' ESCAPE \"\\\"";

            // Starting from a condition that is never true lets each chosen column be appended
            // with " OR ", and a filter value that selects no group matches nothing.
            String where = "(1=2)";

            // Value 0 selects every column group, while 3, 4, 2 and 1 each select one group:
            // sender, recipients, subject or body. For example, h 2 with query abc gives "(1=2) OR
            // subject LIKE '%abc%'" plus the ESCAPE clause.
            if(searchParams1.h == 0 || searchParams1.h == 3){
                where += " OR displayName" + likeQuery;
                where += " OR fromList" + likeEncodedQuery;
            }
            if(searchParams1.h == 0 || searchParams1.h == 4){
            	where += " OR toList" + likeEncodedQuery;
            	where += " OR ccList" + likeEncodedQuery;
            }
            if(searchParams1.h == 0 || searchParams1.h == 2){
            	where += " OR subject" + likeQuery;
            }
            if(searchParams1.h == 0 || searchParams1.h == 1){
                // Body text lives in the Body table, so matching message ids are found through a
                // subquery on messageKey.
                String bodySelection = "SELECT messageKey FROM Body WHERE (textContent" + likeQuery
                        + " OR htmlContent" + likeQuery + ")";
                where += " OR _id IN (" + bodySelection + ")";
            }
            
            selectionText = baseSelection + " AND (" + where + ")";
            setSelection(selectionText);
            // The base loader runs the query with the selection set just above.
            final Cursor c2 = super.loadInBackground();

            
            return c2;
        }
        
        /**
         * We have to escape backslash, percent, quote, underscore and space for LIKE in sqlite3
         *
         * @param text
         * @return escaped string
         */
        private static String escapeLike(String text) {
            // Backslashes are doubled first so the escape backslashes added for %, _ and space are
            // not doubled again. For example, 50%_off becomes 50\%\_off, and a quote is doubled to
            // stay inside the SQL string literal.
            return text.replaceAll("\\\\", "\\\\\\\\").replaceAll("%", "\\\\%")
                .replaceAll("\\'", "\\'\\'").replaceAll("_", "\\\\_")
                .replaceAll(" ", "\\\\ ");
        }
    }

       
    /**
     * Loads the message list with PROJECTION and wraps the cursor with account, mailbox and filter
     * state for the list screen.
     */
    public static class MessagesCursorLoader extends ThrottlingCursorLoader {
        protected final Context context;
        
        private final long accountId;
        
        private final long mailboxId;
        
        private final MessageListFilter.MessageFilter filter;
        
        private boolean useDefaultSelection = true;
        private String selection = null;
        private String[] selectionArgs = null;

        public MessagesCursorLoader(Context context,MessageListContext listContext, 
        		String selection, String[] selectionArgs, String sortOrder) {
            super(context, EmailContent.Message.a_5,
                    MessagesAdapter.PROJECTION, selection, selectionArgs, sortOrder);
            this.context = context;
            this.accountId = listContext.accountId;
            this.mailboxId = listContext.mailboxId;
            this.filter = listContext.getFilter();
            this.selection = selection;
            this.selectionArgs = selectionArgs;
        }
        
        /**
         * Builds a loader for an account with no mailbox: mailboxId -1 leaves account and mailbox
         * null in the result cursor and inviteCount at -1.
         */
        public MessagesCursorLoader(Context context,Long accountId,String selection,
                String[] selectionArgs, String sortOrder) {
              super(context, EmailContent.Message.a_5,
                      MessagesAdapter.PROJECTION, selection, selectionArgs, sortOrder);
              this.context = context;
              this.accountId = accountId;
              this.mailboxId = -1L;
              this.filter = null;
              this.selection = selection;
              this.selectionArgs = selectionArgs;
          }

        @Override
        public void deliverResult(Cursor cursor) {
        	// While SlideListItemController reports a locked scroll, a new result is closed
        	// instead of delivered, so the list keeps its current cursor until a later load.
        	if (SlideListItemController.getInstance().isScrolling() &&
        			SlideListItemController.getInstance().isLocked() ) {
        		cursor.close();
        	} else {
        		super.deliverResult(cursor);
        	}
        }

        @Override
        public void onContentChanged() {
            super.onContentChanged();
        }
        
        @Override
        public Cursor loadInBackground() {
            // A selection passed to the constructor overrides the default selection built for the
            // account and mailbox.
            String sel = EmailContent.Message.a(context, accountId, mailboxId);
            if (selection != null) {
                sel = selection;
                useDefaultSelection = false;
            } else {
                useDefaultSelection = true;
            }
            if(selectionArgs != null){
            	setSelectionArgs(selectionArgs);
            }
            setSelection(sel);

            Cursor cursor = super.loadInBackground();

            boolean available = true;
            boolean syncable = false;
            boolean refreshable = false;
            Account account = null;
            Mailbox mailbox = null;
            int inviteCount = -1;

            // For negative mailbox ids only -4 and -7 load an account; the others leave account
            // null with available still true.
            if (mailboxId < 0) {
                if (mailboxId == -4L ||
                        mailboxId == -7L) {
                    account = Account.a(context, accountId);
                }
            } else {
                mailbox = Mailbox.a(context, mailboxId);
                if (mailbox != null) {
                    account = Account.a(context, mailbox.i);
                    if (account != null) {
                    	syncable = account.c(context);
                        // The non-short-circuit & runs both lookups even when the first is false.
                        refreshable = Mailbox.g(context, mailboxId)
                                & account.k(context);
                    } else {
                        // A mailbox whose account cannot be found is dropped and the list is
                        // marked unavailable.
                        mailbox = null;
                        available = false;
                    }
                } else {
                    available = false;
                }
                // The count comes from a one-row query on this mailbox, with -1 as the default.
                inviteCount = Utility.a(context, 
                		Mailbox.a, new String[]{"_id", "messageCount"}, "_id=" + mailboxId, 
                		null, null, 1, Integer.valueOf(-1));
            }
            int flags = EmailContent.a(context, Account.a_5);
            MessageListCursor msgListCursor = new MessageListCursor(cursor,
                    available, account, mailbox, filter, syncable, refreshable, flags);

            msgListCursor.inviteCount = inviteCount;

            return msgListCursor;
        }
       

        
    }
    
    /**
     * This class lets us return extra values along with the cursor.
     */
    public static final class MessageListCursor extends CursorWrapper {
        public final boolean accountAvailable;

        public final Account account;

        public final Mailbox mailbox;

        public final MessageListFilter.MessageFilter filter;

        public final int flags;

        public final boolean flagA;

        public final boolean flagB;

        public int inviteCount = -1;

        /**
         * Callers pass syncable as flagA and refreshable as flagB; a null filter is stored as
         * MessageFilter.ALL.
         */
        private MessageListCursor(Cursor cursor, boolean accountAvailable,
                Account account, Mailbox mailbox, MessageListFilter.MessageFilter filter, boolean flagA, 
                boolean flagB, int flags) {
            super(cursor);
            this.accountAvailable = accountAvailable;
            this.account = account;
            this.mailbox = mailbox;
            this.filter = filter != null ? filter : MessageListFilter.MessageFilter.ALL;
            this.flagA = flagA;
            this.flagB = flagB;
            this.flags = flags;
        }
    }

    /* (non-Javadoc)
     * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Do nothing
    }

    /* (non-Javadoc)
     * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Reaching idle triggers a rebind so contact photos skipped during the scroll are
        // requested.
        this.scrollState = scrollState;
        if (this.scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            notifyDataSetChanged();
        }
    }

	/**
	 * getView is overridden and never calls bindView or newView, so all row binding lives in
	 * getView.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return null;
	}
}
