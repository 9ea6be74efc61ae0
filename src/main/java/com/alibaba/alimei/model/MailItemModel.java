/*
 * Keeps a singleton, in-memory index of ShortMessage summaries for the default account. Messages
 * are grouped per mailbox both as flat lists and as conversations, with a favorites list and a
 * capped recently-read list alongside. Every add goes through addMailItemInner, which files a
 * message by server id, conversation key and mailbox and then re-sorts newest first. Removals undo
 * each of these entries, and moves or server-id changes are a remove followed by an add. Most
 * change methods call mThrottle.trigger(), whose runnable calls notifyCallbacks. Readers get
 * per-mailbox lists, conversation lists, and previous/next neighbours for paging.
 */
package com.alibaba.alimei.model;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.alimei.Throttle;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MailItemModel {

	public static final String TAG = "MailItemModel";

	/**
	 * Query types read by getConversationMailItemsByMailboxId and
	 * getNoConversationMailItemsByMailboxId; any value other than QUERY_READ or QUERY_UNREAD
	 * returns every item.
	 */
	public static final int QUERY_ALL = 1;
	public static final int QUERY_READ = 2;
	public static final int QUERY_UNREAD = 3;

	/**
	 * Cap on mRecentyReadMessageList; index MAX_RECENTLY_MAILS - 1 is the slot that a newer read
	 * replaces once the list is full.
	 */
	private final int MAX_RECENTLY_MAILS = 10;

	/**
	 * Mailbox id to the flat list of that mailbox's messages, kept newest first by mComparator
	 * after each add.
	 */
	private HashMap<Long, List<ShortMessage> > mMailboxNoConversationMap = new HashMap<Long, List<ShortMessage>>();

	// map of serverid, message, exist in all mailboxs
	private HashMap<String, ShortMessage> mAllMailboxMailItemMap = new HashMap<String, ShortMessage>();

	// map : conversationId , ConversationItem
	private HashMap<String, MailItemConversation> mCacheConversationsMap = new HashMap<String, MailItemConversation>();

	/**
	 * Mailbox id to its conversations, re-sorted by mConversationComparator; holds the same
	 * objects as mCacheConversationsMap.
	 */
	private HashMap<Long, List<MailItemConversation> > mMailboxConversationMap = new HashMap<Long, List<MailItemConversation> >();

	/**
	 * Messages added with mFavorite == 1 or marked favorite later, kept newest first by timestamp.
	 */
	private ArrayList<ShortMessage> mFavoriteMessageList = new ArrayList<ShortMessage>();

	/**
	 * Up to MAX_RECENTLY_MAILS messages with a positive mLastReadTime, kept most recently read
	 * first.
	 */
	private ArrayList<ShortMessage> mRecentyReadMessageList = new ArrayList<ShortMessage>();

	/**
	 * Cache of mailbox ids already classified by cacheMailbox; an id sits in this list or in
	 * mSessionMailboxes, never both.
	 */
	private List<Long> mNoSessionMailboxes = new ArrayList<Long>();

	private List<Long> mSessionMailboxes = new ArrayList<Long>();

	/**
	 * Plain ArrayList with no locking, so a callback must not register or unregister itself from
	 * inside callback() while notifyCallbacks is iterating.
	 */
	private List<Callback> callbacks = new ArrayList<Callback>();

	private static Context mContext;

	/**
	 * Reset to null by clear(), so the next getInstance call builds a fresh model.
	 */
	private static MailItemModel mInstance;

	/**
	 * Loaded lazily from the default account on the first add; clear() resets it so the next add
	 * reloads it.
	 */
	public Account mAccount;

	private Throttle mThrottle;

	/**
	 * Runnable handed to the Throttle; it is the route by which trigger() calls reach the
	 * registered callbacks.
	 */
	Runnable mCallback=new Runnable() {

		@Override
		public void run() {
			notifyCallbacks();
		}
	};

	/**
	 * Orders conversations by the timestamp of their first short message, larger timestamps first.
	 * For timestamps 200 and 100 it returns -1, so the 200 conversation comes first.
	 */
	private Comparator<MailItemConversation> mConversationComparator = new Comparator<MailItemConversation>() {
		@Override
		public int compare(MailItemConversation o1, MailItemConversation o2) {
			return o1.getFirstShortMessage().mTimeStamp > o2.getFirstShortMessage().mTimeStamp ? -1: (o1.getFirstShortMessage().mTimeStamp < o2.getFirstShortMessage().mTimeStamp) ? 1 : 0;
		}
	};

	/**
	 * Newest first by mTimeStamp. With messages at 300, 100 and 200, sorting yields 300, 200, 100.
	 */
	private Comparator<ShortMessage>  mComparator= new Comparator<ShortMessage>(){
		@Override
		public int compare(ShortMessage sm1, ShortMessage sm2) {
			return sm1.mTimeStamp > sm2.mTimeStamp ? -1:(sm1.mTimeStamp < sm2.mTimeStamp ? 1 : 0);
		}
	};

	/**
	 * Most recently read first, by mLastReadTime, so the oldest read sits at the end of the list.
	 */
	private Comparator<ShortMessage>  mReadTimeComparator= new Comparator<ShortMessage>(){
		@Override
		public int compare(ShortMessage sm1, ShortMessage sm2) {
			return sm1.mLastReadTime > sm2.mLastReadTime   ? -1:(sm1.mLastReadTime  < sm2.mLastReadTime  ? 1 : 0);
		}
	};

	/**
	 * The context is stored only when the instance is first created; contexts passed to later
	 * calls are ignored.
	 */
	static synchronized MailItemModel getInstance(Context ctx) {
		if (mInstance == null) {
			mContext = ctx;
			mInstance = new MailItemModel();
		}
		return mInstance;
	}

	/**
	 * The Handler is built here, at construction, and the Throttle uses it for the whole life of
	 * this instance.
	 */
	private MailItemModel() {
		Looper looper;
		// A thread without a looper cannot back a Handler, so the main looper is used instead.
		if ((looper = Looper.myLooper()) == null)
			looper = mContext.getMainLooper();
		mThrottle = new Throttle(TAG, mCallback, new Handler(looper));
	}

	/**
	 * Not synchronized itself, but each addMailItemInner call is. The throttle is triggered once
	 * for the whole batch, even if every message was a duplicate.
	 */
	public void addMailItems(List<ShortMessage> smessages) {
		MailItemUtility.log(TAG, "addMailItems");
		if (smessages == null) {
			MailItemUtility.log(TAG, "addMailItems : smessages is null!!!, not process!!!");
			return;
		}
		MailItemUtility.log(TAG, "addMailItems : size = " + smessages.size());

		for(ShortMessage shortMessage: smessages){
			addMailItemInner(shortMessage) ;
		}
		if(mThrottle != null)
			mThrottle.trigger();
	}

	/**
	 * Negative ids are ignored. Each removal triggers the throttle separately.
	 */
	public synchronized void removeMessageItemsByMailbxId(long mailboxId){
		if(mailboxId >= 0){
			// The ids are copied first because removeMailItemBySeverId removes from the same
			// mailbox list; iterating the live list while removing would throw
			// ConcurrentModificationException.
			ArrayList<ShortMessage> tempMessages = new ArrayList<ShortMessage>();
			List<ShortMessage> messages = mMailboxNoConversationMap.get(mailboxId);
			if(messages != null){
				tempMessages.addAll(messages);
				MailItemUtility.log(TAG, "removeMessageItemsByMailbxId : size = " + tempMessages.size());
				for(ShortMessage smessage: tempMessages){
					removeMailItemBySeverId(smessage.mServerId);
				}
				tempMessages.clear();
			}
		}
	}

	private synchronized boolean isExitMailItemMode(String serverId) {
		ShortMessage shortMessage = mAllMailboxMailItemMap.get(serverId);
		return shortMessage != null;
	}

	/**
	 * Expects the mailbox to have a conversation list already, as addMailItemInner creates one
	 * before calling this.
	 */
	public synchronized void sortMailboxConversation(long mailboxId) {
		List<MailItemConversation> MailItemConversations = mMailboxConversationMap.get(mailboxId);
		Collections.sort(MailItemConversations, mConversationComparator);
	}

	/**
	 * Same precondition as sortMailboxConversation: the mailbox's flat list must already exist.
	 */
	public synchronized void sortMailboxMailitems(long mailboxId) {
		List<ShortMessage> shortMessages = mMailboxNoConversationMap.get(mailboxId);
		Collections.sort(shortMessages ,mComparator);
	}

	/**
	 * Builds the key used in mCacheConversationsMap, as conversation id, a colon, then mailbox
	 * key. With an empty conversation id, serverId "s1" and mailbox 5, the key is "s1:5".
	 */
	public static String generatMailboxConversationId(ShortMessage smessage) {
		StringBuilder sb = new StringBuilder();
		// Writes the server id back into the message, so later lookups through the other overload
		// build the same key from mConversationId.
		if(TextUtils.isEmpty(smessage.mConversationId)){
			smessage.mConversationId = smessage.mServerId;
		}
		sb.append(smessage.mConversationId); 
		sb.append(":") ;
		sb.append(smessage.mMailboxKey);  
		return sb.toString();
	}

	/**
	 * Does not modify any message. It matches the key from the ShortMessage overload as long as
	 * the conversation id passed in is the message's stored mConversationId.
	 */
	public static String generatMailboxConversationId(long mailboxid, String conversationId, String serverId) {
		StringBuilder sb = new StringBuilder(); 
		sb.append(TextUtils.isEmpty(conversationId) ? serverId  : conversationId); 
		sb.append(":") ;
		sb.append(mailboxid);  
		return sb.toString();
	}

	/**
	 * add ShortMessage
	 */
	public synchronized void addMailItem(ShortMessage smessage) {
		// The throttle fires only when the message was actually added, not for duplicates or when
		// no account is found.
		if(addMailItemInner(smessage)){
			if(mThrottle != null)
				mThrottle.trigger();
		}
	}

	/**
	 * Because generatMailboxConversationId already copied the old server id into an empty
	 * mConversationId, the renamed message stays under its old conversation key. For example, "s1"
	 * renamed "s2" in mailbox 5 still joins "s1:5".
	 */
	public synchronized void modifyMailItemServerId(String oldServerId , String newServerId) {
		ShortMessage shortMessage = getMailItemByServerId(oldServerId);
		if(shortMessage != null){
			// The inner removal does not trigger the throttle; addMailItem triggers it once the
			// message is back in.
			removeMailItemBySeverIdInner(oldServerId);
			shortMessage.mServerId = newServerId ;
			addMailItem(shortMessage);
		}
	}

	/**
	 * A newMailboxId of -1 is ignored. The conversation key includes the mailbox, so the moved
	 * message joins or creates a conversation in the new mailbox.
	 */
	public synchronized void moveShortMessageToMailbox(ShortMessage shortMessage , long newMailboxId){
		if(shortMessage == null || newMailboxId == -1){
			return  ;
		}

		// Must run before mMailboxKey changes, because removal looks up the mailbox list and
		// conversation key from the current mailbox.
		removeMailItemBySeverId(shortMessage.mServerId);
		shortMessage.mMailboxKey = newMailboxId ;
		addMailItem(shortMessage);
	}

	public synchronized void moveShortMessagesToMailbox(List<String> serverIds , long newMailboxId)
	{
		for(String id:serverIds){
			moveShortMessageToMailbox(id , newMailboxId);
		}
	}

	public synchronized void moveShortMessageToMailbox(String serverId , long newMailboxId){
		ShortMessage shortMessage = getMailItemByServerId(serverId);
		if(shortMessage != null){
			moveShortMessageToMailbox(shortMessage , newMailboxId);
		}
	}

	/**
	 * Returns false without changes when there is no default account or the server id is already
	 * present. Otherwise it files the message in the server-id map, its conversation, its mailbox
	 * list, and optionally the favorite and recent lists, then re-sorts that mailbox.
	 */
	private synchronized boolean addMailItemInner(ShortMessage smessage) {
		if (mAccount == null) {
			mAccount = Account.getAccountById(mContext, Account.getDefaultAccountId(mContext));
		}
		if (mAccount == null) {
			MailItemUtility.log(TAG, "addMailItemInner : mAccount is null, add fail");
			return false;
		}


		// Classifies the mailbox as session or non-session the first time it is seen, so later
		// isSessionMailbox calls need no provider lookup.
		cacheMailbox(smessage.mMailboxKey);

		// add sms to sms list
		ShortMessage msg = mAllMailboxMailItemMap.get(smessage.mServerId);
		if (msg != null) {
			//FIXME if need to replace the old message to update ?
			MailItemUtility.log(TAG, "addMailItemInner : msg is already in model, so drop it, smessage = " + smessage);
			return false;
		}
		mAllMailboxMailItemMap.put(smessage.mServerId, smessage);
		// Called after the server-id map insert; it may fill in mConversationId, which later
		// lookups rely on.
		String conversationKey = generatMailboxConversationId(smessage);

		// The first message of a conversation creates the conversation and adds it to the
		// mailbox's conversation list; later ones reuse it.
		MailItemConversation conversation = mCacheConversationsMap.get(conversationKey);
		if (conversation == null) {
			conversation = new MailItemConversation();

			mCacheConversationsMap.put(conversationKey, conversation);

			List<MailItemConversation> conversations = mMailboxConversationMap.get(smessage.mMailboxKey);
			if (conversations == null) {
				conversations = new ArrayList<MailItemConversation>();
				mMailboxConversationMap.put(smessage.mMailboxKey, conversations);
			}
			conversations.add(conversation);
		}

		conversation.addShortMessage2Cache(smessage);

		List<ShortMessage> shortMessages = mMailboxNoConversationMap.get(smessage.mMailboxKey);
		if (shortMessages == null) {
			shortMessages = new ArrayList<ShortMessage>();
			mMailboxNoConversationMap.put(smessage.mMailboxKey, shortMessages);
		}
		shortMessages.add(smessage);

		if (smessage.mFavorite == 1) {
			mFavoriteMessageList.add(smessage);
			Collections.sort(mFavoriteMessageList, mComparator);
		}

		// A full list holds the 10 latest reads, oldest at index 9. If it holds 500 there and this
		// message was read at 600, 500 is dropped and the list re-sorted; a read at 400 is not
		// added.
		if (smessage.mLastReadTime > 0) {
			if (mRecentyReadMessageList.size() < MAX_RECENTLY_MAILS) {
				mRecentyReadMessageList.add(smessage);
				Collections.sort(mRecentyReadMessageList, mReadTimeComparator);
			} else if (mRecentyReadMessageList.get(MAX_RECENTLY_MAILS - 1).mLastReadTime < smessage.mLastReadTime) {
				mRecentyReadMessageList.remove(MAX_RECENTLY_MAILS - 1);
				mRecentyReadMessageList.add(smessage);
				Collections.sort(mRecentyReadMessageList, mReadTimeComparator);
			}
		}

		// Both sorts run on every add, so lists stay ordered for the index and neighbour lookups.
		sortMailboxMailitems(smessage.mMailboxKey);
		sortMailboxConversation(smessage.mMailboxKey);
		return true;
	}

	/**
	 * Triggers the throttle even when nothing was removed.
	 */
	public synchronized boolean removeMailItemBySeverId(String serverId) {
		boolean result = removeMailItemBySeverIdInner(serverId);
		if(mThrottle != null){
			mThrottle.trigger();
		}
		return result ;
	}

	/**
	 * Not synchronized itself; its callers hold the model lock. It returns true if the message
	 * left its mailbox list or its conversation.
	 */
	private boolean removeMailItemBySeverIdInner(String serverId){
		MailItemUtility.log(TAG, "removeMailItemBySeverId:--------");
		boolean removed = false;
		// Empty or unknown server ids return false without touching any structure.
		if (TextUtils.isEmpty(serverId)) {
			return removed;
		}
		boolean exit = isExitMailItemMode(serverId);
		if (!exit) {
			MailItemUtility.log(TAG, "isExitMailItemMode: exit = " + isExitMailItemMode(serverId));
			return removed;
		}
		MailItemUtility.log(TAG, "removeMailItemBySeverId: serverId = " + serverId);
		ShortMessage smessage = mAllMailboxMailItemMap.get(serverId);
		if (smessage == null) {	
			return removed;
		}
		boolean removeFromCovMap = false;
		// Removal from mailbox lists and conversations uses the message's current mailbox key and
		// conversation key, so these must be unchanged since it was added.
		boolean removeFromNoConMap = removeMailItemFromNoConversationMap(smessage);

		MailItemUtility.log(TAG, "removeMailItemBySeverId: removeMailItemFromNoConversationMap remove= " + removeFromNoConMap);

		removeFromCovMap = removeMailItemFromConversationMap(smessage);

		removed = removeFromCovMap | removeFromNoConMap;
		MailItemUtility.log(TAG, "removeMailItemBySeverId: removeMailItemFromConversationMap remove= " + removed);

		mRecentyReadMessageList.remove(smessage);
		mFavoriteMessageList.remove(smessage);
		// The server-id entry goes last, after every other structure has dropped the message.
		mAllMailboxMailItemMap.remove(serverId);
		return removed ;
	}
	
	/**
	 * Processes the ids in order. An empty or unknown id ends the loop and returns false at once;
	 * ids before it stay removed and the throttle is not triggered on that path. Otherwise the
	 * result reflects only the last id.
	 */
	public synchronized boolean removeMailItemBySeverIds(List<String> serverIds) {
		MailItemUtility.log(TAG, "removeMailItemBySeverIds:--------");
		boolean removed = false;
		for (String serverId : serverIds) {
			if (TextUtils.isEmpty(serverId)) {
				return false;
			}
			boolean exit = isExitMailItemMode(serverId);
			if (!exit) {
				MailItemUtility.log(TAG, "isExitMailItemMode: exit = " + isExitMailItemMode(serverId));
				return false;
			}
			MailItemUtility.log(TAG, "removeMailItemBySeverId: serverId = " + serverId);
			ShortMessage smessage = mAllMailboxMailItemMap.get(serverId);
			if (smessage == null) {	
				return false;
			}
			boolean removeFromCovMap = false;
			boolean removeFromNoConMap = removeMailItemFromNoConversationMap(smessage);

			MailItemUtility.log(TAG, "removeMailItemBySeverId: removeMailItemFromNoConversationMap remove= " + removeFromNoConMap);

			removeFromCovMap = removeMailItemFromConversationMap(smessage);

			removed = removeFromCovMap | removeFromNoConMap;
			MailItemUtility.log(TAG, "removeMailItemBySeverId: removeMailItemFromConversationMap remove= " + removed);

			mRecentyReadMessageList.remove(smessage);
			mFavoriteMessageList.remove(smessage);
			mAllMailboxMailItemMap.remove(serverId);
		}
		// A single trigger covers the whole list when every id was removed.
		if(mThrottle != null){
			mThrottle.trigger();
		}
		return removed ;
	}

	/**
	 * Reports true when the mailbox has no list at all, so the message counts as absent from it.
	 */
	private synchronized boolean removeMailItemFromNoConversationMap(ShortMessage smessage) {
		boolean result = true ;
		List<ShortMessage> shortMessages = mMailboxNoConversationMap.get(smessage.mMailboxKey);
		if(shortMessages != null){
			result = shortMessages.remove(smessage);
		}
		return result ;
	}

	/**
	 * Expects the conversation to exist under the message's key, as addMailItemInner guarantees
	 * for every stored message.
	 */
	private synchronized boolean removeMailItemFromConversationMap(ShortMessage smessage) {

		MailItemUtility.log(TAG, "removeMailItemFromConversationMap: ----");
		String conversationKey = generatMailboxConversationId(smessage);
		MailItemConversation conversation = mCacheConversationsMap.get(conversationKey);

		boolean result = conversation.removeShortMessageFromCache(smessage);
		MailItemUtility.log(TAG, "removeMailItemFromConversationMap: remove " + result);
		// An empty conversation is dropped from both maps; otherwise the mailbox is re-sorted
		// because its conversation order may have changed.
		if (conversation.isEmpty()) {
			List<MailItemConversation> conversations = mMailboxConversationMap.get(smessage.mMailboxKey);
			conversations.remove(conversation);
			mCacheConversationsMap.remove(conversationKey);
		} else {
			sortMailboxMailitems(smessage.mMailboxKey);
			sortMailboxConversation(smessage.mMailboxKey);
		}
		return result ;
	}

	/**
	 * Replaces the stored message with the given object only when its server id is already known;
	 * the removal and the add each trigger the throttle.
	 */
	public synchronized void modifyMailItemByShortMessage(
			ShortMessage shortMessage) {
		ShortMessage message = getMailItemByServerId(shortMessage.mServerId);
		if(message != null){
			removeMailItemBySeverId(shortMessage.mServerId);
			addMailItem(shortMessage);
		}
	}

	/**
	 * A value of -1 for read, favorite or flag leaves that field unchanged. Changed fields are
	 * written onto the message first, then pushed to the conversation and lists.
	 */
	public synchronized void modifyMailItemByServerId(
			String serverId, int read, int favorite, int flag) {
		MailItemUtility.log(TAG, "modifyMailItemByServerId: ----");
		ShortMessage shortMessage = mAllMailboxMailItemMap.get(serverId);
		if (shortMessage == null) {
			return ;
		}
		boolean readChange = false;
		boolean flagChange = false;
		boolean favoriteChange = false;
		if (read != -1) {
			readChange = shortMessage.mRead == read ? false : true;
			if (readChange) {
				shortMessage.mRead = read;
			}
		}
		if (favorite != -1) {
			favoriteChange = (favorite == shortMessage.mFavorite) ? false : true;
			if (favoriteChange) {
				shortMessage.mFavorite = favorite;
			}
		}

		if (flag != -1) {
			flagChange = (flag == shortMessage.mFlags) ? false : true;
			if (flagChange) {
				// The new flags replace the existing flags.
				shortMessage.mFlags = flag;
			}
		}
		MailItemUtility.log(TAG, "modifyMailItemByServerId: changeRead = " + readChange + " changeFavorite = " + favoriteChange
				+ " changeFlag = " + flagChange);
		// The inner variant is used so this path does not call notifyCallbacks immediately; the
		// single trigger below covers it.
		if (readChange) {
			modifyMailItemReadByServerIdInner(shortMessage.mServerId,
					shortMessage.mRead == 1);
		}
		if (favoriteChange) {
			modifyMailItemFavoriteByServerIdInner(shortMessage.mServerId,
					shortMessage.mFavorite == 1);
		}
		// Goes through the public method, which triggers the throttle on its own as well as the
		// trigger below.
		if (flagChange) {
			modifyMailItemFlagByServerId(serverId, shortMessage.mFlags);
		}
		if(readChange || favoriteChange || flagChange){
			if(mThrottle != null)
				mThrottle.trigger();
		}
	}
	
	/**
	 * Non-positive read times and unknown ids are ignored. A message already in the list only gets
	 * its time updated before the re-sort below.
	 */
	public synchronized void modifyMailItemReadTimeByServerId(
			String serverId , long readTime) {
		MailItemUtility.log(TAG, "modifyMailItemByServerId: ----");
		ShortMessage shortMessage = mAllMailboxMailItemMap.get(serverId);
		if (shortMessage != null && readTime > 0) {
			shortMessage.mLastReadTime = readTime ;
			if (!mRecentyReadMessageList.contains(shortMessage)){
				if (mRecentyReadMessageList.size() < MAX_RECENTLY_MAILS) {
					mRecentyReadMessageList.add(shortMessage);
				} else if (mRecentyReadMessageList.get(MAX_RECENTLY_MAILS - 1).mLastReadTime < shortMessage.mLastReadTime) {
					mRecentyReadMessageList.remove(MAX_RECENTLY_MAILS - 1);
					mRecentyReadMessageList.add(shortMessage);
				}
			}
			// Runs even when the list is unchanged, because the updated read time can move an
			// existing entry.
			Collections.sort(mRecentyReadMessageList, mReadTimeComparator);
			if (mThrottle != null)
				mThrottle.trigger();
		}
	}

	/**
	 * Notifies callbacks directly on the calling thread, while holding the model lock, instead of
	 * going through the throttle.
	 */
	public synchronized void modifyMailItemReadByServerId(String serverId, boolean read) {
		modifyMailItemReadByServerIdInner(serverId , read);
		notifyCallbacks();
	}

	/**
	 * Only updates the conversation's read state; the caller is responsible for mRead on the
	 * message itself.
	 */
	private synchronized void modifyMailItemReadByServerIdInner(String serverId, boolean read) {
		MailItemUtility.log(TAG, "modifyMailItemReadByServerId: ---serverId = " + serverId+ " read =" + read);
		ShortMessage shortMessage = mAllMailboxMailItemMap.get(serverId);
		if (shortMessage == null) {
			return;
		}

		MailItemConversation droidConversation = getMailItemConversationByServerId(shortMessage.mServerId, shortMessage.mMailboxKey, shortMessage.mConversationId);
		droidConversation.setReadFlag(shortMessage, read);
	}

	/**
	 * Unknown server ids leave the model unchanged but still trigger the throttle.
	 */
	public synchronized void modifyMailItemReminderByServerId(String serverId, boolean isReminder ,boolean isAll) {
		modifyMailItemReminderByServerIdInner(serverId , isReminder , isAll);
		if(mThrottle != null)
			mThrottle.trigger();
	}

	private synchronized void modifyMailItemReminderByServerIdInner(String serverId, boolean isReminder ,boolean isAll) {
		MailItemUtility.log(TAG, "modifyMailItemReminderByServerIdInner: ---serverId = " + serverId+ " reminder =" + isReminder+ " isALl =" + isAll);
		ShortMessage shortMessage = mAllMailboxMailItemMap.get(serverId);
		if (shortMessage == null) {
			return;
		}

		MailItemConversation droidConversation = getMailItemConversationByServerId(shortMessage.mServerId, shortMessage.mMailboxKey, shortMessage.mConversationId);
		droidConversation.setReminderFlag(shortMessage, isReminder , isAll);
	}
	
	public synchronized void modifyMailItemFavoriteByServerId(String serverId, boolean favorite) {
		modifyMailItemFavoriteByServerIdInner(serverId , favorite);
		if(mThrottle != null)
			mThrottle.trigger();
	}
	
	public synchronized void modifyMailItemFlagByServerId(String serverId, long flag) {
		modifyMailItemFlagByServerIdInner(serverId , flag);
		if(mThrottle != null)
			mThrottle.trigger();
	}

	/**
	 * Keeps mFavoriteMessageList membership in step with the flag. Marking an existing favorite as
	 * favorite returns early without touching the conversation.
	 */
	private synchronized void modifyMailItemFavoriteByServerIdInner(String serverId, boolean favorite) {
		MailItemUtility.log(TAG, "modifyMailItemFavoriteByServerIdInner: ---serverId = " + serverId + " favorite =" + favorite);
		ShortMessage shortMessage = mAllMailboxMailItemMap.get(serverId);
		if (shortMessage == null) {
			return;
		}

		if (mFavoriteMessageList.contains(shortMessage)) {
			if (favorite) {
				return;
			} else {
				mFavoriteMessageList.remove(shortMessage);
			}
		} else {
			if (favorite) {
				mFavoriteMessageList.add(shortMessage);
				Collections.sort(mFavoriteMessageList, mComparator);
			}
		}

		MailItemConversation droidConversation = getMailItemConversationByServerId(shortMessage.mServerId, shortMessage.mMailboxKey, shortMessage.mConversationId);
		droidConversation.setFavoriteFlag(shortMessage, favorite);
	}
	
	private synchronized void modifyMailItemFlagByServerIdInner(String serverId, long flag) {
		MailItemUtility.log(TAG, "modifyMailItemFavoriteByServerIdInner: ---serverId = " + serverId + " flag =" + flag);
		ShortMessage shortMessage = mAllMailboxMailItemMap.get(serverId);
		if (shortMessage == null) {
			return;
		}

		MailItemConversation droidConversation = getMailItemConversationByServerId(shortMessage.mServerId, shortMessage.mMailboxKey, shortMessage.mConversationId);
		droidConversation.setFlags(shortMessage, flag);
	}
	
	/**
	 * Returns null for a mailbox with no conversations, otherwise a new list in the mailbox's
	 * sorted conversation order. Each MailItemConversation is returned as a ShortMessage filtered
	 * by its own mRead of 1 or 0.
	 */
	public synchronized List<ShortMessage> getConversationMailItemsByMailboxId(long mailboxId,int queryType) {
		List<MailItemConversation> conversations = mMailboxConversationMap.get(mailboxId);
		if (conversations == null) {
			return null;
		}
		List<ShortMessage> shortMessages = null;

		if (queryType == QUERY_READ) {
			shortMessages = new ArrayList<ShortMessage>();
			for (MailItemConversation conversation : conversations) {
				if(conversation.mRead == 1){
					shortMessages.add(conversation);
				}
			}
		} else if (queryType == QUERY_UNREAD) {
			shortMessages = new ArrayList<ShortMessage>();
			for (MailItemConversation conversation : conversations) {
				if(conversation.mRead == 0){
					shortMessages.add(conversation);
				}
			}
		} else {
			shortMessages = new ArrayList<ShortMessage>();
			for (MailItemConversation conversation : conversations) {
				shortMessages.add(conversation);
			}
		}
		return shortMessages ;
	}

	/**
	 * Not synchronized. It returns null when no conversation is stored under the rebuilt key.
	 */
	public MailItemConversation getMailItemConversationByServerId(String serverId , long mailboxId, String conversationId) {
		String conversationKey = generatMailboxConversationId(mailboxId, conversationId, serverId);
		return mCacheConversationsMap.get(conversationKey);
	}

	public ShortMessage getMailItemByServerId(String serverId) {
		return mAllMailboxMailItemMap.get(serverId);
	}

	public List<ShortMessage> getShortMessasgesByConversation(MailItemConversation conversation) {
		return conversation.getShortMessages();
	}

	/**
	 * Returns the neighbour before the message in newest-first order, so a newer item, or null at
	 * the top. Without isOneByOne the flat mailbox list is used and isCross is ignored. With
	 * isCross the previous conversation is returned; otherwise the previous message inside the
	 * conversation.
	 */
	public ShortMessage getLastMailItem(String serverId, boolean isOneByOne , boolean isCross) {
		ShortMessage smessage = getMailItemByServerId(serverId);
		if( smessage  == null ){
			return null ;
		}
		
		MailItemConversation conversation = null;
		if(!isOneByOne){
			List<ShortMessage> shortMessages = mMailboxNoConversationMap.get((Long)smessage.mMailboxKey);
			int index = shortMessages.indexOf(smessage); 
			// For the list [A at 300, B at 200, C at 100], B has index 1 and yields A, while A at
			// index 0 yields null.
			if(index > 0){
				return shortMessages.get(index - 1);
			}else{
				return null ;
			}
			
		}else{
			conversation = getMailItemConversationByServerId(smessage.mServerId, smessage.mMailboxKey, smessage.mConversationId);
		}
		
		if(isCross){
			List<MailItemConversation> conversations = mMailboxConversationMap.get(smessage.mMailboxKey);
			int index = conversations.indexOf(conversation);
			if (index > 0) {
				return conversations.get(index - 1);
			} else {
				return null;
			}
		}else{
			return conversation.getLastShortMessage(smessage);
		}
	}

	/**
	 * The server id must be in the model; the result is a position in the same sequence
	 * getLastMailItem and getNextMailItem walk for these flags.
	 */
	public int getMailItemIndex(String serverId ,boolean isOneByOne, boolean isCross){
		ShortMessage smessage = getMailItemByServerId(serverId);
		if(!isOneByOne){
			return mMailboxNoConversationMap.get(smessage.mMailboxKey).indexOf(smessage);
		}
		MailItemConversation conversation = getMailItemConversationByServerId(smessage.mServerId, smessage.mMailboxKey, smessage.mConversationId);
		if(isCross){
			return mMailboxConversationMap.get(smessage.mMailboxKey).indexOf(conversation);
		}
		return conversation.getIndexByShortMessage(smessage);
	}

	/**
	 * Counts the sequence chosen by the flags: the mailbox's messages, its conversations, or the
	 * messages in one conversation.
	 */
	public int getMailItemCount(String serverId ,boolean isOneByOne, boolean isCross){
		ShortMessage smessage = getMailItemByServerId(serverId);
		if(!isOneByOne){
			return mMailboxNoConversationMap.get(smessage.mMailboxKey).size();
		}
		MailItemConversation conversation = getMailItemConversationByServerId(smessage.mServerId, smessage.mMailboxKey, smessage.mConversationId);
		if(isCross){
			return mMailboxConversationMap.get(smessage.mMailboxKey).size();
		}
		return conversation.getCount();
	}
	
	/**
	 * Mirror of getLastMailItem, moving one step toward older items and returning null at the end
	 * of the sequence.
	 */
	public ShortMessage getNextMailItem(String serverId, boolean isOneByOne, boolean isCross) {
		ShortMessage smessage = getMailItemByServerId(serverId);
		if (smessage == null) {
			return null;
		}

		MailItemConversation conversation = null;
		if(!isOneByOne){
			List<ShortMessage> shortMessages = mMailboxNoConversationMap.get((Long)smessage.mMailboxKey);
			int index = shortMessages.indexOf(smessage); 
			// For [A, B, C], B yields C and C, with index 2 equal to size - 1, yields null.
			if(index < shortMessages.size() -1){
				return shortMessages.get(index + 1);
			}else{
				return null ;
			}
			
		}else{
			conversation = getMailItemConversationByServerId(smessage.mServerId,  smessage.mMailboxKey, smessage.mConversationId);
		}

		if(isCross){
			List<MailItemConversation> conversations = mMailboxConversationMap.get(smessage.mMailboxKey);
			int index = conversations.indexOf(conversation);

			if (index < conversations.size() - 1) {
				return conversations.get(index + 1);
			} else {
				return null;
			}
		}else{
			return conversation.getNextShortMessage(smessage);
		}
	}

	/**
	 * The ids -7 and -4 return the live internal recent and favorite lists and ignore queryType.
	 * QUERY_ALL also returns the live mailbox list; only the read and unread filters build new
	 * lists. An unknown mailbox gives null.
	 */
	public List<ShortMessage> getNoConversationMailItemsByMailboxId(
			long mailboxId,int queryType) {
		List<ShortMessage> shortMessages = null;
		// mailboxId is boxed to a Long here, so equals compares the numeric values.
		if (Long.valueOf(-7).equals(mailboxId)) {
			shortMessages = mRecentyReadMessageList;
		} else if (Long.valueOf(-4).equals(mailboxId)) {
			shortMessages = mFavoriteMessageList;
		} else {
			shortMessages = mMailboxNoConversationMap.get(mailboxId);
			if(shortMessages == null){
				return null ;
			}
			if (queryType == QUERY_READ) {
				List<ShortMessage> temp = new ArrayList<ShortMessage>();
				for (ShortMessage smessage : shortMessages) {
					if(smessage.mRead == 1 ){
						temp.add(smessage);
					}
				}
				shortMessages = temp ;
			} else if (queryType == QUERY_UNREAD) {
				List<ShortMessage> temp = new ArrayList<ShortMessage>();
				for (ShortMessage smessage : shortMessages) {
					if(smessage.mRead == 0 ){
						temp.add(smessage);
					}
				}
				shortMessages = temp ;
			}
		}
		return shortMessages;
	}

	/**
	 * Logs, for each mailbox, the conversation count and each conversation's size and subject. It
	 * does not lock the model.
	 */
	public void dumpMessageItem(){
		Iterator<List<MailItemConversation>> iterator = mMailboxConversationMap.values().iterator();
		while (iterator.hasNext()) {
			List<MailItemConversation> droidConversations = iterator.next();
			MailItemUtility.log(TAG, "--------- mailItemConversation list size = " + droidConversations.size());

			Iterator<MailItemConversation> iterator2 = droidConversations.iterator();
			while (iterator2.hasNext()) {
				MailItemConversation mailItemConversation = iterator2.next();
				MailItemUtility.log(TAG, " MailItemConversation size  " + mailItemConversation.size() + " subject = " + mailItemConversation.mSubject);
			}
		}
	}

	public List<ShortMessage> getUnreadMailItemsByMailboxId(long mailboxId) {
		return null;
	}

	public List<MailItemConversation> getUnreadMailItemConversationByMailboxId(long mailboxId) {
		return null;
	}

	// TODO : have not implemented yet.
	public List<ShortMessage> getFavoriteMailItems() {
		return null;
	}

	// TODO : have not implemented yet.
	public List<ShortMessage> getRecentMailItems() {
		return null;
	}

	// build model : load all messages of the default account except those in the type 8 mailbox
	synchronized void buildModel() {
		String selection = null;
		String[] selectionArgs = null;

		// A negative default account id means there is nothing to load.
		long defaultAccountId = Account.getDefaultAccountId(mContext);
		if(defaultAccountId < 0)
			return ;
		// TODO : need specail mail box
		Mailbox msgBox = Mailbox.getMailboxByType(mContext, defaultAccountId, 8);
		// When the account has a type 8 mailbox, its messages are excluded by mailbox key;
		// otherwise the selection stays null and every message row is loaded.
		if (msgBox != null) {
			selection = "mailboxKey!=?";
			selectionArgs = new String[] { String.valueOf(msgBox.id) };
		}
		Cursor cursor = null;
		try {
			// TODO : which content uri need to use?
			cursor = mContext.getContentResolver().query( EmailContent.Message.CONTENT_URI, 
					ShortMessage.MESSAGE_ITEM_PROJECTION , selection , selectionArgs, null);
			if(cursor != null){
				List<ShortMessage> shortMessages = ShortMessage.buildMessagesFromCursor(cursor);
				// Each message goes through addMailItem, so duplicates are dropped and the
				// throttle is triggered per message added.
				for(ShortMessage shortMessage: shortMessages){
					addMailItem(shortMessage);
				}
				MailItemUtility.log(TAG, "buidModel all messages size = " + shortMessages.size());
			}
		} finally {
			// The cursor is closed in the finally block even if building or adding the messages
			// throws.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * register event callback
	 */
	public void registerCallback(Callback cb) {
		callbacks.add(cb);
	}

	/**
	 * unregister event callback
	 */
	public void unregisterCallback(Callback cb) {
		callbacks.remove(cb);
	}

	/**
	 * notify all callback callback
	 */
	private void notifyCallbacks() {
		// Runs on whichever thread calls it: the Throttle's callback or
		// modifyMailItemReadByServerId's caller.
		for (Callback callback : callbacks) {
			callback.callback();
		}
	}

	// mailboxes of type 3, 4 and -1 are not session mailboxes
	public boolean isSessionMailbox(Mailbox mailbox){
		switch (mailbox.type) {
			case 4:
			case 3:
			case -1: {
				return false;
			}
		}
		return true ;
	}

	// if id is in sessionmailbox or nosession mailbox 
	private boolean isCacheMailboxId(long id){
		return mSessionMailboxes.contains(id) || mNoSessionMailboxes.contains(id);
	}
	
	/**
	 * Returns true for a mailbox that could not be loaded, since it lands in neither cache list
	 * and only the non-session list is checked.
	 */
	public boolean isSessionMailbox(long mailboxId){
		cacheMailbox(mailboxId);
		return !mNoSessionMailboxes.contains(mailboxId);
	}
	//1.cache the session or nosession mailboxs , use for future to check the mailbox;
	private void cacheMailbox(long mailboxId){
		if(!isCacheMailboxId(mailboxId)){
			Mailbox mailbox = Mailbox.restoreMailbox(mContext,mailboxId);
			if (mailbox != null) {
				MailItemUtility.log(TAG, "cacheMailbox : mailbox type = " + mailbox.type );
				if (isSessionMailbox(mailbox)) {
					mSessionMailboxes.add(mailboxId);
				}else{
					mNoSessionMailboxes.add(mailboxId);
				}
			}else{
				MailItemUtility.log(TAG, "cacheMailbox fail");
			}
		}else{
			MailItemUtility.log(TAG, "cacheMailbox success");
		}
	}

	/**
	 * Tears the singleton down completely, dropping the account, callbacks and throttle as well as
	 * all data.
	 */
	public synchronized void clear(){
		mFavoriteMessageList.clear();
		mCacheConversationsMap.clear();
		mRecentyReadMessageList.clear();
		mAllMailboxMailItemMap.clear();
		mMailboxConversationMap.clear();
		mMailboxNoConversationMap.clear();
		mAccount = null ;
		// The next getInstance call creates a new model. With mThrottle null, trigger calls on
		// this old instance are skipped by their null checks.
		mInstance = null;
		callbacks.clear();
		mThrottle = null ;
		mNoSessionMailboxes.clear();
		mSessionMailboxes.clear();
	}

	/**
	 * delete cache datas in memory clear data without instance
	 */
	public void clearData(){
		mFavoriteMessageList.clear();
		mCacheConversationsMap.clear();
		mRecentyReadMessageList.clear();
		mAllMailboxMailItemMap.clear();
		mMailboxConversationMap.clear();
		mMailboxNoConversationMap.clear();
		mNoSessionMailboxes.clear();
		mSessionMailboxes.clear();
	}
}
