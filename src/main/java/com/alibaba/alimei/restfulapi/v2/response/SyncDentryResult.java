/*
 * Sync result carrying Dentry items; the sync key, paging and status fields come from
 * V2SyncResult.
 */
package com.alibaba.alimei.restfulapi.v2.response;

import com.alibaba.alimei.restfulapi.v2.data.Dentry;

import java.util.List;

public class SyncDentryResult extends V2SyncResult<Dentry> {

    /**
     * Null until setItems is called.
     */
    private List<Dentry> items;

    @Override
    public List<Dentry> getItems() {
        return items;
    }

    @Override
    public void setItems(List<Dentry> items) {
        this.items = items;
    }

}
