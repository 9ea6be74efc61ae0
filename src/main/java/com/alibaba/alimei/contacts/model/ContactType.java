/*
 * Integer codes 14 to 17 for contact list kinds; no other values are defined here.
 */
package com.alibaba.alimei.contacts.model;

public class ContactType {
    public static final int TYPE_CONTACT = 14;
    public static final int TYPE_RECENTED = 15;
    public static final int TYPE_BLACKED = 16;
    public static final int TYPE_MYSELF = 17;

}
