/*
 * ShortMessage is a flat, mutable message row used for lists. It can be filled from a cursor laid
 * out by MESSAGE_ITEM_PROJECTION, from a full EmailContent.Message, from a server Mail, or from a
 * Parcel, and it can be converted back to EmailContent.Message. Read, favorite and attachment
 * state are stored as ints, while EmailContent.Message holds them as booleans. Every conversion
 * maps between the two. Attachments are kept as ShortMessageAttachment objects in a list that the
 * no-arg constructor creates. Background helpers write the read or favorite flag to the content
 * provider, finding the row by server id.
 */
package com.alibaba.alimei.model;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.task.BackgroundExecutor;
import com.alibaba.almpush.syncapi.util.MailHelper;
import com.alibaba.almpush.syncapi.entity.Mail;
import com.android.emailcommon.mail.EmailAddress;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ShortMessage implements Parcelable, Cloneable {

	/**
	 * Column order here defines positions 0 to 23, which the COLUMN_* constants below read by
	 * index. Reordering or inserting a column shifts every later index.
	 */
	public static final String[] MESSAGE_ITEM_PROJECTION = new String[] {
		"Message._id",
		"Message.mailboxKey",
		"Message.accountKey",
		"subject", "timeStamp",
		"flagRead", "flagFavorite",
		"flagAttachment", "Message.flags",
		"snippet", "toList",
		"syncServerId",
		"fromList",
		"noticeMask",
		"messageType",
		"messageStatus",
		"messageTag",
		"readList",
		"conversationId",
		"lastReadTime",
		"messageId",
		"meetingInfo",
		"reminder",
		"calendarId"
	};
	/**
	 * Repeats the 24 item columns in the same order, then appends eight attachment columns at
	 * positions 24 to 31. getShortMessageAttachment needs a cursor queried with this projection.
	 */
	static final String[] MESSAGE_ATTACHMENT_PROJECTION = new String[] {
		"Message._id",
		"Message.mailboxKey",
		"Message.accountKey",
		"subject", "timeStamp",
		"flagRead", "flagFavorite",
		"flagAttachment", "Message.flags",
		"snippet", "toList",
		"syncServerId",
		"fromList",
		"noticeMask",
		"messageType",
		"messageStatus",
		"messageTag",
		"readList",
		"conversationId",
		"lastReadTime",
		"messageId",
		"meetingInfo",
		"reminder",
		"calendarId",

		"contentUri",
		"location",
		"fileName",
		"attachment_id",
		"size",
		"mimeType",
		"image_height",
		"image_width"
	};

	/**
	 * Each index must equal the column's position in the projections above.
	 * generateMessageFromCursor and getShortMessageAttachment read by position, not by name.
	 */
	public static final int COLUMN_ID = 0;
	public static final int COLUMN_MAILBOX_KEY = 1;
	public static final int COLUMN_ACCOUNT_KEY = 2;
	public static final int COLUMN_SUBJECT = 3;
	public static final int COLUMN_DATE = 4;
	public static final int COLUMN_READ = 5;
	public static final int COLUMN_FAVORITE = 6;
	public static final int COLUMN_ATTACHMENTS = 7;
	public static final int COLUMN_FLAGS = 8;
	public static final int COLUMN_SNIPPET = 9;
	public static final int COLUMN_TOLIST = 10;
	public static final int COLUMN_SERVER_ID = 11;
	public static final int COLUMN_FROMLIST = 12;
	public static final int COLUMN_NOTICE_MASK = 13;
	public static final int COLUMN_MESSAGE_TYPE = 14;
	public static final int COLUMN_MESSAGE_STATUS = 15;
	public static final int COLUMN_MESSAGE_TAG = 16;
	public static final int COLUMN_MESSAGE_READlIST = 17;
	public static final int COLUMN_MESSAGE_CONVERSTION_ID = 18;
	public static final int COLUMN_LAST_READ_TIME = 19;
	public static final int COLUMN_MESSAGE_ID = 20;
	public static final int COLUMN_MEETING_INFO = 21;
	public static final int COLUMN_REMIDER = 22;
	public static final int COLUMN_CALENDER_ID = 23;
	public static final int COLUMN_ATTACHMENT_CONTENT_URI = 24;
	public static final int COLUMN_ATTACHMENT_LOCATION = 25;
	public static final int COLUMN_ATTACHMENT_FILENAME = 26;
	public static final int COLUMN_ATTACHMENT_ATTACHMENT_ID = 27;
	public static final int COLUMN_ATTACHMENT_SIZE = 28;
	public static final int COLUMN_ATTACHMENT_MIME_TYPE = 29;
	public static final int COLUMN_ATTACHMENT_IMAGE_HEIGHT = 30;
	public static final int COLUMN_ATTACHMENT_IMAGE_WIDTH = 31;
    /**
     * Int encodings of the boolean flags in EmailContent.Message. Conversions test equality with
     * READ, FAVORITE and HAS_ATTACHMENT, so any other stored value reads back as false.
     */
    public static final int UNREAD = 0;
    public static final int READ = 1;
    public static final int UNCHANGE = -1;
    public static final int UNFAVORITE = 0;
    public static final int FAVORITE = 1;
    public static final int NO_ATTACHMENT = 0;
    public static final int HAS_ATTACHMENT = 1;
	public static final int HAS_REMINDER = 1;
	public static final int NO_REMINDER = 0;
	public static final int OTHER = 2;
	public static final int ME = 1;
	public static final int WE = 3;
	public static final int NONE = 0;
	public long mId;	
	public long mMailboxKey;
	public long mAccountKey;
	public String mFromName;
	public String mFromEmail;
	public long mFlags;
	public String mSubject;
	public long mTimeStamp;
	public int mRead;
	public int mFavorite;
	public int mHasAttachment;
	public String mSnippet;
	public String mToList;
	public String mServerId;
	public String mFromList;
	public int mMessageType;
	public String mMessageTag;
	public String mReadList;
	public String mNoticeMask;
	public String mConversationId;
	public long mLastReadTime;
	public String mMessageId;
	public String mMeetingInfo;
	public int mReminder;
	public String mCalendarServerId;
	/**
	 * Holds a non-null list after every constructor. update() replaces it with the source's list
	 * object, so after that call both messages share one list.
	 */
	public ArrayList<ShortMessageAttachment> mAttachments;																	
	/**
	 * Starts as NONE. It is carried through update() and the Parcel, but
	 * generateMessageFromShortMessage does not write it back.
	 */
	public int mOwner=NONE;
	/**
	 * Defaults to 1 for messages built from a Mail, which never set the status.
	 */
	public int mMessageStatus=1;
    public ShortMessage() {	
        this.mAttachments = new ArrayList<ShortMessageAttachment>();
	}

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any change to one method must
     * be mirrored in the other, or every later field is misread. readTypedList appends into the
     * empty list that this() created.
     */
    ShortMessage(Parcel in) {
    	this();
    	this.mId = in.readLong();
    	this.mMailboxKey = in.readLong();
    	this.mAccountKey = in.readLong();
        this.mFromName = in.readString();
        this.mFromEmail = in.readString();
        this.mFlags = in.readLong();
        this.mSubject = in.readString();
        this.mTimeStamp = in.readLong();
        this.mRead = in.readInt();
        this.mFavorite = in.readInt();
        this.mHasAttachment = in.readInt();
        this.mSnippet = in.readString();
        this.mToList = in.readString();
        this.mServerId = in.readString();
        this.mFromList = in.readString();
        this.mMessageType  = in.readInt();
        this.mMessageStatus  = in.readInt();
        this.mMessageTag  = in.readString();
        this.mOwner =  in.readInt();
        this.mReadList = in.readString();
        this.mNoticeMask  = in.readString();
        this.mConversationId = in.readString();
        this.mLastReadTime = in.readLong();
        this.mMessageId = in.readString();
        this.mMeetingInfo = in.readString();
        this.mReminder = in.readInt();
        this.mCalendarServerId = in.readString();
        in.readTypedList(this.mAttachments,
        		com.alibaba.alimei.model.ShortMessageAttachment.CREATOR);
    }
    /**
     * The sender name and email come from the first address parsed out of the from list. If
     * parsing yields null, both stay null, unlike the cursor path, which falls back to the raw
     * list. Each attachment is wrapped in a new ShortMessageAttachment.
     */
    public ShortMessage(EmailContent.Message source) {
    	this();
    	this.mId = source.mId;
    	this.mMailboxKey = source.mMailboxKey;
    	this.mAccountKey = source.mAccountKey;
        this.mFlags = source.mFlags;
        this.mSubject = source.mSubject;
        this.mTimeStamp = source.mTimeStamp;
        this.mRead = source.mFlagRead ? READ : UNREAD;
        this.mFavorite = source.mFlagFavorite ? FAVORITE : UNFAVORITE;
        this.mHasAttachment = source.mFlagAttachment ? HAS_ATTACHMENT : NO_ATTACHMENT;        
        this.mSnippet = source.mSnippet;
        this.mToList = source.mTo;
        this.mServerId = source.mServerId;
        this.mFromList = source.mFrom;
        EmailAddress address = EmailAddress.parseFirst(mFromList);
        if (address != null) {
        	this.mFromName = address.getName();
			this.mFromEmail = address.getAddress();
        }   
        this.mMessageType = source.mMessageType;
        this.mMessageStatus = source.mMessageStatus;
        this.mMessageTag = source.mMessageTag;
        this.mReadList = source.mReadList;
        this.mNoticeMask = source.mNoticeMask;
        this.mConversationId = source.mConversationId;
        this.mLastReadTime = source.mLastReadTime;
        this.mMessageId = source.mMessageId;
        this.mMeetingInfo = source.mMeetingInfo;
        this.mReminder = source.mReminder;
        this.mCalendarServerId = source.mCalendarServerId;
        List<EmailContent.Attachment> source_attahcments = source.mAttachments;
        mAttachments.clear();
        if (source_attahcments != null && !source_attahcments.isEmpty()) {
        	for (EmailContent.Attachment attahcment : source_attahcments) {
				mAttachments.add(new ShortMessageAttachment(attahcment));					
			}
        }        
    }
    
	/**
	 * Copies all 28 fields from source, including the attachment list reference, so later adds to
	 * either message show in both. A null source leaves this object unchanged.
	 */
	public void update(ShortMessage source) {
		if (source != null) {
			this.mAccountKey = source.mAccountKey;
			this.mHasAttachment = source.mHasAttachment;
			this.mFavorite = source.mFavorite;
			this.mFromEmail = source.mFromEmail;
			this.mFromName = source.mFromName;
			this.mFromList = source.mFromList;
			this.mFlags = source.mFlags;
			this.mId = source.mId;
			this.mMailboxKey = source.mMailboxKey;
			this.mRead = source.mRead;
			this.mServerId = source.mServerId;
			this.mSnippet = source.mSnippet;
			this.mSubject = source.mSubject;
			this.mTimeStamp = source.mTimeStamp;
			this.mToList = source.mToList;
			this.mMessageType = source.mMessageType;
			this.mMessageStatus = source.mMessageStatus;
			this.mMessageTag = source.mMessageTag;
			this.mAttachments = source.mAttachments;
			this.mOwner = source.mOwner;
			this.mReadList = source.mReadList;
			this.mNoticeMask = source.mNoticeMask;
			this.mConversationId = source.mConversationId;
			this.mLastReadTime = source.mLastReadTime;
			this.mMessageId = source.mMessageId;
			this.mMeetingInfo = source.mMeetingInfo;
			this.mReminder = source.mReminder;
			this.mCalendarServerId = source.mCalendarServerId;
		}
	}
	/**
	 * Walks forward with moveToNext from the cursor's current position. A freshly queried cursor
	 * yields every row, while one already moved past row 0 skips the rows before it. The cursor is
	 * not closed. A null cursor gives an empty list.
	 */
	public static List<ShortMessage> buildMessagesFromCursor(Cursor cursor) {
		List<ShortMessage> messages = new ArrayList<ShortMessage>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ShortMessage message = generateMessageFromCursor(cursor);
				messages.add(message);
			}
		}
		return messages;
	}
	
	
	/**
	 * Same loop and result as buildMessagesFromCursor.
	 */
	public  static List<ShortMessage> buildMailItemFromCursor(Cursor cursor) {
		List<ShortMessage> messages = new ArrayList<ShortMessage>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ShortMessage message = generateMessageFromCursor(cursor);
				messages.add(message);
			}
		}
		return messages;
	}

	/**
	 * Reads the cursor's current row without moving it. Returns null for a null cursor, or when
	 * the attachment flag at index 7 is anything other than HAS_ATTACHMENT. Otherwise it fills one
	 * attachment from indices 24 to 31.
	 */
	public static ShortMessageAttachment getShortMessageAttachment(Cursor cursor) {
		ShortMessageAttachment attachment = null;
		if (cursor != null) {
			int hasAttachment = cursor.getInt(COLUMN_ATTACHMENTS);
			if (hasAttachment == HAS_ATTACHMENT) {
				attachment = new ShortMessageAttachment();
				attachment.mAttachmentId = cursor
						.getString(COLUMN_ATTACHMENT_ATTACHMENT_ID);
				attachment.mContentUri = cursor
						.getString(COLUMN_ATTACHMENT_CONTENT_URI);
				attachment.mFileName = cursor
						.getString(COLUMN_ATTACHMENT_FILENAME);
				attachment.mLocation = cursor
						.getString(COLUMN_ATTACHMENT_LOCATION);
				attachment.mSize = cursor
						.getInt(COLUMN_ATTACHMENT_SIZE);
				attachment.mMineType = cursor
						.getString(COLUMN_ATTACHMENT_MIME_TYPE);
				attachment.mImageHeight = cursor
						.getInt(COLUMN_ATTACHMENT_IMAGE_HEIGHT);
				attachment.mImageWidth = cursor
						.getInt(COLUMN_ATTACHMENT_IMAGE_WIDTH);
			}
		}
		return attachment;
	}

	/**
	 * Reads the current row by fixed index and returns null only for a null cursor. Flags are read
	 * as an int and widened to long.
	 */
	public static ShortMessage generateMessageFromCursor(Cursor cursor) {
		ShortMessage message = null;
		if (cursor != null) {
			message = new ShortMessage();
			message.mId = cursor.getLong(COLUMN_ID);
			message.mMailboxKey = cursor.getLong(COLUMN_MAILBOX_KEY);
			message.mAccountKey = cursor.getLong(COLUMN_ACCOUNT_KEY);
			message.mFlags = cursor.getInt(COLUMN_FLAGS);
			message.mSubject = cursor.getString(COLUMN_SUBJECT);
			message.mTimeStamp = cursor.getLong(COLUMN_DATE);
			message.mRead = cursor.getInt(COLUMN_READ);
			message.mFavorite = cursor.getInt(COLUMN_FAVORITE);
			message.mHasAttachment = cursor.getInt(COLUMN_ATTACHMENTS);
			message.mSnippet = cursor.getString(COLUMN_SNIPPET);
			message.mToList = cursor.getString(COLUMN_TOLIST);
			message.mServerId = cursor.getString(COLUMN_SERVER_ID);
			message.mFromList = cursor.getString(COLUMN_FROMLIST);
			// Runs once mFromList is filled in, before mFromName and mFromEmail are set a few
			// lines below.
			GenerateUtility.setMessageOnwer(null,message);
			EmailAddress address = EmailAddress.parseFirst(message.mFromList);
			// When no address parses, the raw from list is used for both name and email, so the
			// list UI still has text to show.
			if (address != null) {
				message.mFromName = address.getName();
				message.mFromEmail = address.getAddress();
			} else {
				message.mFromName = message.mFromList;
				message.mFromEmail = message.mFromList;
			}
			message.mConversationId = cursor
					.getString(COLUMN_MESSAGE_CONVERSTION_ID);
			message.mLastReadTime = cursor.getLong(COLUMN_LAST_READ_TIME);
			message.mMessageType = cursor.getInt(COLUMN_MESSAGE_TYPE);
			message.mMessageStatus = cursor.getInt(COLUMN_MESSAGE_STATUS);
			message.mMessageTag = cursor.getString(COLUMN_MESSAGE_TAG);
			message.mReadList = cursor.getString(COLUMN_MESSAGE_READlIST);
			message.mNoticeMask = cursor.getString(COLUMN_NOTICE_MASK);
			message.mMessageId = cursor.getString(COLUMN_MESSAGE_ID);
			message.mMeetingInfo = cursor.getString(COLUMN_MEETING_INFO);
			message.mReminder = cursor.getInt(COLUMN_REMIDER);
			message.mCalendarServerId = cursor.getString(COLUMN_CALENDER_ID);
			// status 2 is shown as status 4
			if(2 == message.mMessageStatus)
				message.mMessageStatus = 4;
		}
		return message;
	}

	/**
	 * Appends every element in order without checking for duplicates. A null list throws
	 * NullPointerException from the for-each loop.
	 */
	public void addShortMessageAttahcments(
			ArrayList<ShortMessageAttachment> attachments) {
		for (ShortMessageAttachment attachment : attachments) {
			mAttachments.add(attachment);
		}
	}

	/**
	 * Wraps each EmailContent.Attachment in a new ShortMessageAttachment before adding it. A null
	 * list throws NullPointerException.
	 */
	public void addAttahcments(List<EmailContent.Attachment> attachments) {
		for (EmailContent.Attachment attachment : attachments) {
			addShortMessageAttahcment(new ShortMessageAttachment(attachment));
		}
	}

	public void addShortMessageAttahcment(
			ShortMessageAttachment shortMessageAttachment) {
		mAttachments.add(shortMessageAttachment);
	}

	/**
	 * Builds a new EmailContent.Message. For a null input it returns that message with no fields
	 * copied. mFlags is cast to int, so any bits above 32 are dropped. mOwner, mFromName and
	 * mFromEmail have no counterpart here and are not written.
	 */
	public static EmailContent.Message generateMessageFromShortMessage(
			ShortMessage shortMessage) {
		EmailContent.Message message = new EmailContent.Message();
		if (shortMessage != null) {
			message.mId = shortMessage.mId;
			message.mMailboxKey = shortMessage.mMailboxKey;
			message.mAccountKey = shortMessage.mAccountKey;
			message.mFlags = (int) shortMessage.mFlags;
			message.mSubject = shortMessage.mSubject;
			message.mTimeStamp = shortMessage.mTimeStamp;
			message.mFlagRead = shortMessage.mRead == READ;
			message.mFlagFavorite = shortMessage.mFavorite == FAVORITE;
			message.mFlagAttachment = shortMessage.mHasAttachment == HAS_ATTACHMENT;
			message.mSnippet = shortMessage.mSnippet;
			message.mTo = shortMessage.mToList;
			message.mServerId = shortMessage.mServerId;
			message.mFrom = shortMessage.mFromList;
			message.mMessageType = shortMessage.mMessageType;
			message.mMessageStatus = shortMessage.mMessageStatus;
			message.mMessageTag = shortMessage.mMessageTag;
			message.mReadList = shortMessage.mReadList;
			message.mNoticeMask = shortMessage.mNoticeMask;
			message.mConversationId = shortMessage.mConversationId;
			message.mLastReadTime = shortMessage.mLastReadTime;
			message.mMessageId = shortMessage.mMessageId;
			message.mMeetingInfo = shortMessage.mMeetingInfo;
			message.mReminder = shortMessage.mReminder;
			message.mCalendarServerId = shortMessage.mCalendarServerId;
			// Creates the list only if the new Message left it null. Each short attachment is then
			// converted back and appended in order.
			if (message.mAttachments == null) {
				message.mAttachments = new ArrayList<EmailContent.Attachment>();
			}
			ArrayList<ShortMessageAttachment> shortAttachments = shortMessage.mAttachments;				
			if (shortAttachments != null) {
				for(ShortMessageAttachment shortAttachment:shortAttachments){					
					message.mAttachments.add(ShortMessageAttachment
							.shortAttachment2Attachment(shortAttachment));
				}
			}
		}
		return message;
	}
	
	
	/**
	 * Same mapping as the EmailContent.Message constructor, but built through the no-arg
	 * constructor. Both message and its attachment list must be non-null, because both are
	 * dereferenced.
	 */
	public static ShortMessage generateShortMessageFromMessage(EmailContent.Message message) {
		ShortMessage source = new ShortMessage();
    	source.mId = message.mId;
    	source.mMailboxKey = message.mMailboxKey;
    	source.mAccountKey = message.mAccountKey;
        source.mFlags = message.mFlags;
        source.mSubject = message.mSubject;
        source.mTimeStamp = message.mTimeStamp;
        source.mRead = message.mFlagRead ? READ : UNREAD;
        source.mFavorite = message.mFlagFavorite ? FAVORITE : UNFAVORITE;
        source.mHasAttachment = message.mFlagAttachment ? HAS_ATTACHMENT : NO_ATTACHMENT;        
        source.mSnippet = message.mSnippet;
        source.mToList = message.mTo;
        source.mServerId = message.mServerId;
        source.mFromList = message.mFrom;
        EmailAddress address = EmailAddress.parseFirst(source.mFromList);
        if (address != null) {
        	source.mFromName = address.getName();
        	source.mFromEmail = address.getAddress();
        }   
        source.mMessageType = message.mMessageType;
        source.mMessageStatus = message.mMessageStatus;
        source.mMessageTag = message.mMessageTag;
        source.mReadList = message.mReadList;
        source.mNoticeMask = message.mNoticeMask;
        source.mConversationId = message.mConversationId;
        source.mLastReadTime = message.mLastReadTime;
        source.mMessageId = message.mMessageId;
        source.mMeetingInfo = message.mMeetingInfo;
        source.mReminder = message.mReminder;
        source.mCalendarServerId = message.mCalendarServerId;
        List<EmailContent.Attachment> source_attahcments = message.mAttachments;
        source.addAttahcments(source_attahcments);
        return source;
	}
	/**
	 * Uses 0 for both the mailbox key and the account key.
	 */
	public static ShortMessage generateShortMessageFromMail(Mail mail) {
		return generateShortMessageFromMail(mail, 0, 0);
	}
	/**
	 * MailHelper.prepare(mail) runs before any mail field is read. mId stays 0 and mFlags is set
	 * to 0.
	 */
	public static ShortMessage generateShortMessageFromMail(Mail mail,
			long mailboxKey, long accountKey) {
		ShortMessage message = new ShortMessage();
		message.mMailboxKey = mailboxKey;
		message.mAccountKey = accountKey;	
		MailHelper.prepare(mail);
		message.mFlags = 0;
		message.mSubject = mail.subject;
		message.mTimeStamp = mail.date;
		message.mRead = mail.read ? READ : UNREAD;
		message.mFavorite = MailHelper.isFavorite(mail) ? FAVORITE : UNFAVORITE;
		// Entries from attachList and resourceList are converted the same way. Only resourceList
		// entries also carry contentId. mHasAttachment becomes HAS_ATTACHMENT if either list is
		// non-empty; otherwise it keeps its default of 0. The MIME type comes from the file name.
		List<com.alibaba.alimei.restfulapi.data.Attach> source_attachments = mail.attachList;
		List<EmailContent.Attachment> attachments = new ArrayList<EmailContent.Attachment>();
		if (source_attachments != null && !source_attachments.isEmpty()) {
			message.mHasAttachment  = HAS_ATTACHMENT;
			for (com.alibaba.alimei.restfulapi.data.Attach source_attachment : source_attachments) {
				EmailContent.Attachment attachment = new EmailContent.Attachment();
				attachment.mAccountKey = accountKey;
				attachment.mAttachmentId = source_attachment.id;
				attachment.mMailboxKey = mailboxKey;
				attachment.mLocation = source_attachment.tempLocation;
				attachment.mFileName = source_attachment.name;
				attachment.mMimeType = MailHelper.getMimeType(source_attachment.name);
				attachment.mSize = source_attachment.size;
				attachment.mImageWidth = source_attachment.width;
				attachment.mImageHeight = source_attachment.height;
				attachments.add(attachment);
			}
		}
		source_attachments = mail.resourceList;
		if (source_attachments != null && !source_attachments.isEmpty()) {
			message.mHasAttachment  = HAS_ATTACHMENT;
			for (com.alibaba.alimei.restfulapi.data.Attach source_attachment : source_attachments) {
				EmailContent.Attachment attachment = new EmailContent.Attachment();
				attachment.mAccountKey = accountKey;
				attachment.mAttachmentId = source_attachment.id;
				attachment.mMailboxKey = mailboxKey;
				attachment.mLocation = source_attachment.tempLocation;
				attachment.mContentId = source_attachment.contentId;
				attachment.mFileName = source_attachment.name;
				attachment.mMimeType = MailHelper.getMimeType(source_attachment.name);
				attachment.mSize = source_attachment.size;
				attachment.mImageWidth = source_attachment.width;
				attachment.mImageHeight = source_attachment.height;
				attachments.add(attachment);
			}
		}
		message.mSnippet = mail.summary;
		if (mail.to != null) {
			message.mToList = MailHelper.formatAddresses(mail.to);
		}
		message.mServerId = mail.itemId;
		if (mail.from != null) {
			message.mFromList = MailHelper.formatAddresses(mail.from);
		}
        // If mail.from was null, mFromList is still null here and the sender name and email stay
        // null.
        EmailAddress address = EmailAddress.parseFirst(message.mFromList);
        if (address != null) {
        	message.mFromName = address.getName();
        	message.mFromEmail = address.getAddress();
        }   
		message.mConversationId = mail.sessionId;
		message.mMessageId = mail.messageId;
		if (mail.calendar != null) {
			message.mMeetingInfo = mail.calendar.getMeetingInfo();
		}
	    // The calendar server id reuses itemId, the same value as mServerId.
	    message.mCalendarServerId = mail.itemId;
		// Each built EmailContent.Attachment is wrapped again as a ShortMessageAttachment through
		// addAttahcments.
		message.addAttahcments(attachments);		
		return message;
	}
	/**
	 * Lists a subset of fields for logging. Subject, ids, keys and attachments are left out.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("mSnippet = ").append(mSnippet).append(" serverId= ")
				.append(mServerId).append(" owner = ").append(mOwner)
				.append(" maiboxKey = ").append(mMailboxKey)
				.append(" messageTag= ").append(mMessageTag).append(" read= "  + mRead)
				.append(" mHasAttachment = ").append(mHasAttachment).append(" tolist +"+mToList).append(" FromList= ").append(mFromList)
				.append("  messageStatus= ").append(mMessageStatus)
				.append("  messageType= ").append(mMessageType);
		return sb.toString();
	}
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Write order is the contract read by the Parcel constructor. Attachments go last as a typed
	 * list.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {		
		dest.writeLong(this.mId);
		dest.writeLong(this.mMailboxKey);
		dest.writeLong(this.mAccountKey);
		dest.writeString(this.mFromName);
		dest.writeString(this.mFromEmail);
		dest.writeLong(this.mFlags);
		dest.writeString(this.mSubject);
		dest.writeLong(this.mTimeStamp);
		dest.writeInt(this.mRead);
		dest.writeInt(this.mFavorite);
		dest.writeInt(this.mHasAttachment);
		dest.writeString(this.mSnippet);
		dest.writeString(this.mToList);
		dest.writeString(this.mServerId);
		dest.writeString(this.mFromList);
		dest.writeInt(this.mMessageType);
		dest.writeInt(this.mMessageStatus);
		dest.writeString(this.mMessageTag);
		dest.writeInt(this.mOwner);
		dest.writeString(this.mReadList);
		dest.writeString(this.mNoticeMask);
		dest.writeString(this.mConversationId);
		dest.writeLong(this.mLastReadTime);
		dest.writeString(this.mMessageId);
		dest.writeString(this.mMeetingInfo);
		dest.writeInt(this.mReminder);
		dest.writeString(this.mCalendarServerId);
		dest.writeTypedList(this.mAttachments);
	}
	 // Parcelable CREATOR
    public static final Parcelable.Creator<ShortMessage> CREATOR = new Parcelable.Creator<ShortMessage>() {
        
        @Override
        public ShortMessage createFromParcel(Parcel source) {
            return new ShortMessage(source);
        }
        @Override
        public ShortMessage[] newArray(int size) {
            return new ShortMessage[size];
        }
    };

	/**
	 * Returns null when mMessageType is 1. For example, with mMessageType 0, mHasAttachment 1 and
	 * a first attachment whose mType is 2, it returns 2. With no attachments, or a first
	 * attachment of another type, it returns 1. Only the first attachment is checked.
	 */
	public Integer getContentType() {
		Integer result = new Integer(1);
		if (mMessageType == 1)
			return null;
		else if (mHasAttachment == 1 && mAttachments.size() > 0
				&& mAttachments.get(0).mType == 2) {
			result = new Integer(2);
		} else {
			result = new Integer(1);
		}
		return result;
	}
	/**
	 * Always reports one item. getShortMessages matches this with a one-element list.
	 */
	public int size() {
		return 1;
	}

	/**
	 * Returns a new list holding this same object, not a copy.
	 */
	public  List<ShortMessage> getShortMessages(){
		List<ShortMessage> lSMs = new ArrayList<ShortMessage>();
		lSMs.add(this);
		return lSMs;
	}



	/**
	 * Writes the flagRead column on the background executor and returns at once. The caller gets
	 * no completion signal.
	 */
	void setMessageReadSync(final Context context, final String serverId,
						   final boolean isRead) {
		BackgroundExecutor.execute(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				setMessageBooleanSync(context, serverId,
						"flagRead", isRead);
				return null;
			}
		});
	}

	/**
	 * Same background pattern as setMessageReadSync, writing flagFavorite.
	 */
	void setMessageFavoriteSync(final Context context, final String serverId,
								final boolean favorite) {
		BackgroundExecutor.execute(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				setMessageBooleanSync(context, serverId,
						"flagFavorite", favorite);
				return null;
			}
		});
	}

	/**
	 * Despite its name, the favorite parameter is the value stored into whichever boolean column
	 * is passed.
	 */
	void setMessageBooleanSync(Context context, String serverId, String column, boolean favorite) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(column, favorite);
		updateMessageSync(context, serverId, contentValues);
	}

	/**
	 * Looks up the local row by server id, then updates it through its row-id URI. A row with that
	 * server id must exist, because message.mId is read without a null check.
	 */
	private void updateMessageSync(Context context, String serverId, ContentValues contentValues) {
		EmailContent.Message message = EmailContent.Message.findByServerId(context, serverId);
		Uri uri = ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, message.mId);
		context.getContentResolver().update(uri, contentValues, null, null);

		long accountId = Account.getAccountIdForMessageId(context, message.mId);
		if (accountId != -1) {
		}
	}

	public void reset() {

	}

	/**
	 * Always returns true.
	 */
	public boolean isSession() {
		return true;
	}
	/**
	 * Returns the server id, not the local row id mId.
	 */
	public String getId() {
		return mServerId;
	}


	/**
	 * Returns a new set holding only this message's server id, which is null if none was set.
	 */
	public HashSet<String> getServerIds() {
		HashSet<String> serverIds = new HashSet<String>();
		serverIds.add(mServerId);
		return serverIds;
	}
}
