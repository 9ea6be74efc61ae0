package com.alibaba.alimei.contact.interfaceimpl;

/**
 * One row of the device contact list: a contact (browse mode) or one of its addresses (selection
 * mode). selectState is 1 while the row is picked, 0 otherwise.
 */
public class LocalContactItem {

    private int id;
    private String name;
    private Long photoId;
    private String sortKey;
    private String lookupKey;
    private String email;
    private int selectState;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getPhotoId() {
        return photoId;
    }

    public void setPhotoId(Long photoId) {
        this.photoId = photoId;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getSelectState() {
        return selectState;
    }

    public void setSelectState(int selectState) {
        this.selectState = selectState;
    }
}
