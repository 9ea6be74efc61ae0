/*
 * Maps the labels table, one row per mail label of an account, with display data, counters and
 * sync timestamps. The three nested Migration classes each add one column to an existing labels
 * table through MigrationExecutor.addColumn: careOrder, last_visit_time and last_sync_time. Their
 * column and table names are literal strings that must match the @Column and @Table names here, or
 * the added column and the mapped field diverge.
 */
package com.alibaba.alimei.sdk.db.mail.entry;

import log.Logger2;

import com.alibaba.alimei.orm.IDatabase;
import com.alibaba.alimei.orm.annotation.Table;
import com.alibaba.alimei.orm.annotation.Table.Column;
import com.alibaba.alimei.orm.migration.Migration;
import com.alibaba.alimei.orm.migration.MigrationExecutor;
import com.alibaba.alimei.sdk.db.mail.MailTableEntry;
import com.alibaba.alimei.sqlite.SQLiteColumn;
import com.alibaba.alimei.sqlite.SQLiteDataType;

@Table(name = "labels")
public class Label extends MailTableEntry {

    @Column(name = "displayName", columnOrder = 1)
    public String mDisplayName;

    @Column(name = "label_id", columnOrder = 2, nullable = false)
    public String mLabelId;

    @Column(name = "account_key", columnOrder = 3, nullable = false)
    public long mAccountKey;

    @Column(name = "color", columnOrder = 4)
    public int mColor;

    /**
     * Both flags default to 0, so a new label is neither a system label nor hidden unless set.
     */
    @Column(name = "system_label", defaultValue = "0", columnOrder = 5)
    public boolean mSystemLabel;

    @Column(name = "hidden", defaultValue = "0", columnOrder = 6)
    public boolean mHidden;

    @Column(name = "totle_count", columnOrder = 7)
    public int mCount;

    @Column(name = "oldest_server_id", columnOrder = 8)
    public String mOldestSerId;

    //最近sync过的邮件时间戳
    @Column(name = "time_stamp", columnOrder = 9)
    public long mTimeStamp;

    /**
     * Defaults to 1, so a newly inserted row starts with this flag true.
     */
    @Column(name = "has_more_mail", defaultValue = "1", columnOrder = 10)
    public boolean mHasMoreMail;        //标签是否有更多邮件

    @Column(name = "oldest_time_stamp", columnOrder = 11)
    public long mOldestTimeStamp;    //最早一封同步的邮件的时间戳

    @Column(name = "careOrder", columnOrder = 12)
    public long mCareOrder;         //关注的排序

    @Column(name = "last_visit_time", columnOrder = 13)
    public long mLastVisitTime;       //最近访问的时间

    @Column(name = "last_sync_time", columnOrder = 14)
    public long mLastSyncTime;        //最近同步时间

    @Column(name = "unread_count", columnOrder = 7)
    public int mUnreadCount;


    /**
     * Adds careOrder as a Long column; oldVersion and newVersion are not consulted, so the step
     * runs the same whatever the versions.
     */
    public static class CareOrderMigrate implements Migration {

        @Override
        public String getMigrationUUID() {
            return "add tag care order column";
        }

        @Override
        public void up(IDatabase database, int oldVersion, int newVersion) {
            // Any Exception from addColumn is caught and logged rather than passed to the
            // migration caller.
            try {
                MigrationExecutor.addColumn(database, new SQLiteColumn("careOrder", SQLiteDataType.Long), "labels");
            } catch (Exception e) {
                Logger2.e("add tag column care order error");
            }
        }
    }

    /**
     * Same pattern as CareOrderMigrate for last_visit_time, but the caught exception's message is
     * included in the log.
     */
    public static class LastVisitTimeMigration implements Migration {

        @Override
        public String getMigrationUUID() {
            return "add tag last visit time column";
        }

        @Override
        public void up(IDatabase database, int oldVersion, int newVersion) {
            Logger2.e("AddTagLastVisitTimeMigrate");
            try {
                MigrationExecutor.addColumn(database, new SQLiteColumn("last_visit_time", SQLiteDataType.Long), "labels");
            } catch (Exception e) {
                Logger2.e("add tag lastVisitTime failed " + e.getMessage());
            }
        }
    }

    /**
     * Adds last_sync_time the same way; the entry log line is written at error level even when the
     * step succeeds.
     */
    public static class LastSyncTimeMigration implements Migration {

        @Override
        public String getMigrationUUID() {
            return "add tag last sync time column";
        }

        @Override
        public void up(IDatabase database, int oldVersion, int newVersion) {
            Logger2.e("AddTagLastSyncTimeMigrate");
            try {
                MigrationExecutor.addColumn(database, new SQLiteColumn("last_sync_time", SQLiteDataType.Long), "labels");
            } catch (Exception e) {
                Logger2.e("add tag lastSyncTime failed " + e.getMessage());
            }
        }
    }
}
