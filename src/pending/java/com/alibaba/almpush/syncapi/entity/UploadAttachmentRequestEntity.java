/*
 * Request with no fields of its own whose base URI comes from ApiEndpoints.getUploadAttachmentUri.
 */
package com.alibaba.almpush.syncapi.entity;

import com.alibaba.almpush.config.api.ApiEndpoints;

public class UploadAttachmentRequestEntity extends BaseRequestJsonEntity {

    @Override
    public String getBaseUri() {
        return ApiEndpoints.getUploadAttachmentUri();
    }

}
