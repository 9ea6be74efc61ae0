package com.alibaba.alimei.biz.base.ui.library.contact;

/**
 * A mail group: its address is the id the browser lists its members by.
 */
public class ContactGroup extends ContactItem2 {

    private final String groupId;
    private final String name;

    public ContactGroup(String groupId, String name) {
        this.groupId = groupId;
        this.name = name;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getTitle() {
        return name == null || name.length() == 0 ? groupId : name;
    }
}
