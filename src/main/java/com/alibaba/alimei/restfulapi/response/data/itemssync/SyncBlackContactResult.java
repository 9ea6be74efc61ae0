/*
 * Holds the result of syncing blacklisted contacts and splits them by action. setBlackContacts
 * stores the full list and, when it is non-empty, rebuilds three lists from each contact's action
 * code: 1 goes to added, 2 to changed and 3 to deleted. Any other code stays only in the full
 * list. The split getters return those derived lists, and getCount counts the full list.
 */
package com.alibaba.alimei.restfulapi.response.data.itemssync;

import com.alibaba.alimei.restfulapi.data.contact.BlackContact;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑名单item、同步操作
 */
public class SyncBlackContactResult extends SyncResult {

    private List<BlackContact> blackContacts;

    private List<BlackContact> addedContacts;

    private List<BlackContact> deleteContacts;

    private List<BlackContact> changedContacts;

    public List<BlackContact> getBlackContacts() {
        return blackContacts;
    }

    public void setBlackContacts(List<BlackContact> blackContacts) {
        this.blackContacts = blackContacts;

        // A null or empty list returns before the derived lists are built, so on a fresh object
        // their getters return null rather than empty lists.
        if (null == this.blackContacts || this.blackContacts.size() <= 0) {
            return;
        }

        addedContacts = new ArrayList<BlackContact>();
        deleteContacts = new ArrayList<BlackContact>();
        changedContacts = new ArrayList<BlackContact>();
        int action = 0;
        int addAction = 1;
        int changeAction = 2;
        int deleteAction = 3;
        for (BlackContact contact : this.blackContacts) {
            action = contact.getAction();
            if (action == addAction) {
                addedContacts.add(contact);
            } else if (action == changeAction) {
                changedContacts.add(contact);
            } else if (action == deleteAction) {
                deleteContacts.add(contact);
            }

        }

    }

    public List<BlackContact> getAddedBlackContacts() {
        return addedContacts;
    }

    public List<BlackContact> getChangedBlackContacts() {
        return changedContacts;
    }

    public List<BlackContact> getDeleteBlackContacts() {
        return deleteContacts;
    }

    public int getCount() {
        return null == blackContacts ? 0 : blackContacts.size();
    }

    @Override
    public String toString() {
        return "SyncBlackContactResult [addedContacts=" + addedContacts + ", deleteContacts="
                + deleteContacts + ", changedContacts=" + changedContacts + "]";
    }

}
