/*
 * Adds beebox data to an Item: a beebox flag, total and unread mail counts, a colour, a name and
 * an id. Every field is public and also has a getter and setter, so it can be read or written
 * either way.
 */
package com.alibaba.alimei.restfulapi.data;

public class BeeboxItem extends Item {

    public boolean beebox;

    /**
     * Counts are stored as given, and nothing here checks that unread stays within total.
     */
    public int mailTotal;

    public int mailUnread;

    public String color;

    public String name;

    public boolean isBeebox() {
        return beebox;
    }

    public void setBeebox(boolean beebox) {
        this.beebox = beebox;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String id;

    public String getId() {

        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getMailTotal() {
        return mailTotal;
    }

    public void setMailTotal(int mailTotal) {
        this.mailTotal = mailTotal;
    }

    public int getMailUnread() {
        return mailUnread;
    }

    public void setMailUnread(int mailUnread) {
        this.mailUnread = mailUnread;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
