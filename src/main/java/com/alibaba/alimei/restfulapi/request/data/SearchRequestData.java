package com.alibaba.alimei.restfulapi.request.data;

import java.util.Map;

/**
 * Data of a search: what kind of items (1 = mails), the keyword, the page (offset, length)
 * and extra filters such as the mail filter type.
 */
public class SearchRequestData extends RestfulBaseRequestData {

    public int type;

    public String keyword;

    public int offset;

    public int length;

    public Map<String, Object> extend;

    public SearchRequestData(int type) {
        this.type = type;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setExtend(Map<String, Object> extend) {
        this.extend = extend;
    }
}
