package com.alibaba.alimei.restfulapi.v2.data;

/**
 * A to-do category (a list of to-dos) as the v2 sync returns it and the category update sends it.
 */
public class TodoCategory extends ItemV2 {
    public String name;
    public TodoMember creator;
    public TodoMember modifier;
    public long createTime;
    public long modifiedTime;
    public String spaceId;

    public void setAction(int action) {
        this.action = action;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "TodoCategory [id=" + id + ", action=" + action + ", name=" + name + "]";
    }
}
