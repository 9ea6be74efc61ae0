/*
 * Builds a mail search request of search type 1, with the mail filter added as an extra parameter.
 */
package com.alibaba.almpush.syncapi.entity.message;

import com.alibaba.almpush.syncapi.entity.SearchRequestEntity;

import java.util.HashMap;

/** 搜索邮件Entity */
public class SearchMessageRequestEntity extends SearchRequestEntity {

    public SearchMessageRequestEntity(String keyword, int mailFilterType, int start, int count) {
        super(1, keyword, start, count);
        // extend may still be null after the base constructor, so it is created here before the
        // filter is stored.
        if(extend == null) {
            extend = new HashMap<>();
        }
        extend.put("mailFilterType", (long) mailFilterType);
    }

}
