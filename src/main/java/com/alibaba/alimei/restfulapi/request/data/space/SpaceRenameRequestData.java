package com.alibaba.alimei.restfulapi.request.data.space;

import com.alibaba.alimei.restfulapi.request.data.RestfulBaseRequestData;
import com.alibaba.alimei.restfulapi.request.data.SpaceUser;

/** Body of the space rename call: the item and its new name. */
public class SpaceRenameRequestData extends RestfulBaseRequestData {

    public String itemId;

    public String newName;

    public SpaceUser user = new SpaceUser();

    public SpaceRenameRequestData(String itemId, String newName) {
        super();
        this.itemId = itemId;
        this.newName = newName;
    }
}
