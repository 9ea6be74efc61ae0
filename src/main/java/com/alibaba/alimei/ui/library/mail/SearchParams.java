/*
 * Holds one search's inputs as public fields that callers read directly. The mailbox ids and
 * region are fixed at construction; the keyword and page size can be changed afterwards, and
 * toString prints all five.
 */
package com.alibaba.alimei.ui.library.mail;

import com.alibaba.alimei.sdk.model.MailSearchResultModel;

/**
 * The keyword, folders, search region and page size of one mail search on the search screen.
 */
public class SearchParams {

    public final long mMailboxId;
    /**
     * Left mutable, so the keyword can change while the mailboxes and region stay fixed.
     */
    public String mFilter;
    public final MailSearchResultModel.MailSearchType mRegion;
    public final long mSearchMailboxId;
    /**
     * Defaults to 10 results per page.
     */
    public int mLimit = 10;

    public SearchParams(long mailboxId, String filter, MailSearchResultModel.MailSearchType region, long searchMailboxId) {
        this.mMailboxId = mailboxId;
        this.mFilter = filter;
        this.mRegion = region;
        this.mSearchMailboxId = searchMailboxId;
    }

    @Override
    public String toString() {
        return "SearchParams{mailbox=" + mMailboxId + ", filter=" + mFilter + ", region=" + mRegion
                + ", searchMailbox=" + mSearchMailboxId + ", limit=" + mLimit + "}";
    }
}
