package com.alibaba.alimei.restfulapi.request.data.space;

import com.alibaba.alimei.restfulapi.request.data.RestfulBaseRequestData;
import com.alibaba.alimei.restfulapi.request.data.SpaceUser;

/** Body of the space calls that name one item only (file info, folder attributes, delete). */
public class SpaceCommonRequestData extends RestfulBaseRequestData {

    public String itemId;

    public SpaceUser user = new SpaceUser();

    public SpaceCommonRequestData(String itemId) {
        super();
        this.itemId = itemId;
    }
}
