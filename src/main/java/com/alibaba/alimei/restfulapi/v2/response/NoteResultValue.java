package com.alibaba.alimei.restfulapi.v2.response;

import com.alibaba.alimei.restfulapi.v2.data.NoteResourceItem;

import java.util.List;

/**
 * The note as the server stored it in answer to an update: its id, link id and the attachments
 * with their server ids.
 */
public class NoteResultValue {
    private String id;
    private String linkId;
    private List<NoteResourceItem> resources;

    public String getId() {
        return id;
    }

    public String getLinkId() {
        return linkId;
    }

    public List<NoteResourceItem> getResources() {
        return resources;
    }

    @Override
    public String toString() {
        return "NoteResultValue [id=" + id + ", linkId=" + linkId + "]";
    }
}
