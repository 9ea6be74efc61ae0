/*
 * Maps one raw_contacts row onto public fields through the ORM annotations, taking every column
 * name from RawContactsColumns. The fields hold account and group ids, a source id, version and
 * dirty markers, visibility and presence flags, contact counts, display and sort names, two email
 * strings and four sync slots. Many values are ints declared not-null with a default, so each
 * field's nullability and default come from its annotation rather than from its Java type.
 */
package com.alibaba.alimei.sdk.db.contact.entry;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.orm.annotation.Table.Column;
import com.alibaba.alimei.sdk.db.contact.columns.RawContactsColumns;

@Table(name = RawContactsColumns.TABLE_NAME)
public class RawContacts extends TableEntry {
    /**
     * columnOrder values cover 0 to 30, once each, but do not follow declaration order, so a
     * field's column position must be read from its annotation. For example, group_id is declared
     * seventh but has order 3, and photo_file_id has order 4.
     */
    @Column(name = RawContactsColumns.ID, columnOrder = 0,isPrimaryKey=true, isAutoincrement = true)
    public long _id;
    @Column(name = RawContactsColumns.ACCOUNT_ID, columnOrder = 1)
    public long account_id;
    @Column(name = RawContactsColumns.SOURCE_ID, columnOrder = 2)
    public String sourceid;
    /**
     * version defaults to 1, while dirty and dirty_open_api default to 0.
     */
    @Column(name = RawContactsColumns.VERSION, columnOrder = 5, nullable = false, defaultValue = "1")
    public int version;
    @Column(name = RawContactsColumns.DIRTY, columnOrder = 6, nullable = false, defaultValue = "0")
    public int dirty;
    @Column(name = RawContactsColumns.DIRTY_OPEN_API, columnOrder = 7, nullable = false, defaultValue = "0")
    public int dirty_open_api;
    @Column(name = RawContactsColumns.GROUP_ID, columnOrder = 3)
    public long group_id;


    @Column(name = RawContactsColumns.PHOTO_FILE_ID, columnOrder = 4)
    public String photo_file_id;
    /**
     * is_user_contact and in_visible_group default to 1, while has_phone_number and
     * has_email_address default to 0.
     */
    @Column(name = RawContactsColumns.IS_USER_CONTACT, columnOrder = 10, nullable = false, defaultValue = "1")
    public int is_user_contact;
    @Column(name = RawContactsColumns.IN_VISIBLE_GROUP, columnOrder = 11, nullable = false, defaultValue = "1")
    public int in_visible_group;
    @Column(name = RawContactsColumns.HAS_PHONE_NUMBER, columnOrder = 12, nullable = false, defaultValue = "0")
    public int has_phone_number;
    @Column(name = RawContactsColumns.HAS_EMAIL_ADDRESS, columnOrder = 13,nullable = false, defaultValue = "0")
    public int has_email_address;
    /**
     * contact_type is not-null with a declared default of 14.
     */
    @Column(name = RawContactsColumns.CONTACT_TYPE, columnOrder = 9, nullable = false, defaultValue = "14")
    public int contact_type;
    @Column(name = RawContactsColumns.DELETED, columnOrder = 8, nullable = false, defaultValue = "0")
    public int deleted;
    @Column(name = RawContactsColumns.CUSTOM_RINGTONE, columnOrder = 14)
    public String custom_ringtone;
    @Column(name = RawContactsColumns.SEND_TO_VOICEMAIL, columnOrder = 15, nullable = false, defaultValue = "0")
    public int send_to_voicemail;

    /**
     * last_time_contacted is a long with no not-null constraint or default, unlike
     * times_contacted, which is a not-null int defaulting to 0.
     */
    @Column(name = RawContactsColumns.LAST_TIME_CONTACTED, columnOrder = 16)
    public long last_time_contacted;
    @Column(name = RawContactsColumns.STARRED, columnOrder = 17, nullable = false, defaultValue = "0")
    public int starred;
    @Column(name = RawContactsColumns.DISPLAY_NAME, columnOrder = 18)
    public String display_name;
    @Column(name = RawContactsColumns.DISPLAY_NAME_SOURCE, columnOrder = 19)
    public String display_name_source;
    @Column(name = RawContactsColumns.DEFAULT_EMAIL, columnOrder = 20)
    public String default_email;
    @Column(name = RawContactsColumns.ALIAS_EMAIL, columnOrder = 21)
    public String alias_email;
    @Column(name = RawContactsColumns.NAME_VERIFIED, columnOrder = 22, nullable = false, defaultValue = "0")
    public int name_verified;
    /**
     * sort_key and short_sort_key are plain strings at orders 24 and 25, while aggregation_needed,
     * declared after them, sits at order 23.
     */
    @Column(name = RawContactsColumns.SORT_KEY, columnOrder = 24)
    public String sort_key;
    @Column(name = RawContactsColumns.SHORT_SORT_KEY, columnOrder = 25)
    public String short_sort_key;
    @Column(name = RawContactsColumns.TIMES_CONTACTED, columnOrder = 26, nullable = false, defaultValue = "0")
    public int times_contacted;
    @Column(name = RawContactsColumns.AGGREGATION_NEEDED, columnOrder = 23, nullable = false, defaultValue = "0")
    public int aggregation_needed;
    @Column(name = RawContactsColumns.SYNC1, columnOrder = 27)
    public String sync1;
    @Column(name = RawContactsColumns.SYNC2, columnOrder = 28)
    public String sync2;
    @Column(name = RawContactsColumns.SYNC3, columnOrder = 29)
    public String sync3;
    @Column(name = RawContactsColumns.SYNC4, columnOrder = 30)
    public String sync4;
}
