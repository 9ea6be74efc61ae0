/*
 * Describes the contacts table to the ORM through name constants and one annotated field per
 * column, each with an explicit column order. accountKey and contactType share an index group, and
 * serverId has its own index. Two nested migrations add the extend and mailDisplayName columns to
 * tables built before those fields existed; each catches its own failure and logs it.
 */
package com.alibaba.alimei.contact.db.entry;

import com.alibaba.alimei.orm.IDatabase;
import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.orm.migration.Migration;
import com.alibaba.alimei.orm.migration.MigrationExecutor;
import com.alibaba.alimei.sqlite.SQLiteColumn;
import com.alibaba.alimei.sqlite.SQLiteDataType;

import app.log3.CMailLogger;

@Table(name = ContactEntry.TABLE_NAME)
public class ContactEntry extends TableEntry {

    /**
     * The constants below are the literal column names used in the annotations, so changing one
     * renames that column in the declared schema.
     */
    public static final String TABLE_NAME = "contacts";
    public static final String ID = "_id";
    public static final String ACCOUNT_KEY = "accountKey";
    public static final String CONTACT_TYPE = "contactType";
    public static final String SERVERID = "serverId";
    public static final String AVATAR_ADDRESS = "avatarAddr";
    public static final String SORTKEY = "sortKey";
    public static final String NAME = "name";
    public static final String MAIL_DISPLAY_NAME = "mailDisplayName";
    public static final String EMAIL = "email";
    public static final String DEF_SENDER_NAME = "def_sender_name";
    public static final String DEF_SENDER_MAIL = "def_sender_mail";
    public static final String MOBILE = "mobile";
    public static final String ALIASES = "aliases";
    public static final String FOLDERID = "folderId";
    public static final String NAMEINPINYIN = "nameInPinyin";
    public static final String NAMEINJIANPIN = "nameInJianPin";
    public static final String REMARK = "remark";
    public static final String DELETED_FLAG = "deleted";
    public static final String DIRTY = "dirty";
    public static final String POP_ACCOUNTS = "popaccounts";
    public static final String SMTP_ACCOUNTS = "smtpaccounts";
    public static final String EXTEND = "extend";

    @Table.Column(
            name = ID,
            isPrimaryKey = true,
            isAutoincrement = true,
            columnOrder = 0
    )
    public long _id;

    /**
     * accountKey and contactType name the same index group, index_contacts_accout_contact, so they
     * are declared as one two-column index rather than two separate ones.
     */
    @Table.Column(
            name = ACCOUNT_KEY,
            indexGroups = "index_contacts_accout_contact",
            columnOrder = 1
    )
    public long accountKey;

    @Table.Column(
            name = CONTACT_TYPE,
            indexGroups = "index_contacts_accout_contact",
            columnOrder = 2
    )
    public int contactType;

    /**
     * serverId gets a single-column index of its own.
     */
    @Table.Column(
            name = SERVERID,
            index = true,
            columnOrder = 3
    )
    public String serverId;

    @Table.Column(
            name = AVATAR_ADDRESS,
            columnOrder = 4
    )
    public String avatarAddr;

    @Table.Column(
            name = NAME,
            columnOrder = 5
    )
    public String name;

    @Table.Column(
            name = EMAIL,
            columnOrder = 6
    )
    public String email;

    @Table.Column(
            name = DEF_SENDER_NAME,
            columnOrder = 7
    )
    public String defSendName;

    @Table.Column(
            name = DEF_SENDER_MAIL,
            columnOrder = 8
    )
    public String defSendMail;

    @Table.Column(
            name = MOBILE,
            columnOrder = 9
    )
    public String mobile;

    @Table.Column(
            name = ALIASES,
            columnOrder = 10
    )
    public String aliases;

    @Table.Column(
            name = FOLDERID,
            columnOrder = 11
    )
    public String folderId;

    @Table.Column(
            name = NAMEINPINYIN,
            columnOrder = 12
    )
    public String nameInPinyin;

    @Table.Column(
            name = NAMEINJIANPIN,
            columnOrder = 13
    )
    public String nameInJianpin;

    @Table.Column(
            name = SORTKEY,
            columnOrder = 14
    )
    public String sortKey;

    @Table.Column(
            name = REMARK,
            columnOrder = 15
    )
    public String remark;

    /**
     * deleted and dirty carry a SQL default of "0", so a row inserted without them stores 0 in
     * both.
     */
    @Table.Column(
            name = DELETED_FLAG,
            defaultValue = "0",
            columnOrder = 16
    )
    public int deletedFlag;

    @Table.Column(
            name = DIRTY,
            defaultValue = "0",
            columnOrder = 17
    )
    public int dirty;

    @Table.Column(
            name = POP_ACCOUNTS,
            columnOrder = 18
    )
    public String popAccounts;

    @Table.Column(
            name = SMTP_ACCOUNTS,
            columnOrder = 19
    )
    public String smtpAccounts;

    /**
     * extend (order 20) and mailDisplayName (order 21) are the two columns added by the migrations
     * below. Keeping their orders after all the other columns matches SQLite's ALTER TABLE ADD
     * COLUMN, which appends new columns at the end of an upgraded table.
     */
    @Table.Column(
            name = EXTEND,
            columnOrder = 20
    )
    public String extend;

    @Table.Column(
            name = MAIL_DISPLAY_NAME,
            columnOrder = 21)
    public String mailDisplayName;

    /**
     * Adds extend as a TEXT column to the contacts table and ignores the version arguments. An
     * exception is caught and logged at error level, so the upgrade is not aborted.
     */
    public static class ContactExtendMigrate implements Migration {

        @Override
        public void up(IDatabase db, int oldVersion, int newVersion) {
            try {
                SQLiteColumn column = new SQLiteColumn(EXTEND, SQLiteDataType.Text);
                MigrationExecutor.addColumn(db, column, ContactEntry.TABLE_NAME);
            } catch (Exception e) {
                CMailLogger.logError("add contact extend column, 2018-7-18");
            }
        }

        @Override
        public String getMigrationUUID() {
            return "add contact extend column, 2018-7-18";
        }
    }

    /**
     * Follows the same pattern for mailDisplayName as a TEXT column, but logs a failure at info
     * level.
     */
    public static class ContactMailDisplayNameMigration implements Migration {

        @Override
        public void up(IDatabase db, int oldVersion, int newVersion) {
            try {
                SQLiteColumn column = new SQLiteColumn(MAIL_DISPLAY_NAME, SQLiteDataType.Text);
                MigrationExecutor.addColumn(db, column, ContactEntry.TABLE_NAME);
            } catch (Exception e) {
                CMailLogger.logInfo("add Contacts column mailDisplayName error");
            }
        }

        @Override
        public String getMigrationUUID() {
            return "2023-1-16 add contact maildisplayname column";
        }
    }
}
