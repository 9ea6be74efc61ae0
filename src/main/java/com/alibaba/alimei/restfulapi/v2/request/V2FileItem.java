package com.alibaba.alimei.restfulapi.v2.request;

import com.alibaba.alimei.restfulapi.v2.data.ItemV2;

/**
 * One file change of a v2 file update: action 1 adds the file uploaded under tempUrl with its
 * name, action 3 deletes the file with linkId.
 */
public class V2FileItem extends ItemV2 {
    public String name;
    public String tempUrl;
    public String linkId;

    public void setAction(int action) {
        this.action = action;
    }
}
