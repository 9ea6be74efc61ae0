/*
 * Sorts contact update results into a succeeded list and a failed list. UpdateBaseResponseEntity
 * declares the hooks, and each override casts the UpdateItem to UpdateContactItem.
 */
package com.alibaba.almpush.syncapi.entity.contact;

import com.alibaba.almpush.syncapi.entity.UpdateBaseResponseEntity;
import com.alibaba.almpush.syncapi.entity.UpdateItem;

import java.util.ArrayList;

public class UpdateContactResponseEntity extends UpdateBaseResponseEntity {

    private ArrayList<UpdateContactItem> successUpdateItems;
    private ArrayList<UpdateContactItem> failUpdateItems;

    @Override
    public void addSucceededUpdateItem(UpdateItem item) {
        // The list is created on the first success, so getSuccessUpdateItems returns null if no
        // success was reported.
        if (successUpdateItems == null) {
            successUpdateItems = new ArrayList<UpdateContactItem>();
        }

        successUpdateItems.add((UpdateContactItem) item);
    }

    @Override
    public void addFailedUpdateItem(UpdateItem item) {
        // The failure list is created lazily in the same way, so getFailUpdateItems returns null
        // when there were no failures.
        if (failUpdateItems == null) {
            failUpdateItems = new ArrayList<UpdateContactItem>();
        }

        failUpdateItems.add((UpdateContactItem) item);
    }

    @Override
    public void addSendItem(UpdateItem item) {
        // Sent items go to the base class handling unchanged.
        super.addSendItem(item);
    }

    /**
     * Ordered update items are ignored, because this override stores nothing.
     */
    @Override
    public void addOrderUpdateItem(UpdateItem item) {
    }

    public ArrayList<UpdateContactItem> getFailUpdateItems() {
        return failUpdateItems;
    }

    public void setFailUpdateItems(ArrayList<UpdateContactItem> failUpdateItems) {
        this.failUpdateItems = failUpdateItems;
    }

    public ArrayList<UpdateContactItem> getSuccessUpdateItems() {
        return successUpdateItems;
    }

    public void setSuccessUpdateItems(ArrayList<UpdateContactItem> successUpdateItems) {
        this.successUpdateItems = successUpdateItems;
    }
}
