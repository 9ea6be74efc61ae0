/*
 * Request data for sharing one item with a list of addresses: each input string becomes a
 * ShareToInfo with only its email address set, and the item id goes into a SpaceShareObject.
 */
package com.alibaba.alimei.restfulapi.request.data.space;

import com.alibaba.alimei.restfulapi.request.data.RestfulBaseRequestData;
import com.alibaba.alimei.restfulapi.request.data.SpaceUser;

import java.util.ArrayList;
import java.util.List;

public class SpaceShareRequestData extends RestfulBaseRequestData {

    public SpaceShareObject shareObject;

    public List<ShareToInfo> shareTo;

    public SpaceUser user = new SpaceUser();

    public SpaceShareRequestData(String itemId, List<String> addAclInfos) {
        super();

        // A null or empty list leaves shareTo null rather than empty, so readers must handle null;
        // for example, two addresses give a two-entry list in input order.
        if (addAclInfos != null && !addAclInfos.isEmpty()) {
            shareTo = new ArrayList<SpaceShareRequestData.ShareToInfo>(addAclInfos.size());
            for (String info : addAclInfos) {
                ShareToInfo shareInfo = new ShareToInfo(info);
                shareTo.add(shareInfo);
            }
        }

        this.shareObject = new SpaceShareObject(itemId);
    }

    public List<ShareToInfo> getShareTo() {
        return shareTo;
    }

    public void setShareTo(List<ShareToInfo> shareTo) {
        this.shareTo = shareTo;
    }

    public static class ShareToInfo {
        public String emailAddr;

        public String aclInfo;

        public ShareToInfo(String emailAddr) {
            super();
            this.emailAddr = emailAddr;
        }
    }

}
