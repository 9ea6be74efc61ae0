/*
 * Column names for the labels table, kept as constants for code that reads or writes that table.
 * Several Java names differ from the stored column names: COUNT maps to totle_count and
 * HAS_HISTORY_MAIL maps to has_more_mail.
 */
package com.alibaba.alimei.sdk.db.mail.columns;

public interface LabelColumns {
    public static final String TABLE_NAME = "labels";

    /** Name of the account that owns this label */
    public static final String ACCOUNT_KEY = "account_key";

    // label ID  服务端的label标识
    public static final String LABEL_ID = "label_id";

    // label名称
    public static final String DISPLAY_NAME = "displayName";

    // label颜色
    public static final String COLOR = "color";

    // label排序
    public static final String CARE_ORDER = "careOrder";

    // 目录下的邮件个数
    public static final String COUNT = "totle_count";

    public static final String SYSTEM_LABEL = "system_label";

    public static final String UNREAD_COUNT = "unread_count";

    public static final String TIME_STAMP = "time_stamp";

    public static final String HIDDEN = "hidden";

    /**
     * Uses the _id name that Android's Cursor-based APIs expect for a row id column.
     */
    public static final String ID = "_id";

    public static final String HAS_HISTORY_MAIL = "has_more_mail";

    public static final String OLDEST_MAIL_TIME_STAMP = "oldest_time_stamp";

    public static final String OLDEST_MAIL_SERVER_ID = "oldest_server_id";

    public static final String LAST_SYNC_TIME_STAMP = "last_sync_time";

    public static final String TAG_LAST_VISIT_TIME = "last_visit_time";
}
