/*
 * Carries one note both ways between the v2 JSON and the app. Every field has a plain getter and
 * setter with no checks, and setId and setAction only write the inherited ItemV2 fields. toString
 * prints just the id, action, folder, link id and subject, so the body, summary, times, people and
 * resources stay out of log lines.
 */
package com.alibaba.alimei.restfulapi.v2.data;

import java.util.List;

/**
 * A note as the v2 note sync returns it and the note update sends it.
 */
public class Note extends ItemV2 {
    private String folderId;
    private String linkId;
    private String subject;
    private String summary;
    private String bodyHtml;
    private long createTime;
    private long modifiedTime;
    /**
     * Like createTime and modifiedTime, a long that reads 0 until it is set.
     */
    private long warnTime;
    /**
     * creator and modifier stay null until set; their getters can return null.
     */
    private Creator creator;
    private Modifier modifier;
    /**
     * No initializer, so getResources returns null, not an empty list, until a list is set.
     * setResources stores the caller's list itself, so later changes to that list show up here.
     */
    private List<NoteResourceItem> resources;

    /**
     * Same assignment as the inherited ItemV2.setId, so a call behaves as it would on ItemV2.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getBodyHtml() {
        return bodyHtml;
    }

    public void setBodyHtml(String bodyHtml) {
        this.bodyHtml = bodyHtml;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public long getWarnTime() {
        return warnTime;
    }

    public void setWarnTime(long warnTime) {
        this.warnTime = warnTime;
    }

    public Creator getCreator() {
        return creator;
    }

    public void setCreator(Creator creator) {
        this.creator = creator;
    }

    public Modifier getModifier() {
        return modifier;
    }

    public void setModifier(Modifier modifier) {
        this.modifier = modifier;
    }

    public List<NoteResourceItem> getResources() {
        return resources;
    }

    public void setResources(List<NoteResourceItem> resources) {
        this.resources = resources;
    }

    @Override
    public String toString() {
        // Null fields print as "null", for example "Note [id=null, action=0, ...]" for a fresh
        // note.
        return "Note [id=" + id + ", action=" + action + ", folderId=" + folderId + ", linkId=" + linkId
                + ", subject=" + subject + "]";
    }
}
