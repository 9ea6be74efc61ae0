/*
 * Request data for listing the files of one directory: offset and count select a window of
 * entries, and changedKey is sent along unchanged, with a default SpaceUser.
 */
package com.alibaba.alimei.restfulapi.request.data.space;

import com.alibaba.alimei.restfulapi.request.data.RestfulBaseRequestData;
import com.alibaba.alimei.restfulapi.request.data.SpaceUser;

public class SpaceListDirFilesRequestData extends RestfulBaseRequestData {

    /**
     * Carried through untouched, since this class never reads it or derives anything from it.
     */
    public String changedKey;

    public SpaceUser user = new SpaceUser();

    // 父文件夹id
    public String parentDirItemId;

    /**
     * Both ints are stored as given, and nothing here keeps offset or count non-negative.
     */
    public int offset;

    public int count;

    /**
     * All four values are copied straight into fields, so a null parent id or changedKey stays
     * null.
     */
    public SpaceListDirFilesRequestData(String changedKey, String parentDirItemId, int offset, int count) {
        super();
        this.changedKey = changedKey;

        this.parentDirItemId = parentDirItemId;
        this.offset = offset;
        this.count = count;
    }

    public String getChangedKey() {
        return changedKey;
    }

    public int getCount() {
        return count;
    }

    public int getOffset() {
        return offset;
    }

    public String getParentDirItemId() {
        return parentDirItemId;
    }

    public SpaceUser getUser() {
        return user;
    }

    public void setChangedKey(String changedKey) {
        this.changedKey = changedKey;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setParentDirItemId(String parentDirItemId) {
        this.parentDirItemId = parentDirItemId;
    }

    public void setUser(SpaceUser user) {
        this.user = user;
    }

}
