/*
 * Maps one row of the mailReadStatusCache table: for one account and one mail, given by its server
 * id, the unread and total counts, whether some read status is unknown, and when the row last
 * changed.
 */
package com.alibaba.alimei.sdk.db.mail.entry;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.orm.annotation.Table.Column;

/**
 * 用户阅读邮件状态
 */
@Table(name = MailReadStatusEntry.TABLE_NAME)
public class MailReadStatusEntry extends TableEntry {
	
	public final static String TABLE_NAME = "mailReadStatusCache";
	public final static String ID = "_id";
	public final static String ACCOUNT_KEY = "accountKey";
	public final static String MAIL_SERVERID = "mailServerId";
	public final static String UNREAD_COUNT = "unreadCount";
	public final static String TOTAL_COUNT = "totalCount";
	public final static String LAST_MODIFY_TIME = "lastModifyTime";
	public final static String UNKNOWN_COUNT = "unknownCount";
	
	/**
	 * Starts at -1 until a row id is set; the column is the autoincrement primary key.
	 */
	@Column(name = ID, isAutoincrement = true, isPrimaryKey = true, columnOrder = 0)
	public long mId = -1L;
	
	/**
	 * Indexed so the cached rows of one account can be found without scanning the whole table.
	 */
	@Column(name = ACCOUNT_KEY, index = true, columnOrder = 1)
	public long accountKey;
	
	@Column(name = MAIL_SERVERID, columnOrder = 2)
	public String mailServerId;
	
	@Column(name = UNREAD_COUNT, columnOrder = 3)
	public int unreadCount;
	
	@Column(name = TOTAL_COUNT, columnOrder = 4)
	public int totalCount;
	
	@Column(name = LAST_MODIFY_TIME, columnOrder = 5)
	public long lastModifyTime;

	/**
	 * 1 when some recipients' read status is not known, else 0.
	 */
	@Column(name = UNKNOWN_COUNT, columnOrder = 6)
	public int unknownCount;
	

}
