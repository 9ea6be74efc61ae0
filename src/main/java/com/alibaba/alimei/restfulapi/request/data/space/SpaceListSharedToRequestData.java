package com.alibaba.alimei.restfulapi.request.data.space;

import com.alibaba.alimei.restfulapi.request.data.RestfulBaseRequestData;
import com.alibaba.alimei.restfulapi.request.data.SpaceUser;

/** Body of the "shared to me" listing: the page (offset, count). */
public class SpaceListSharedToRequestData extends RestfulBaseRequestData {

    public int offset;

    public int count;

    public SpaceUser user = new SpaceUser();

    public SpaceListSharedToRequestData(int offset, int count) {
        super();
        this.offset = offset;
        this.count = count;
    }
}
