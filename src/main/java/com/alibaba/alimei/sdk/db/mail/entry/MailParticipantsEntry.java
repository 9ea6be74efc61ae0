/*
 * Maps one row of the mailParticipants table: one recipient of a mail, found by the mail's server
 * id and the account key, with the recipient's type, address type, address, name and status and a
 * last-modify time. The public constants give the column names for queries, and each field's
 * annotation takes its name from one of them, which keeps the two in step.
 */
package com.alibaba.alimei.sdk.db.mail.entry;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.orm.annotation.Table.Column;

/**
 * 邮件参与人表
 */
@Table(name = MailParticipantsEntry.TABLE_NAME)
public class MailParticipantsEntry extends TableEntry {
	
	public final static String TABLE_NAME = "mailParticipants";
	public final static String ID = "_id";
	public final static String MAIL_SERVERID = "mailServerId";
	public final static String RECIPIENT_TYPE = "recpType";
	public final static String RECIPIENT_ADDRESS_TYPE = "recpAddrType";
	public final static String RECIPIENT_ADDRESS = "recpAddr";
	public final static String RECIPIENT_NAME = "recpName";
	public final static String STATUS = "_status";
	public final static String LAST_MODIFY_TIME = "lastModifyTime";
	public final static String ACCOUNT_KEY = "accountKey";
	
	/**
	 * Starts at -1 until a row id is set; the column is the autoincrement primary key.
	 */
	@Column(name = ID, isAutoincrement = true, isPrimaryKey = true, columnOrder = 0)
	public long mId = -1L;
	
	
	// accountkey
	@Column(name = ACCOUNT_KEY, index = true, columnOrder = 1)
	public long accountKey;
	
	/**
	 * The mail is found by its server id, not by a local message row key, so rows refer to it
	 * across local copies of the same mail.
	 */
	@Column(name = MAIL_SERVERID, columnOrder = 2)
	public String mailServerId;
	
	@Column(name = RECIPIENT_TYPE, columnOrder = 3)
	public String recipientType;
	
	@Column(name = RECIPIENT_ADDRESS_TYPE, columnOrder = 4)
	public int recipientAddressType;
	
	@Column(name = RECIPIENT_ADDRESS, columnOrder = 5)
	public String recipientAddress;
	
	@Column(name = RECIPIENT_NAME, columnOrder = 6)
	public String recipientName;
	
	@Column(name = STATUS, columnOrder = 7)
	public String status;
	
	@Column(name = LAST_MODIFY_TIME, columnOrder = 8)
	public long lastModifyTime;
	
	

}
