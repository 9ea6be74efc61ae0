/*
 * Base sync item that holds an action code and a local id.
 */
package com.alibaba.almpush.syncapi.entity;

public class Item {

    public int action;

    public long localId;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
