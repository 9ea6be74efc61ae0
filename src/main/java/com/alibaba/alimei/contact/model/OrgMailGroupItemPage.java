/*
 * Plain holder for one page of mail group items: the item list, a total count and a hasMore flag,
 * filled through setters with no validation and no copying of the list.
 */
package com.alibaba.alimei.contact.model;

import java.util.List;

public class OrgMailGroupItemPage {

    private List<OrgMailGroupItemModel> items;
    private long total;
    private boolean hasMore;

    public List<OrgMailGroupItemModel> getItems() {
        return items;
    }

    public long getTotal() {
        return total;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setItems(List<OrgMailGroupItemModel> items) {
        this.items = items;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}
