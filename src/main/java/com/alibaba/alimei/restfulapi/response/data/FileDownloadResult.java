package com.alibaba.alimei.restfulapi.response.data;

import java.io.InputStream;

/**
 * A file download: the unread body stream.
 */
public class FileDownloadResult {

    private InputStream content;

    public InputStream getContent() {
        return content;
    }

    public void setContent(InputStream content) {
        this.content = content;
    }
}
