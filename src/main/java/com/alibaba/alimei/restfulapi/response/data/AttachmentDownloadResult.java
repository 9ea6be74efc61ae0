package com.alibaba.alimei.restfulapi.response.data;

import java.io.InputStream;

/**
 * An attachment download: the unread body stream and its length (-1 when the server sent none).
 */
public class AttachmentDownloadResult {

    private InputStream content;

    private long contentLength = -1;

    public InputStream getContent() {
        return content;
    }

    public void setContent(InputStream content) {
        this.content = content;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }
}
