/*
 * Mail sync request that wraps one SyncMailboxBaseRequest in a folders list and targets the mail
 * endpoint. Unlike the load-more request, it leaves the folder's filter type as it is.
 */
package com.alibaba.almpush.syncapi.entity;

import com.alibaba.almpush.config.api.ApiEndpoints;

import java.util.ArrayList;
import java.util.List;

public class SyncMailRequestEntity extends BaseRequestJsonEntity {

    /**
     * Private, but Gson still writes it to the JSON under the name "folders".
     */
    private List<SyncMailboxBaseRequest> folders;

    public SyncMailRequestEntity(SyncMailboxBaseRequest request) {
        addFolder(request);
    }

    @Override
    public String getBaseUri() {
        return ApiEndpoints.getMailUri();
    }

    private void addFolder(SyncMailboxBaseRequest folder) {
        // Created on first add, so the list holds exactly the one folder from the constructor.
        if (folders == null) {
            folders = new ArrayList<SyncMailboxBaseRequest>();
        }
        folders.add(folder);
    }
}
