/*
 * Request data for withdrawing shares of one item: the item id is wrapped in a share object, the
 * given list of user strings is kept as is, and a default user is attached.
 */
package com.alibaba.alimei.restfulapi.request.data.space;

import com.alibaba.alimei.restfulapi.request.data.RestfulBaseRequestData;
import com.alibaba.alimei.restfulapi.request.data.SpaceUser;

import java.util.List;

public class SpaceCancelShareFileRequestData extends RestfulBaseRequestData {

    public SpaceShareObject shareObject;

    public List<String> userList;

    public SpaceUser user = new SpaceUser();

    public SpaceCancelShareFileRequestData(String itemId, List<String> delAclInfos) {
        super();
        // The list reference is stored directly, so later changes by the caller show up here, and
        // a null list passes through unchanged.
        this.userList = delAclInfos;
        this.shareObject = new SpaceShareObject(itemId);
    }

    public SpaceShareObject getShareObject() {
        return shareObject;
    }

    public SpaceUser getUser() {
        return user;
    }

    public List<String> getUserList() {
        return userList;
    }

    public void setShareObject(SpaceShareObject shareObject) {
        this.shareObject = shareObject;
    }

    public void setUser(SpaceUser user) {
        this.user = user;
    }

    public void setUserList(List<String> userList) {
        this.userList = userList;
    }

}
