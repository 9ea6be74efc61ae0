package com.alibaba.alimei.restfulapi.data;

/**
 * An attachment of a mail as the server lists it (id, name, size, type, inline content id,
 * image size), or as the client sends it with a mail (its uploaded temp location, or the
 * mail/space file it is taken from: origin id, space and token).
 */
public class Attach {

    public String id;

    public String name;

    public long size;

    public String contentType;

    public String contentId;

    public String partId;

    public String encoding;

    public int width;

    public int height;

    public String tempLocation;

    public String originId;

    public String originSpaceId;

    public String originToken;

    public String objectType;

    public String objectId;

    public AttachExtData extHeaders;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setPartId(String partId) {
        this.partId = partId;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getOriginSpaceId() {
        return originSpaceId;
    }

    @Override
    public String toString() {
        return "Attach [id=" + id + ", name=" + name + ", size=" + size + ", contentType=" + contentType + "]";
    }
}
