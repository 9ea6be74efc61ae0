/*
 * Sync result carrying ProjectMember items, with the sync key, paging and status fields inherited
 * from V2SyncResult.
 */
package com.alibaba.alimei.restfulapi.v2.response;

import com.alibaba.alimei.restfulapi.v2.data.ProjectMember;

import java.util.List;

public class SyncProjectMembersResult extends V2SyncResult<ProjectMember> {

    private List<ProjectMember> items;

    @Override
    public List<ProjectMember> getItems() {
        return items;
    }

    @Override
    public void setItems(List<ProjectMember> items) {
        this.items = items;
    }

    /**
     * Reads the inherited protected fields directly, so the items and every sync field appear in
     * the output.
     */
    @Override
    public String toString() {
        return "SyncProjectMembersResult [items=" + items + ", syncKey=" + syncKey + ", more=" + more + ", loadMoreId="
                + loadMoreId + ", forceFullSync=" + forceFullSync + ", success=" + success + "]";
    }

}
