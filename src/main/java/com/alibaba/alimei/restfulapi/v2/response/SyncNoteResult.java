/*
 * Sync result carrying Note items, with the sync key, paging and status fields inherited from
 * V2SyncResult.
 */
package com.alibaba.alimei.restfulapi.v2.response;

import com.alibaba.alimei.restfulapi.v2.data.Note;

import java.util.List;

public class SyncNoteResult extends V2SyncResult<Note> {

    private List<Note> items;

    @Override
    public List<Note> getItems() {
        return items;
    }

    @Override
    public void setItems(List<Note> items) {
        this.items = items;
    }

    /**
     * Reads the inherited protected fields directly, so the items and all sync fields are printed.
     */
    @Override
    public String toString() {
        return "SyncNoteResult [items=" + items + ", syncKey=" + syncKey + ", more=" + more + ", loadMoreId="
                + loadMoreId + ", forceFullSync=" + forceFullSync + ", success=" + success + "]";
    }

}
