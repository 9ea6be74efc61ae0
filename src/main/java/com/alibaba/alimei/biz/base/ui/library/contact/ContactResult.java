package com.alibaba.alimei.biz.base.ui.library.contact;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the mail-group browser: the groups and persons listed, and the path of groups from
 * the listed one up to the top (the listed group first).
 */
public class ContactResult {

    public final List<ContactGroup> groups = new ArrayList<>();
    public final List<ContactPerson> persons = new ArrayList<>();
    public final List<ContactGroup> groupPath = new ArrayList<>();
}
