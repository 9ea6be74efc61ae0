/*
 * Sync result carrying Space items, with the sync key, paging and status fields inherited from
 * V2SyncResult.
 */
package com.alibaba.alimei.restfulapi.v2.response;

import com.alibaba.alimei.restfulapi.v2.data.Space;

import java.util.List;

public class SyncSpaceResult extends V2SyncResult<Space> {

    private List<Space> items;

    @Override
    public List<Space> getItems() {
        return items;
    }

    @Override
    public void setItems(List<Space> items) {
        this.items = items;
    }

    /**
     * Reads the inherited protected fields directly, so the items and every sync field appear in
     * the output.
     */
    @Override
    public String toString() {
        return "SyncSpaceResult [items=" + items + ", syncKey=" + syncKey + ", more=" + more + ", loadMoreId="
                + loadMoreId + ", forceFullSync=" + forceFullSync + ", success=" + success + "]";
    }

}
