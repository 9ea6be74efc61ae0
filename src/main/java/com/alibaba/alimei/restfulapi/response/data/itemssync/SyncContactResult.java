/*
 * Holds the result of syncing contacts and divides them by the action code each ContactItem
 * reports. setContacts stores the list, then fills added, changed and deleted lists for codes 1, 2
 * and 3, calling getAction once per comparison. Items with other codes appear only in getContacts
 * and getCount.
 */
package com.alibaba.alimei.restfulapi.response.data.itemssync;

import com.alibaba.alimei.restfulapi.data.contact.ContactItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人item、同步操作
 */
public class SyncContactResult extends SyncResult {

    private List<ContactItem> contacts;

    private List<ContactItem> addContacts;

    private List<ContactItem> changedContacts;

    private List<ContactItem> deleteContacts;

    public List<ContactItem> getContacts() {
        return contacts;
    }

    public void setContacts(List<ContactItem> contacts) {
        this.contacts = contacts;

        // Returns early on null or empty input without creating the derived lists, so their
        // getters can return null.
        if (null == this.contacts || this.contacts.size() <= 0) {
            return;
        }

        addContacts = new ArrayList<ContactItem>();
        changedContacts = new ArrayList<ContactItem>();
        deleteContacts = new ArrayList<ContactItem>();
        for (ContactItem item : this.contacts) {
            if (item.getAction() == 1) {
                addContacts.add(item);
            } else if (item.getAction() == 2) {
                changedContacts.add(item);
            } else if (item.getAction() == 3) {
                deleteContacts.add(item);
            }

        }

    }

    public List<ContactItem> getAddedContacts() {
        return addContacts;
    }

    public List<ContactItem> getChangedContacts() {
        return changedContacts;
    }

    public List<ContactItem> getDeleteContacts() {
        return deleteContacts;
    }

    /**
     * Counts every stored item, including those whose action matched none of the three lists.
     */
    public int getCount() {
        return null == contacts ? 0 : contacts.size();
    }

    @Override
    public String toString() {
        return "SyncContactResult [addContacts=" + addContacts + ", changedContacts=" + changedContacts
                + ", deleteContacts=" + deleteContacts + "]";
    }

}
