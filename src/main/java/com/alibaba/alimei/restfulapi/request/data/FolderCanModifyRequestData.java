/*
 * Wraps the list of folder ids whose modifiability is to be checked.
 */
package com.alibaba.alimei.restfulapi.request.data;

import java.util.List;

/**
 * 判断文件夹能否修改
 *
 */
public class FolderCanModifyRequestData extends RestfulBaseRequestData {
    /**
     * 文件夹id
     */
    public List<String> folderIds;

    public FolderCanModifyRequestData(List<String> folderIds) {
        this.folderIds = folderIds;
    }

    public List<String> getFolderIds() {
        return folderIds;
    }

    /**
     * Treats a null list the same as an empty one, so callers can test before sending without a
     * separate null check.
     */
    public boolean isEmpty() {
        return folderIds == null || folderIds.isEmpty();
    }
}
