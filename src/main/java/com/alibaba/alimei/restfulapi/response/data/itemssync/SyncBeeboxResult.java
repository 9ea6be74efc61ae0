/*
 * Keeps a synced list of beebox items and, when that list is set, splits it into added, changed
 * and deleted lists by each item's action code; getCount reports the size of the full list.
 */
package com.alibaba.alimei.restfulapi.response.data.itemssync;

import com.alibaba.alimei.restfulapi.data.BeeboxItem;

import java.util.ArrayList;
import java.util.List;

public class SyncBeeboxResult extends SyncResult {

    private List<BeeboxItem> beeboxes;
    private List<BeeboxItem> addedBeeboxes;
    private List<BeeboxItem> deleteBeeboxes;
    private List<BeeboxItem> changedBeeboxes;

    public void setBeeboxes(List<BeeboxItem> items) {
        beeboxes = items;
        // The split lists are rebuilt only for a non-empty list; for null or empty input they stay
        // as they were, which on a new object is null.
        if (beeboxes != null && beeboxes.size() > 0) {
            addedBeeboxes = new ArrayList<BeeboxItem>();
            changedBeeboxes = new ArrayList<BeeboxItem>();
            deleteBeeboxes = new ArrayList<BeeboxItem>();
            for (BeeboxItem beeboxItem : beeboxes) {
                // action: 1 added, 2 changed, 3 deleted
                switch (beeboxItem.getAction()) {
                    case 1:
                        addedBeeboxes.add(beeboxItem);
                        break;
                    case 2:
                        changedBeeboxes.add(beeboxItem);
                        break;
                    case 3:
                        deleteBeeboxes.add(beeboxItem);
                        break;

                }
            }
        }
    }

    public List<BeeboxItem> getBeeboxes() {
        return beeboxes;
    }

    public List<BeeboxItem> getAddedBeeboxes() {
        return addedBeeboxes;
    }

    public List<BeeboxItem> getDeleteBeeboxes() {
        return deleteBeeboxes;
    }

    public List<BeeboxItem> getChangedBeeboxes() {
        return changedBeeboxes;
    }

    /**
     * Counts every item, including any whose action matched no split list; zero for null.
     */
    public int getCount() {
        return beeboxes == null ? 0 : beeboxes.size();
    }
}
