/*
 * Request data for creating a directory named dirName under the directory identified by
 * parentDirItemId, with a default SpaceUser that setUser can replace.
 */
package com.alibaba.alimei.restfulapi.request.data.space;

import com.alibaba.alimei.restfulapi.request.data.RestfulBaseRequestData;
import com.alibaba.alimei.restfulapi.request.data.SpaceUser;

public class SpaceCreateDirRequestData extends RestfulBaseRequestData {

    public String parentDirItemId;

    public String dirName;

    /**
     * A fresh SpaceUser is created for each request; setUser may swap it for another, including
     * null.
     */
    public SpaceUser user = new SpaceUser();

    /**
     * Both arguments are stored unchecked, so null or empty values are not rejected here.
     */
    public SpaceCreateDirRequestData(String parentDirItemId, String dirName) {
        super();
        this.parentDirItemId = parentDirItemId;
        this.dirName = dirName;
    }

    public String getDirName() {
        return dirName;
    }

    public String getParentDirItemId() {
        return parentDirItemId;
    }

    public SpaceUser getUser() {
        return user;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public void setParentDirItemId(String parentDirItemId) {
        this.parentDirItemId = parentDirItemId;
    }

    public void setUser(SpaceUser user) {
        this.user = user;
    }

}
