/*
 * Builds multipart/form-data bodies in browser-compatible mode with UTF-8 text. String fields
 * become text/plain parts, and input streams become binary parts carrying a file name. Parts are
 * written in the order they are added.
 */
package com.alibaba.alimei.restfulapi.spi.http.entity;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * A multipart/form-data body of text fields and file parts. The closing boundary is written
 * after the last part whichever part is marked last.
 */
public class SimpleMultipartEntity extends MultipartEntity {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";

    public SimpleMultipartEntity() {
        // A null boundary lets MultipartEntity generate its own, and UTF-8 is the charset for
        // headers and text.
        super(HttpMultipartMode.BROWSER_COMPATIBLE, null, UTF_8);
    }

    public void addPart(String name, String value) {
        // A null value sends an empty field rather than dropping the field.
        addPart(name, new StringBody(value == null ? "" : value, ContentType.create("text/plain", UTF_8)));
    }

    public void addPart(String name, String fileName, InputStream in, boolean isLast) {
        // Without a given content type, the part is sent as application/octet-stream.
        addPart(name, fileName, in, DEFAULT_CONTENT_TYPE, isLast);
    }

    public void addPart(String name, String fileName, InputStream in, String contentType, boolean isLast) {
        // The stream is read only when the entity is written out, so it must still be open at that
        // point.
        addPart(name, new InputStreamBody(in, contentType, fileName));
    }
}
