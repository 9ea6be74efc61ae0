/*
 * Runs select, update and delete statements with a possibly large IN list by splitting the values
 * into pages of PAGE_SIZE and running one statement per page. Each page builds a new Select,
 * Update or Delete from the caller's statement and adds an andIn condition on the field for that
 * page's values only. Query results are concatenated in page order. Update and delete counts are
 * summed inside one transaction on the database found by the statement's database name, and any
 * failure gives 0.
 */
package com.alibaba.alimei.orm.util;

import android.text.TextUtils;

import com.alibaba.alimei.orm.AlimeiOrm;
import com.alibaba.alimei.orm.IDatabase;
import com.alibaba.alimei.orm.SelectableEntry;
import com.alibaba.alimei.orm.query.Delete;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.orm.query.Update;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @Description: sql语句工具包
 */
public class SQLUtils {

    private static final String TAG = "SQLUtils";
    /**
     * Largest number of values placed in one IN clause; 450 values become pages of 200, 200 and
     * 50.
     */
    private static final int PAGE_SIZE = 200;

    /**
     * Converts the list to an array and delegates; a null or empty list returns null before select
     * is checked.
     */
    public static <T extends SelectableEntry, U> List<T> queryInCompact(Select select, String field, List<U> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        Object[] objects = list.toArray(new Object[]{});
        return queryInCompact(select, field, objects);
    }

    /**
     * Returns an empty list for a null select and null for an empty field or no values; otherwise
     * it returns every page's rows. A value repeated on two pages can return the same row twice.
     */
    public static <T extends SelectableEntry> List<T> queryInCompact(Select select, String field, Object... inNumber) {
        if (select == null) {
            return new ArrayList<T>(0);
        }
        if (inNumber == null || inNumber.length <= 0 || TextUtils.isEmpty(field)) {
            return null;
        }

        List<T> list = new ArrayList<>();

        int length = inNumber.length;

        //计算sql需要分片的片数
        int pageCount = length / PAGE_SIZE;
        //计算最后一片的size
        int lastPageSize = length % PAGE_SIZE;

        //前pageCount分片进行处理
        List<T> partList = null;
        // Page i covers indices i*200 to i*200+199; for 450 values, pages 0 and 1 cover 0 to 199
        // and 200 to 399.
        for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
            int startIndex = pageIndex * PAGE_SIZE;

            // andIn is applied to this per-page copy rather than to select, so each query carries
            // only its own page of values.
            Select partSelect = new Select(select);
            partSelect.andIn(field, Arrays.copyOfRange(inNumber, startIndex, startIndex + PAGE_SIZE));
            partList = partSelect.execute();

            // A null page result is skipped and the remaining pages still run.
            if (partList != null) {
                list.addAll(partList);
            }
        }

        //处理最后一个分片
        if (lastPageSize > 0) {
            // With fewer than 200 values, pageCount is 0 and only this tail query runs.
            Select partSelect = new Select(select);
            // length - lastPageSize equals pageCount * PAGE_SIZE; for 450 values this copies
            // indices 400 to 449.
            partSelect.andIn(field, Arrays.copyOfRange(inNumber, length - lastPageSize, length));
            partList = partSelect.execute();

            if (partList != null) {
                list.addAll(partList);
            }
        }

        return list;
    }

    /**
     * Returns -1 for a null update, an empty field or no values. Otherwise it returns the sum of
     * execute() over all pages, with every page run inside one transaction, or 0 if a page throws
     * and the transaction is rolled back.
     */
    public static int updateInCompact(Update update, String field, Object... inNumber) {
        if (update == null) {
            return -1;
        }
        if (inNumber == null || inNumber.length <= 0 || TextUtils.isEmpty(field)) {
            return -1;
        }

        int count = 0;

        int length = inNumber.length;

        //计算sql需要分片的片数
        int pageCount = length / PAGE_SIZE;
        //计算最后一片的size
        int lastPageSize = length % PAGE_SIZE;

        // beginTransaction sits before the try, so the endTransaction in finally only runs once a
        // begin has succeeded.
        IDatabase database = AlimeiOrm.getDatabase(update.getDatabaseName());
        database.beginTransaction();

        try {
            Update partUpdate;
            for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
                int startIndex = pageIndex * PAGE_SIZE;

                partUpdate = new Update(update);
                partUpdate.andIn(field, Arrays.copyOfRange(inNumber, startIndex, startIndex + PAGE_SIZE));
                count += partUpdate.execute();
            }

            //处理最后一个分片
            if (lastPageSize > 0) {
                partUpdate = new Update(update);
                partUpdate.andIn(field, Arrays.copyOfRange(inNumber, length - lastPageSize, length));
                count += partUpdate.execute();
            }
            // Reached only after the last page; a throw from any page skips it.
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            // Counts from pages that finished before the failure are dropped, so the caller gets 0
            // and not a partial sum.
            count = 0;
            OrmLogger.e(TAG, e);
        } finally {
            database.endTransaction();
        }

        return count;
    }

    /**
     * Mirrors updateInCompact: -1 for a null delete, an empty field or no values; otherwise the
     * summed execute() results, or 0 once any page throws.
     */
    public static int deleteInCompact(Delete delete, String field, Object... inNumber) {
        if (delete == null) {
            return -1;
        }
        if (inNumber == null || inNumber.length <= 0 || TextUtils.isEmpty(field)) {
            return -1;
        }

        int count = 0;

        int length = inNumber.length;

        //计算sql需要分片的片数
        int pageCount = length / PAGE_SIZE;
        //计算最后一片的size
        int lastPageSize = length % PAGE_SIZE;

        // Opens one transaction on the database named by the delete before any page runs.
        IDatabase database = AlimeiOrm.getDatabase(delete.getDatabaseName());
        database.beginTransaction();

        try {
            Delete partDelete;
            for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
                int startIndex = pageIndex * PAGE_SIZE;
                partDelete = new Delete(delete);
                partDelete.andIn(field, Arrays.copyOfRange(inNumber, startIndex, startIndex + PAGE_SIZE));
                count += partDelete.execute();
            }

            //处理最后一个分片
            if (lastPageSize > 0) {
                partDelete = new Delete(delete);
                partDelete.andIn(field, Arrays.copyOfRange(inNumber, length - lastPageSize, length));
                count += partDelete.execute();
            }
            // Reached only after all pages have executed without throwing.
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            // Partial counts are discarded, as in updateInCompact.
            count = 0;
            OrmLogger.e(TAG, e);
        } finally {
            database.endTransaction();
        }

        return count;
    }

}
