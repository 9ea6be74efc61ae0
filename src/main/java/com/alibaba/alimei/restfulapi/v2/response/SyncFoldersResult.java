/*
 * Sync result carrying FolderV2 items, with the sync key, paging and status fields inherited from
 * V2SyncResult.
 */
package com.alibaba.alimei.restfulapi.v2.response;

import com.alibaba.alimei.restfulapi.v2.data.FolderV2;

import java.util.List;

public class SyncFoldersResult extends V2SyncResult<FolderV2> {

    private List<FolderV2> items;

    @Override
    public List<FolderV2> getItems() {
        return items;
    }

    @Override
    public void setItems(List<FolderV2> items) {
        this.items = items;
    }

    /**
     * Reads the inherited protected fields directly, so the items and every sync field appear in
     * the output.
     */
    @Override
    public String toString() {
        return "SyncFoldersResult [items=" + items + ", syncKey=" + syncKey + ", more=" + more + ", loadMoreId="
                + loadMoreId + ", forceFullSync=" + forceFullSync + ", success=" + success + "]";
    }

}
