package com.alibaba.alimei.big.model;

import java.util.List;

/**
 * What one "load more files" page brings (the data of the big_FileLoadMore event): whether the
 * server answered with success, whether more pages follow, the cursor of the next page, and the
 * files stored from this page. disk.ProjectFileListActivity reads it (as FilePageResult).
 */
public class FileLoadMoreModel {
    private boolean success;
    private boolean more;
    private String oldestItemId;
    private List<FileModel> fileModels;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean hasMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public String getOldestItemId() {
        return oldestItemId;
    }

    public void setOldestItemId(String oldestItemId) {
        this.oldestItemId = oldestItemId;
    }

    public List<FileModel> getFiles() {
        return fileModels;
    }

    public void setFileModels(List<FileModel> fileModels) {
        this.fileModels = fileModels;
    }
}
