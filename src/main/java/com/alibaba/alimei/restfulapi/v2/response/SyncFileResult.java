package com.alibaba.alimei.restfulapi.v2.response;

import com.alibaba.alimei.restfulapi.v2.data.File;

import java.util.List;

/**
 * Sync page of File items; the sync key and paging state are inherited.
 */
public class SyncFileResult extends V2SyncResult<File> {
    private List<File> items;

    @Override
    public List<File> getItems() {
        return items;
    }

    @Override
    public void setItems(List<File> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "SyncFileResult [items=" + items + ", syncKey=" + syncKey + ", more=" + more + ", loadMoreId="
                + loadMoreId + ", success=" + success + "]";
    }
}
