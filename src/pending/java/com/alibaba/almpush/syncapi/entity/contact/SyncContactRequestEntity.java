/*
 * A contact sync request that wraps a single folder sync request in a folders list and targets the
 * contact sync URI supplied by SyncEndpoints.
 */
package com.alibaba.almpush.syncapi.entity.contact;

import com.alibaba.almpush.sync.SyncEndpoints;
import com.alibaba.almpush.syncapi.entity.BaseRequestJsonEntity;
import com.alibaba.almpush.syncapi.entity.SyncMailboxBaseRequest;

import java.util.ArrayList;

public class SyncContactRequestEntity extends BaseRequestJsonEntity {

    private ArrayList<SyncMailboxBaseRequest> folders;

	@Override
    public String getBaseUri() {
        return SyncEndpoints.getSyncContactUri();
    }

    /**
     * addFolder is private and this constructor is its only caller, so the list holds exactly the
     * one request passed in, even if that request is null.
     */
    public SyncContactRequestEntity(SyncMailboxBaseRequest request) {
        addFolder(request);
    }

    private void addFolder(SyncMailboxBaseRequest folder) {
        if (folders == null) {
            folders = new ArrayList<SyncMailboxBaseRequest>();
        }
        folders.add(folder);
    }
}
