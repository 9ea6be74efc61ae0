/*
 * Result of getFileInfo, wrapping a single SpaceFileInfo in a public field that also has a getter
 * and setter.
 */
package com.alibaba.alimei.restfulapi.response.data.space;

public class SpaceFileInfoResult {
    /**
     * 文件信息
     */
    public SpaceFileInfo itemInfo;

    public SpaceFileInfo getItemInfo() {
        return itemInfo;
    }

    public void setItemInfo(SpaceFileInfo itemInfo) {
        this.itemInfo = itemInfo;
    }
}
