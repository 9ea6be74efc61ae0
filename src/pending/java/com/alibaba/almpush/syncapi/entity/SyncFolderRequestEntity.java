/*
 * Folder sync request that carries only a sync key, sent to the folder endpoint.
 */
package com.alibaba.almpush.syncapi.entity;

import com.alibaba.almpush.config.api.ApiEndpoints;

/**
 * Sync Folder Request Entity
 *
 */
public class SyncFolderRequestEntity extends BaseRequestJsonEntity {

    public String syncKey;

    @Override
    public String getBaseUri() {
        return ApiEndpoints.getFolderUri();
    }
}
