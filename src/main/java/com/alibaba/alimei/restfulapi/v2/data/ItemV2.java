package com.alibaba.alimei.restfulapi.v2.data;

/**
 * Base of the items that the v2 sync and update calls carry (spaces, folders, dentries, ...): the
 * item's id and the change action that the server reports for it.
 */
public class ItemV2 {

    public String id;

    public int action;

    public String getId() {
        return id;
    }

    public int getAction() {
        return action;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
