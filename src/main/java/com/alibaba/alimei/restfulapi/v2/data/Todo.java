/*
 * A to-do whose fields are all public and are read or written directly. Only categoryId and linkId
 * have getters, and setAction writes the inherited action field.
 */
package com.alibaba.alimei.restfulapi.v2.data;

import java.util.List;

/**
 * A to-do as the v2 to-do sync returns it and the to-do update sends it.
 */
public class Todo extends ItemV2 {
    public String categoryId;
    public String linkId;
    public String subject;
    public TodoMember creator;
    public TodoMember modifier;
    public long createTime;
    public long modifiedTime;
    /**
     * Several assignees but one assigner. The list is null until set.
     */
    public List<TodoMember> assignee;
    public TodoMember assigner;
    public int status;
    public String deadline;
    public int localStatus;

    public void setAction(int action) {
        this.action = action;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getLinkId() {
        return linkId;
    }

    @Override
    public String toString() {
        // Leaves out the people, times and localStatus; deadline prints as its raw text.
        return "Todo [id=" + id + ", action=" + action + ", categoryId=" + categoryId + ", linkId=" + linkId
                + ", subject=" + subject + ", status=" + status + ", deadline=" + deadline + "]";
    }
}
