package com.alipay.mobile.nebulacore.contact;

/** A picked contact as the page receives it: {name, email}. */
public class ContactItem {
    public String name;
    public String email;
}
