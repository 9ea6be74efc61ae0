/*
 * Maps the contacts table, one row per contact of an account, with identity, several name forms,
 * email and phone, alias and account-list strings, and deleted and dirty markers. Every column
 * name is a public constant, so callers build queries from the same strings the @Column
 * annotations use.
 */
package com.alibaba.alimei.sdk.db.contact.entry;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.orm.annotation.Table.Column;

@Table(name = "contacts")
public class ContactEntry extends TableEntry {

    public final static String TABLE_NAME = "contacts";

    public final static String ID = "_id";

    public static final String ACCOUNT_KEY = "accountKey";
    public static final String CONTACT_TYPE = "contactType";
    public static final String SERVERID = "serverId";
    public static final String FOLDERID = "folderId";
    public static final String ALIASES = "aliases";
    public static final String NAME = "name";
    public static final String MAIL_DISPLAY_NAME = "mailDisplayName";
    public static final String SORTKEY = "sortKey";
    public static final String EMAIL = "email";
    public static final String MOBILE = "mobile";
    public static final String NAMEINJIANPIN = "nameInJianPin";
    public static final String NAMEINPINYIN = "nameInPinyin";
    public static final String REMARK = "remark";
    public static final String DELETED_FLAG = "deleted";
    public static final String DIRTY = "dirty";
    public static final String SMTP_ACCOUNTS = "smtpaccounts";
    public static final String POP_ACCOUNTS = "popaccounts";
    public static final String DEFAULT_NAME = "defaultName";
    public static final String AVATAR_ADDRESS = "avatarAddr";
    public static final String DEFAULT_SENDER_MAIL = "defaultSenderMail";

    /**
     * The _id primary key autoincrements, so inserts leave its value to the database.
     */
    @Column(name = ID, columnOrder = 0, isPrimaryKey = true, isAutoincrement = true)
    public long _id;

    /**
     * accountKey and contactType share the indexGroups name index_contacts_accout_contact,
     * grouping both columns under one named index.
     */
    @Column(name = ACCOUNT_KEY, columnOrder = 1, indexGroups = "index_contacts_accout_contact")
    public long accountKey;

    @Column(name = CONTACT_TYPE, columnOrder = 2, indexGroups = "index_contacts_accout_contact")
    public int contactType;

    /**
     * serverId gets its own index through index = true.
     */
    @Column(name = SERVERID, columnOrder = 3, index = true)
    public String serverId;

    @Column(name = AVATAR_ADDRESS, columnOrder = 4)
    public String avatarAddr;

    @Column(name = NAME, columnOrder = 5)
    public String name;

    @Column(name = EMAIL, columnOrder = 6)
    public String email;

    @Column(name = MOBILE, columnOrder = 7)
    public String mobile;

    @Column(name = ALIASES, columnOrder = 8)
    public String aliases;

    @Column(name = FOLDERID, columnOrder = 9)
    public String folderId;

    @Column(name = NAMEINPINYIN, columnOrder = 10)
    public String nameInPinyin;

    @Column(name = NAMEINJIANPIN, columnOrder = 11)
    public String nameInJianpin;

    @Column(name = SORTKEY, columnOrder = 12)
    public String sortKey;

    @Column(name = REMARK, columnOrder = 13)
    public String remark;

    /**
     * deleted and dirty default to 0, so a freshly inserted contact starts with both markers clear
     * unless the fields are set.
     */
    @Column(name = DELETED_FLAG, columnOrder = 14, defaultValue = "0")
    public int deletedFlag;

    @Column(name = DIRTY, columnOrder = 15, defaultValue = "0")
    public int dirty;


    @Column(name = SMTP_ACCOUNTS, columnOrder = 17)
    public String smtpAccounts;

    @Column(name = POP_ACCOUNTS, columnOrder = 16)
    public String popAccounts;

    @Column(name = DEFAULT_NAME, columnOrder = 18)
    public String defaultName;

    @Column(name = MAIL_DISPLAY_NAME, columnOrder = 19)
    public String mailDisplayName;

    @Column(name = DEFAULT_SENDER_MAIL, columnOrder = 20)
    public String defaultSenderMail;

}
