/*
 * Gateway result carrying one temporary download URL alongside the inherited error code and
 * message.
 */
package com.alibaba.alimei.restfulapi.response.data.gateway;

public class AttachTmpDwnUrlResult extends BaseGatewayResult {

    private String temporaryDownloadUrl;

    public String getTemporaryDownloadUrl() {
        return temporaryDownloadUrl;
    }
}
