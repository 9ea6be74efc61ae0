package com.alibaba.alimei.restfulapi.v2.data;

/**
 * An attachment (image) of a note: its server id, the temporary upload URL it was sent up with,
 * the content id the note body refers to, its name and size.
 */
public class NoteResourceItem {
    public String id;
    public String tempUrl;
    public String contentId;
    public String name;
    public long size;

    public String getId() {
        return id;
    }
}
