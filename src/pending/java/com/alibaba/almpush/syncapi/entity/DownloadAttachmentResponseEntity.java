/*
 * Holds the raw HttpResponse of a download so that its body can be read; close passes it to
 * HttpResponseUtils.closeResponse.
 */
package com.alibaba.almpush.syncapi.entity;

import com.alibaba.almpush.syncapi.net.HttpResponseUtils;

import org.apache.http.HttpResponse;

public class DownloadAttachmentResponseEntity extends BaseResponseEntity {
    public HttpResponse response;

    /**
     * Must be called before the body is read or close is called.
     */
    public void setResponse(HttpResponse resp) {
        this.response = resp;
    }

    public void close() {
        HttpResponseUtils.closeResponse(response);
    }
}
