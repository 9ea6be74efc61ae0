/*
 * Search request body: type selects one of the three kinds below, keyword is the search text, and
 * length with offset choose the page.
 */
package com.alibaba.alimei.contacts.model;

public class SearchRequestModel extends BaseJsonModel {
    public int type;
    public String keyword;
    public int length;
    public int offset;

    /**
     * Gson skips static fields, so these constants never appear in the JSON; only the four
     * instance fields do.
     */
    public static final int TYPE_EMAIL = 1;
    public static final int TYPE_CALENDAR = 2;
    public static final int TYPE_CONTACT = 3;

    public SearchRequestModel(int type, String keyword, int length, int offset) {
        this.type = type;
        this.keyword = keyword;
        this.length = length;
        this.offset = offset;

    }
}
