/*
 * ORM model for the account table: each annotated public field maps to the named column, and
 * columnOrder sets its position. The first nineteen columns take their names from AccountColumns;
 * the later ones use literal names. Plain field assignment followed by the ORM save path writes a
 * row, and dump logs a short summary.
 */
package com.alibaba.alimei.framework.db;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.orm.annotation.Table.Column;

@Table(name = AccountColumns.TABLE_NAME)
public class Account extends TableEntry {

	/**
	 * _id is the autoincrement primary key, so SQLite picks the value for newly inserted rows.
	 */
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
	 * These negative codes cannot clash with any zero or positive interval stored in the same int.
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
	 * This column and audioEnableType default to 0, while the three notify columns below default
	 * to 1.
	 */
	@Column(name = AccountColumns.AUTO_DOWNLOAD_CONTENT_TYPE, columnOrder = 15, defaultValue = "0")
	public int downloadContentType;
	
	@Column(name = AccountColumns.AUDIO_ENABLE_TYPE, columnOrder = 16, defaultValue = "0")
	public int audioEnableType;
	
	@Column(name = AccountColumns.NOTIFY_MAIL_ON, columnOrder = 17, defaultValue = "1")
	public int notifyMailOn;
	
	@Column(name = AccountColumns.NOTIFY_CALENDAR_ON, columnOrder = 18, defaultValue = "1")
	public int notifyCalendarOn;
	
	@Column(name = AccountColumns.NOTIFY_CALL_ON, columnOrder = 19, defaultValue = "1")
	public int notifyCallOn;

	/*
	 * Columns that the almfwork.db migrations add to account (FrameworkConfigure), mapped so
	 * the account datasource reads and writes them through this model.
	 */
	@Column(name = "accountType", columnOrder = 20)
	public int accountType;

	/**
	 * The server, port and ssl settings come in pairs for the incoming server and for SMTP; ports
	 * are text columns and ssl flags are ints.
	 */
	@Column(name = "incoming_server", columnOrder = 21)
	public String incomingServer;

	@Column(name = "incoming_port", columnOrder = 22)
	public String incomingPort;

	@Column(name = "incoming_ssl", columnOrder = 23)
	public int incomingSsl;

	@Column(name = "smtp_server", columnOrder = 24)
	public String smtpServer;

	@Column(name = "smtp_port", columnOrder = 25)
	public String smtpPort;

	@Column(name = "smtp_ssl", columnOrder = 26)
	public int smtpSsl;

	@Column(name = "incoming_password", columnOrder = 27)
	public String incomingPassword;

	@Column(name = "smtp_password", columnOrder = 28)
	public String smtpPassword;

	@Column(name = "oauth_token", columnOrder = 29)
	public String oauthToken;

	@Column(name = "oauth_refresh_token", columnOrder = 30)
	public String oauthRefreshToken;

	/**
	 * oauthExpires and oauthLastRefreshTime are longs, unlike the token strings above.
	 */
	@Column(name = "oauth_expires", columnOrder = 31)
	public long oauthExpires;

	@Column(name = "oauth_last_refresh_time", columnOrder = 32)
	public long oauthLastRefreshTime;

	@Column(name = "tagSyncKey", columnOrder = 33)
	public String mTagSyncKey;

	@Column(name = "extend", columnOrder = 34)
	public String extend;

	@Column(name = "host_server", columnOrder = 35)
	public String hostServer;

	@Column(name = "ssl", columnOrder = 36)
	public int ssl;

	@Column(name = "password", columnOrder = 37)
	public String password;

	@Column(name = "protocol_version", columnOrder = 38)
	public String protocolVersion;

	@Column(name = "login_user_name", columnOrder = 39)
	public String loginUserName;

	@Column(name = "preXPNDeviceToken", columnOrder = 40)
	public String preXPNDeviceToken;

	/**
	 * attachmentSizeLimit is a long, while receiverSizeLimit is an int.
	 */
	@Column(name = "attachmentSizeLimit", columnOrder = 41)
	public long attachmentSizeLimit;

	@Column(name = "receiverSizeLimit", columnOrder = 42)
	public int receiverSizeLimit;

	@Column(name = "login_type", columnOrder = 43)
	public String loginType;

	@Column(name = "user_domain", columnOrder = 44)
	public String userDomain;

	@Column(name = "sortKey", columnOrder = 45)
	public int sortKey;

	/**
	 * Kept as a boolean column, like mIsDefault.
	 */
	@Column(name = "isCurrent", columnOrder = 46)
	public boolean mIsCurrent;

	/**
	 * Logs the account's identity and settings (no secrets) before it is saved.
	 */
	public void dump() {
		// Logs at debug level under the tag "Account", with only these five fields.
		android.util.Log.d("Account", "mId=" + mId + ", email=" + mEmailAddress + ", isDefault=" + mIsDefault
				+ ", accountType=" + accountType + ", hostAuthRecv=" + mHostAuthKeyRecv);
	}
}
