/*
 * Holds the result of syncing recent contacts and sorts them by action code. setRecentedContacts
 * keeps the given list and, when it has entries, builds added, changed and deleted lists for codes
 * 1, 2 and 3. Entries with any other code stay only in the full list, which getCount measures.
 */
package com.alibaba.alimei.restfulapi.response.data.itemssync;

import com.alibaba.alimei.restfulapi.data.contact.RecentedContact;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近联系人item、同步操作
 */
public class SyncRecentedContactResult extends SyncResult {

    private List<RecentedContact> recentedContacts;

    private List<RecentedContact> addedContacts;

    private List<RecentedContact> deletedContacts;

    private List<RecentedContact> changedContacts;

    public List<RecentedContact> getRecentedContacts() {
        return recentedContacts;
    }

    public void setRecentedContacts(List<RecentedContact> recentedContacts) {
        this.recentedContacts = recentedContacts;

        // Nothing is derived for null or empty input and the three split lists are not created, so
        // their getters return null on a fresh object.
        if (null == this.recentedContacts || this.recentedContacts.size() <= 0) {
            return;
        }

        addedContacts = new ArrayList<RecentedContact>();
        changedContacts = new ArrayList<RecentedContact>();
        deletedContacts = new ArrayList<RecentedContact>();
        for (RecentedContact item : this.recentedContacts) {
            if (item.getAction() == 1) {
                addedContacts.add(item);
            } else if (item.getAction() == 2) {
                changedContacts.add(item);
            } else if (item.getAction() == 3) {
                deletedContacts.add(item);
            }

        }

    }

    public List<RecentedContact> getAddedRecentedContacts() {
        return addedContacts;
    }

    public List<RecentedContact> getChangedRecentedContacts() {
        return changedContacts;
    }

    public List<RecentedContact> getDeleteRecentedContacts() {
        return deletedContacts;
    }

    /**
     * Returns 0 for a null list instead of throwing.
     */
    public int getCount() {
        return null == recentedContacts ? 0 : recentedContacts.size();
    }

    @Override
    public String toString() {
        return "SyncRecentedContactResult [addedContacts=" + addedContacts + ", changedContacts="
                + changedContacts + ", deletedContacts=" + deletedContacts + "]";
    }

}
