/*
 * Holds the body of one space copy or move, and isMove tells which of the two it is. The
 * constructor stores its arguments as given.
 */
package com.alibaba.alimei.restfulapi.request.data.space;

import com.alibaba.alimei.restfulapi.request.data.RestfulBaseRequestData;
import com.alibaba.alimei.restfulapi.request.data.SpaceUser;

import java.util.List;

/** Body of the space copy/move call: the items, the target folder and the contact address. */
public class SpaceCopyOrMoveRequestData extends RestfulBaseRequestData {

    public boolean isMove;

    /**
     * The caller's list is stored itself, not copied.
     */
    public List<String> itemIds;

    public String targetDirItemId;

    public String contactAddress;

    /**
     * Each request gets its own new SpaceUser.
     */
    public SpaceUser user = new SpaceUser();

    public SpaceCopyOrMoveRequestData(boolean isMove, List<String> itemIds, String targetDirItemId,
                                      String contactAddress) {
        super();
        this.isMove = isMove;
        this.itemIds = itemIds;
        this.targetDirItemId = targetDirItemId;
        this.contactAddress = contactAddress;
    }
}
