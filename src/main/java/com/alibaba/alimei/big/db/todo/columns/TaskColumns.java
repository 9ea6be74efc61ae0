/*
 * Holds the task table's name and column names as string constants; the same names appear in the
 * Table.Column annotations of the Task entry.
 */
package com.alibaba.alimei.big.db.todo.columns;

/**
 * Task表列名
 */
public interface TaskColumns {
    String TABLE_NAME = "task";
    String ID = "_id";
    String TASK_ACCOUNT_KEY = "task_account_key";
    String TASK_SYNC_KEY = "task_sync_key";
    String TASK_NAME = "task_name"; // 任务名称
    String TASK_TYPE = "task_type"; // 任务类型
    String TASK_STATUS = "task_status"; // 任务状态
    String TASK_SORT_BY = "task_sort_by"; // 以哪个字段排序
    String TASK_TIMESTAMP = "task_timestamp"; // 时间戳
}
