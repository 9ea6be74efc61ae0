/*
 * Holds a search type, conversation or contact, together with the keyword given when the object is
 * built.
 */
package com.alibaba.alimei.biz.base.ui.library.contact;

public class ContactSearchParams {
    private SearchType searchType;
    private String keyword;

    public ContactSearchParams(SearchType searchType, String keyword) {
        this.searchType = searchType;
        this.keyword = keyword;
    }

    public enum SearchType {
        Conversation, Contact,
    }
}
