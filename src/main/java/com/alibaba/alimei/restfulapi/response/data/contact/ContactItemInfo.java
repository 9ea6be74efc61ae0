package com.alibaba.alimei.restfulapi.response.data.contact;

import java.util.List;

/**
 * One contact of a server contact list (mail group members, admins, approvers), as
 * app.contacts.ContactModelConverter.toContactItemModel reads it.
 */
public class ContactItemInfo {

    public List<String> relatedKeywords;
    public String displayName;
    public String displayEmail;
    public String avatarAddr;
    public String departmentId;
    public String email;
    public String encDisplayEmail;
    public String encDisplayName;
    public String name;
    public String nickName;
    public String type;
}
