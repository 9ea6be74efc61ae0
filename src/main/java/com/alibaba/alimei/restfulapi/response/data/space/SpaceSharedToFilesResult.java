/*
 * Result of listSharedToFiles: a page of SpaceFileInfo entries plus a long total count, each
 * exposed both as a public field and through a getter and setter.
 */
package com.alibaba.alimei.restfulapi.response.data.space;

import java.util.List;

public class SpaceSharedToFilesResult {
    public List<SpaceFileInfo> itemInfos;

    /**
     * 文件（包含文件夹和文件）的总数量
     */
    public long totalItemCnt;

    public List<SpaceFileInfo> getItemInfos() {
        return itemInfos;
    }

    public void setItemInfos(List<SpaceFileInfo> itemInfos) {
        this.itemInfos = itemInfos;
    }

    public long getTotalItemCnt() {
        return totalItemCnt;
    }

    public void setTotalItemCnt(long totalItemCnt) {
        this.totalItemCnt = totalItemCnt;
    }
}
