/*
 * Request data whose only content is a public SpaceUser, created fresh for each instance.
 */
package com.alibaba.alimei.restfulapi.request.data.space;

import com.alibaba.alimei.restfulapi.request.data.RestfulBaseRequestData;
import com.alibaba.alimei.restfulapi.request.data.SpaceUser;

public class SpacePermissionRequestData extends RestfulBaseRequestData {

    public SpaceUser user = new SpaceUser();
}
