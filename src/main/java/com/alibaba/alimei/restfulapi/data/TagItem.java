package com.alibaba.alimei.restfulapi.data;

/**
 * A mail tag in a tag sync: its id, name, colour, mail counts, and the action (add, change,
 * delete) the sync reports for it.
 */
public class TagItem extends Item {

    public String id;

    public String name;

    public String color;

    public int mailTotal;

    public int mailUnread;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    public int getMailTotal() {
        return mailTotal;
    }

    public int getMailUnread() {
        return mailUnread;
    }
}
