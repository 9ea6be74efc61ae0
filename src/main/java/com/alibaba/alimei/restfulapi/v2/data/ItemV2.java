package com.alibaba.alimei.restfulapi.v2.data;

/**
 * Base of the items that the v2 sync and update calls carry (spaces, folders, dentries, ...): the
 * item's id and the change action that the server reports for it.
 */
public class ItemV2 {

    protected String id;

    protected int action;

    public String getId() {
        return id;
    }

    public int getAction() {
        return action;
    }
}
