package com.android.emailcommon.mail;

/**
 * A picked contact's address (the contacts picker keeps its choices as these).
 */
public class Address extends EmailAddress {
    public Address(String address, String personal) {
        super(address, personal);
    }
}
