/*
 * Holds the plan table's name and column names as string constants; the same names appear in the
 * Table.Column annotations of the Plan entry.
 */
package com.alibaba.alimei.big.db.todo.columns;

/**
 * Todo 子任务表列名
 */
public interface PlanColumns {
    String TABLE_NAME = "plan";
    String ID = "_id";
    String PLAN_TASK_ID = "plan_task_id"; // todo表的id
    String PLAN_NAME = "plan_name"; // 子任务名称
    String PLAN_MEMBERS = "plan_members"; // 相关人
    String PLAN_TIME = "plan_time"; // 计划时间
    String PLAN_ATTACHMENT = "plan_attachment";
    String PLAN_STATUS = "plan_status";// 状态
    String PLAN_TIMESTAMP = "plan_timestamp";
}
