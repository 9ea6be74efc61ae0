package com.alibaba.alimei.restfulapi.v2.data;

/**
 * A folder of a space as the v2 folder sync returns it.
 */
public class FolderV2 extends ItemV2 {

    private String name;

    private String parentId;

    private long createTime;

    private boolean system;

    public String getName() {
        return name;
    }

    public String getParentId() {
        return parentId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public boolean isSystem() {
        return system;
    }
}
