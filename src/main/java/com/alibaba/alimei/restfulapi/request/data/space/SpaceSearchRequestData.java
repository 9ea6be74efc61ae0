package com.alibaba.alimei.restfulapi.request.data.space;

import com.alibaba.alimei.restfulapi.request.data.RestfulBaseRequestData;
import com.alibaba.alimei.restfulapi.request.data.SpaceUser;

/** Body of the space file search: the keyword and the page (offset, count). */
public class SpaceSearchRequestData extends RestfulBaseRequestData {

    public String key;

    public int offset;

    public int count;

    public SpaceUser user = new SpaceUser();

    public SpaceSearchRequestData(String key, int offset, int count) {
        super();
        this.key = key;
        this.offset = offset;
        this.count = count;
    }
}
