/*
 * Request for a single mail by itemId with an onlyBody flag, written as JSON by Gson and sent to
 * the mail detail endpoint.
 */
package com.alibaba.almpush.syncapi.entity;

import com.alibaba.almpush.config.api.ApiEndpoints;

public class MailDetailRequestEntity extends BaseRequestJsonEntity {

    public boolean onlyBody;
    public String itemId;

    @Override
    public String getBaseUri() {
        return ApiEndpoints.getMailDetailUri();
    }

    /**
     * Leaves itemId null and onlyBody false.
     */
    public MailDetailRequestEntity() {

    }

    public MailDetailRequestEntity(String itemId, boolean onlyBody) {
        this.onlyBody = onlyBody;
        this.itemId = itemId;
    }

}
