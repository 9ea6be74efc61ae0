/*
 * Result of listDirFiles: one page of SpaceFileInfo entries, the long total item count, a
 * dirChanged flag and a changedKey string, all public and also reachable through accessors.
 */
package com.alibaba.alimei.restfulapi.response.data.space;

import java.util.List;

public class SpaceDirFilesResult {

    /**
     * 文件（包含文件夹和文件）的总数量
     */
    public long totalItemCnt;

    public boolean dirChanged;

    public List<SpaceFileInfo> itemInfos;

    public String changedKey;

    public boolean isDirChanged() {
        return dirChanged;
    }

    public void setDirChanged(boolean dirChanged) {
        this.dirChanged = dirChanged;
    }

    /**
     * A plain cast narrows the long, so a count above Integer.MAX_VALUE wraps to a negative int
     * rather than clamping.
     */
    public int totalSize() {
        return (int) totalItemCnt;
    }

    /**
     * Size of this page only, not the total; both a null and an empty itemInfos give 0.
     */
    public int getReturnSize() {
        return itemInfos != null && !itemInfos.isEmpty() ? itemInfos.size() : 0;
    }

    public List<SpaceFileInfo> getItemInfos() {
        return itemInfos;
    }

    public void setItemInfos(List<SpaceFileInfo> itemInfos) {
        this.itemInfos = itemInfos;
    }

    public String getChangedKey() {
        return changedKey;
    }

    public void setChangedKey(String changedKey) {
        this.changedKey = changedKey;
    }

    public long getTotalItemCnt() {
        return totalItemCnt;
    }

    public void setTotalItemCnt(long totalItemCnt) {
        this.totalItemCnt = totalItemCnt;
    }

}
