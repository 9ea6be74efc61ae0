/*
 * Container for one page of attachment search results: the hits, their count, the search key that
 * produced them and whether more results remain. The fields are public and are also wrapped by
 * getters and setters, so both paths read and write the same state.
 */
package com.alibaba.alimei.sdk.model;

import java.util.List;

public class MailAttachmentSearchResultModel {

    public int mailCount;

    public String searchKey;

    public boolean hasMore;

    public List<MailAttachmentSearchModel> searchList;

    public int getMailCount() {
        return mailCount;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public List<MailAttachmentSearchModel> getSearchList() {
        return searchList;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setMailCount(int mailCount) {
        this.mailCount = mailCount;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public void setSearchList(List<MailAttachmentSearchModel> searchList) {
        this.searchList = searchList;
    }
}
