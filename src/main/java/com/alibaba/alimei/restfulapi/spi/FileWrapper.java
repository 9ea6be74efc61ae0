package com.alibaba.alimei.restfulapi.spi;

import java.io.InputStream;

/**
 * One file part of a multipart post: its name, content and, when known, its content type.
 */
public class FileWrapper {

    public final InputStream inputStream;

    public final String contentType;

    private final String fileName;

    public FileWrapper(String fileName, InputStream inputStream, String contentType) {
        this.fileName = fileName;
        this.inputStream = inputStream;
        this.contentType = contentType;
    }

    public String getFileName() {
        return fileName;
    }
}
