/*
 * Holds a single name with accessors and has no JSON base class.
 */
package com.alibaba.alimei.contacts.model;

public class GroupChildData {

    String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
