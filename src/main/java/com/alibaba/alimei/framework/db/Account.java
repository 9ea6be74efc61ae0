package com.alibaba.alimei.framework.db;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.orm.annotation.Table.Column;

/**
 * ORM row of the account table; column names come from AccountColumns.
 */
@Table(name = AccountColumns.TABLE_NAME)
public class Account extends TableEntry {

	@Column(name = AccountColumns.ID, columnOrder = 0, isPrimaryKey = true, isAutoincrement=true)
	public long mId;
	
	@Column(name = AccountColumns.EMAIL_ADDRESS, columnOrder = 1)
	public String mEmailAddress;
	
	@Column(name = AccountColumns.DISPLAY_NAME, columnOrder = 3)
	public String mDisplayName;
	
	@Column(name = AccountColumns.SYNC_KEY, columnOrder = 4)
	public String mSyncKey;
	
	@Column(name = AccountColumns.SYNC_INTERVAL, columnOrder = 5)
	public int mSyncInterval;
	
	@Column(name = AccountColumns.IS_DEFAULT, columnOrder = 6)
	public boolean mIsDefault;

	@Column(name = AccountColumns.SENDER_NAME, columnOrder = 7)
	public String mSenderName;

	@Column(name = AccountColumns.HOST_AUTH_KEY_RECV, columnOrder = 8)
	public long mHostAuthKeyRecv;

	@Column(name = AccountColumns.HOST_AUTH_KEY_SEND, columnOrder = 9)
	public long mHostAuthKeySend;

	@Column(name = AccountColumns.SENDER_ADDRESS, columnOrder = 10)
	public String senderAddress;

	/**
	 * Sentinel check-interval values, all negative so they stay apart from any zero or positive
	 * interval.
	 */
	public static final int CHECK_INTERVAL_NEVER = -1;
    public static final int CHECK_INTERVAL_PUSH = -2;
    public static final int CHECK_INTERVAL_PING = -3;
    public static final int CHECK_INTERVAL_PUSH_HOLD = -4;

	@Column(name = AccountColumns.AUTO_VIEW_PIC_TYPE, columnOrder = 11)
	public int mAutoViewPicType;
	
	@Column(name = AccountColumns.RINGTONE_URI, columnOrder = 12)
	public String mRingtoneUri;
	
	@Column(name = AccountColumns.FORWARD_WITHATTACHMENT, columnOrder = 13)
	public boolean mForwardWithAttachment;
	
	@Column(name = AccountColumns.SIGNATURE, columnOrder = 14)
	public String mSignature;
	
	/**
	 * defaultValue is the column default only; a newly constructed Account still holds 0 in each
	 * int field until it is assigned.
	 */
	@Column(name = AccountColumns.AUTO_DOWNLOAD_CONTENT_TYPE, columnOrder = 15, defaultValue = "0")
	public int downloadContentType;
	
	@Column(name = AccountColumns.AUDIO_ENABLE_TYPE, columnOrder = 16, defaultValue = "0")
	public int audioEnableType;
	
	/**
	 * These notify columns default to 1 in the table, but a new Account object holds 0 here unless
	 * the field is set.
	 */
	@Column(name = AccountColumns.NOTIFY_MAIL_ON, columnOrder = 17, defaultValue = "1")
	public int notifyMailOn;
	
	@Column(name = AccountColumns.NOTIFY_CALENDAR_ON, columnOrder = 18, defaultValue = "1")
	public int notifyCalendarOn;
	
	@Column(name = AccountColumns.NOTIFY_CALL_ON, columnOrder = 19, defaultValue = "1")
	public int notifyCallOn;
}
