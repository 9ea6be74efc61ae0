/*
 * Maps one row of the task table onto public fields through Table annotations, each field tagged
 * with its column name and a columnOrder from 0 to 7.
 */
package com.alibaba.alimei.big.db.todo.entry;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;

/**
 * Task表
 */
@Table(name = "task")
public class Task extends TableEntry{
    
    /**
     * Primary key; isAutoincrement lets the database assign it when a row is inserted.
     */
    @Table.Column(name = "_id", isPrimaryKey = true, isAutoincrement = true, columnOrder = 0)
    public long _id;

    /**
     * The only column in this class declared non-null and indexed, so every stored task needs an
     * account key and lookups by account can use the index.
     */
    @Table.Column(name = "task_account_key", nullable = false, index = true, columnOrder = 1)
    public long accountKey;

    @Table.Column(name = "task_sync_key", columnOrder = 2)
    public String taskSyncKey;
    
    @Table.Column(name = "task_name", columnOrder = 3)
    public String taskName; // 任务名称
    
    @Table.Column(name = "task_type", columnOrder = 4)
    public String taskType; // 任务类型
    
    @Table.Column(name = "task_status", columnOrder = 5)
    public String taskStatus; // 任务状态
    
    @Table.Column(name = "task_sort_by", columnOrder = 6)
    public String taskSortBy; // 以哪个字段排序
    
    @Table.Column(name = "task_timestamp", columnOrder = 7)
    public long taskTimestamp; // 时间戳
}
