/*
 * A contact search request that passes the fixed value 3, followed by source, page index and page
 * size, to the SearchRequestEntity constructor.
 */
package com.alibaba.almpush.syncapi.entity.contact;

import com.alibaba.almpush.syncapi.entity.SearchRequestEntity;

public class SearchContactRequestEntity extends SearchRequestEntity {

    public SearchContactRequestEntity(String source, int pageIndex, int pageSize) {
        super(3, source, pageIndex, pageSize);
    }
}
