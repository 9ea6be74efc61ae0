package com.alibaba.alimei.restfulapi.v2.response;

import com.alibaba.alimei.restfulapi.v2.data.Project;

import java.util.List;

/**
 * Sync page of Project items; the sync key and paging state are inherited.
 */
public class SyncProjectResult extends V2SyncResult<Project> {
    private List<Project> items;

    @Override
    public List<Project> getItems() {
        return items;
    }

    @Override
    public void setItems(List<Project> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "SyncProjectResult [items=" + items + ", syncKey=" + syncKey + ", more=" + more + ", loadMoreId="
                + loadMoreId + ", success=" + success + "]";
    }
}
