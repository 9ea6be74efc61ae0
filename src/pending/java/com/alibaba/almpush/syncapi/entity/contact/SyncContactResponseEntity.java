/*
 * Holds the result of a contact sync in three lists: added, deleted and changed contacts. The base
 * sync response type declares the add hooks. Each override here casts the incoming Item to
 * ContactItem and appends it to the matching list.
 */
package com.alibaba.almpush.syncapi.entity.contact;

import com.alibaba.almpush.syncapi.entity.Item;
import com.alibaba.almpush.syncapi.entity.SyncBaseResponseEntity;

import java.util.ArrayList;

public class SyncContactResponseEntity extends SyncBaseResponseEntity {
    private ArrayList<ContactItem> addContacts;
    private ArrayList<ContactItem> deleteContacts;
    private ArrayList<ContactItem> changeContacts;

    /**
     * All three lists are created up front, so the getters return empty lists, never null, until a
     * setter replaces them.
     */
    public SyncContactResponseEntity() {
        addContacts = new ArrayList<ContactItem>();
        deleteContacts = new ArrayList<ContactItem>();
        changeContacts = new ArrayList<ContactItem>();
    }

    public ArrayList<ContactItem> getAddContacts() {
        return addContacts;
    }

    /**
     * Replacing a list with null makes the matching add hook throw NullPointerException on its
     * next call.
     */
    public void setAddContacts(ArrayList<ContactItem> addContacts) {
        this.addContacts = addContacts;
    }

    public ArrayList<ContactItem> getDeleteContacts() {
        return deleteContacts;
    }

    public void setDeleteContacts(ArrayList<ContactItem> deleteContacts) {
        this.deleteContacts = deleteContacts;
    }

    public ArrayList<ContactItem> getChangeContacts() {
        return changeContacts;
    }

    public void setChangeContacts(ArrayList<ContactItem> changeContacts) {
        this.changeContacts = changeContacts;
    }

    @Override
    public void addAddedItem(Item item) {
        addContacts.add((ContactItem) item);
    }

    @Override
    public void addDeletedItem(Item item) {
        deleteContacts.add((ContactItem) item);
    }

    @Override
    public void addChangedItem(Item item) {
        changeContacts.add((ContactItem) item);
    }
}
