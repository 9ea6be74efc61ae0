/*
 * Request that wraps one SyncMailboxBaseRequest in a folders list and targets the mail endpoint,
 * fixing the filter type to 9.
 */
package com.alibaba.almpush.syncapi.entity;

import com.alibaba.almpush.config.api.ApiEndpoints;

import java.util.ArrayList;
import java.util.List;

public class LoadMoreMailsRequestEntity extends BaseRequestJsonEntity {

    /**
     * Private, but Gson still writes it to the JSON under the name "folders".
     */
    private List<SyncMailboxBaseRequest> folders;

    public LoadMoreMailsRequestEntity(SyncMailboxBaseRequest request) {
        // Changes the caller's object in place: its filter type becomes 9, replacing any earlier
        // value.
        request.setFilterType(9);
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
