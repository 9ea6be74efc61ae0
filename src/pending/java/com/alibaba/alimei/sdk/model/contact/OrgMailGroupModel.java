/*
 * Holds one page of mail group items with an overall total and a flag for further pages. It has no
 * Parcel support and exposes its state only through getters and setters. The list getter returns
 * the stored list, so changes made to it are seen by this object.
 */
package com.alibaba.alimei.sdk.model.contact;

import java.util.List;

public class OrgMailGroupModel {
    private boolean hasMore;

    private List<OrgMailGroupItemModel> mailGroupList;

    private long total;

    public List<OrgMailGroupItemModel> getMailGroupList() {
        return mailGroupList;
    }

    public long getTotal() {
        return total;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean isHasMore) {
        this.hasMore = isHasMore;
    }

    public void setMailGroupList(List<OrgMailGroupItemModel> mailGroupList) {
        this.mailGroupList = mailGroupList;
    }

    public void setTotal(long total) {
        this.total = total;
    }

}
