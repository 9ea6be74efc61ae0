/*
 * Request data for fetching account info, carrying only a SpaceUser that starts as a new instance
 * and can be replaced through setUser.
 */
package com.alibaba.alimei.restfulapi.request.data.space;

import com.alibaba.alimei.restfulapi.request.data.RestfulBaseRequestData;
import com.alibaba.alimei.restfulapi.request.data.SpaceUser;

public class SpaceGetAccountInfoRequestData extends RestfulBaseRequestData {

    public SpaceUser user = new SpaceUser();

    public SpaceUser getUser() {
        return user;
    }

    public void setUser(SpaceUser user) {
        this.user = user;
    }
}
