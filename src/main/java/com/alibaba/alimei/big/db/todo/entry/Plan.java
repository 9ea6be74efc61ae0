/*
 * Maps one row of the plan table onto public fields through Table annotations, each field tagged
 * with its column name and a columnOrder from 0 to 7.
 */
package com.alibaba.alimei.big.db.todo.entry;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;

/**
 * 子任务
 */
@Table(name = "plan")
public class Plan extends TableEntry{
    
    /**
     * Primary key; isAutoincrement lets the database assign it when a row is inserted.
     */
    @Table.Column(name = "_id", isPrimaryKey = true, isAutoincrement = true, columnOrder = 0)
    public long _id;
    
    /**
     * Refers to the other row by id only; this annotation declares no constraint or index on it.
     */
    @Table.Column(name = "plan_task_id", columnOrder = 1)
    public long taskId;// todo表的id
    
    @Table.Column(name = "plan_name", columnOrder = 2)
    public String planName;// 子任务名称
    
    @Table.Column(name = "plan_members", columnOrder = 3)
    public String planMembers; // 相关人
    
    @Table.Column(name = "plan_time", columnOrder = 4)
    public long planTime; // 计划时间
    
    @Table.Column(name = "plan_attachment", columnOrder = 5)
    public String planAttachment;
    
    @Table.Column(name = "plan_status", columnOrder = 6)
    public String planStatus;// 状态
    
    @Table.Column(name = "plan_timestamp", columnOrder = 7)
    public String planTimestamp;
}
