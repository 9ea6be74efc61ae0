/*
 * Column-name constants for the callLog table, which the CallLog entry passes to its @Table and
 * @Column annotations so the table and column names are spelled in one place.
 */
package com.alibaba.alimei.sdk.db.contact.columns;

public interface CallLogColumns {
    public static final String TABLE_NAME = "callLog";
    public static final String ID = "_id";
    public static final String DISPLAY_NAME = "display_name";
    public static final String PHONE_NUMBER = "phone_number";
    public static final String START_TIME = "start_time";
    public static final String DURATION = "duration";
    public static final String TYPE = "type";
    public static final String NEW = "new";
    public static final String IS_READ = "is_read";
}
