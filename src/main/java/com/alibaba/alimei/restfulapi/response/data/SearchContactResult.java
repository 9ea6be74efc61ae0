/*
 * Holds one page of contact search hits as two lists, directory entries and personal contacts,
 * together with the total count, each set and read through plain accessors.
 */
package com.alibaba.alimei.restfulapi.response.data;

import com.alibaba.alimei.restfulapi.data.contact.PersonalContactItem;
import com.alibaba.alimei.restfulapi.data.contact.SearchContactItem;
import java.util.List;

/**
 * One page of contact search hits (directory entries and personal contacts) and their total count.
 */
public class SearchContactResult {

    /**
     * With no initializer, this and the personal list stay null until something assigns them.
     */
    private List<SearchContactItem> contactList;

    private int total;

    private List<PersonalContactItem> newPersonalContactList;

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<SearchContactItem> getContactList() {
        return contactList;
    }

    public void setContactList(List<SearchContactItem> contactList) {
        this.contactList = contactList;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<PersonalContactItem> getNewPersonalContactList() {
        return newPersonalContactList;
    }

    public void setNewPersonalContactList(List<PersonalContactItem> newPersonalContactList) {
        this.newPersonalContactList = newPersonalContactList;
    }
}
