/*
 * Keeps only the Mail items passed to addAddedItem. Deleted and changed items are ignored, as are
 * added items that are not Mail.
 */
package com.alibaba.almpush.syncapi.entity;

import java.util.ArrayList;
import java.util.List;

public class LoadMoreMailsResponseEntity extends SyncBaseResponseEntity {
    List<Mail> addedMails = new ArrayList<Mail>();
    public String messageOldestServerId;

    @Override
    public void addAddedItem(Item item) {
        // Also false for null, so null items are skipped.
        if (item instanceof Mail) {
            addedMails.add((Mail) item);
        }
    }

    @Override
    public void addDeletedItem(Item item) {
    }

    @Override
    public void addChangedItem(Item item) {
    }

    public List<Mail> getAddedItems(){
        // Returns the live list, not a copy.
        return addedMails;
    }

}
