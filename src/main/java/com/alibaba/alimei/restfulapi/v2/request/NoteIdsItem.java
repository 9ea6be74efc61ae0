package com.alibaba.alimei.restfulapi.v2.request;

import com.alibaba.alimei.restfulapi.v2.data.ItemV2;

import java.util.List;

/**
 * One change of several notes at once, addressed by their link ids: a delete, or a move to
 * folderId.
 */
public class NoteIdsItem extends ItemV2 {
    public List<String> linkIds;
    private String folderId;

    public void setAction(int action) {
        this.action = action;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }
}
