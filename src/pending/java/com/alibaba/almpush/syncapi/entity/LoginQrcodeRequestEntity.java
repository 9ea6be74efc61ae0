/*
 * Request body carrying a QR code id, sent to the endpoint given by
 * ApiEndpoints.getLoginQrcodeUri.
 */
package com.alibaba.almpush.syncapi.entity;

import com.alibaba.almpush.config.api.ApiEndpoints;

public class LoginQrcodeRequestEntity extends BaseRequestJsonEntity {

    public String qrCodeId;

    /**
     * Leaves qrCodeId null.
     */
    public LoginQrcodeRequestEntity() {

    }

    public LoginQrcodeRequestEntity(String qrCodeId) {
        this.qrCodeId = qrCodeId;
    }

    @Override
    public String getBaseUri() {
        return ApiEndpoints.getLoginQrcodeUri();
    }
}
