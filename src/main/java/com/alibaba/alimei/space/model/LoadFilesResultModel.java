/*
 * Collects one batch of loaded FileModel items together with a flag for whether more can be
 * loaded.
 */
package com.alibaba.alimei.space.model;

import java.util.ArrayList;
import java.util.List;

public class LoadFilesResultModel {

    private boolean hasMore;
    private List<FileModel> fileModels;

    /**
     * Appends to the held list, creating it on the first call; after setFileModels, items go into
     * the caller's list. A null argument throws NullPointerException from addAll.
     */
    public void addAll(List<FileModel> fileModels) {
        if (this.fileModels == null) {
            this.fileModels = new ArrayList<FileModel>();
        }
        this.fileModels.addAll(fileModels);
    }

    public List<FileModel> getFileModels() {
        return fileModels;
    }

    /**
     * A null list and an empty list both count as empty.
     */
    public boolean isEmpty() {
        return fileModels == null || fileModels.isEmpty();
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setFileModels(List<FileModel> fileModels) {
        this.fileModels = fileModels;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
