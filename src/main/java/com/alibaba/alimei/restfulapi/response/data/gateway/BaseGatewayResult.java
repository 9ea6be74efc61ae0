/*
 * Base for gateway results: a detail error code and a message, each null until set, which
 * subclasses such as the attachment download result inherit.
 */
package com.alibaba.alimei.restfulapi.response.data.gateway;

public class BaseGatewayResult {

    private String detailErrorCode;

    private String message;

    public String getDetailErrorCode() {
        return detailErrorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setDetailErrorCode(String detailErrorCode) {
        this.detailErrorCode = detailErrorCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
