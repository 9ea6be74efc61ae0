/*
 * Defines four distinct contact type codes as int constants with consecutive values 0x000e to
 * 0x0011.
 */
package com.alibaba.alimei.sdk.model.contact;

public class ContactType {

    public static final int TYPE_CONTACT = 0x000e;
    public static final int TYPE_RECENTED = 0x000f;

    public static final int TYPE_BLACKED = 0x0010;

    public static final int TYPE_MYSELF = 0x0011;

}
