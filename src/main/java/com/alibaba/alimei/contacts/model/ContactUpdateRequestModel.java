/*
 * JSON request body holding a list of contact item requests. Every constructor starts the list
 * empty and may then fill it.
 */
package com.alibaba.alimei.contacts.model;

import java.util.ArrayList;

public class ContactUpdateRequestModel extends BaseJsonModel {
    public ArrayList<ContactItemRequest> contacts;

    public ContactUpdateRequestModel() {
        contacts = new ArrayList<ContactItemRequest>();
    }

    /**
     * Builds a request with exactly one name-only entry.
     */
    public ContactUpdateRequestModel(int action, int folderType, String name) {
        contacts = new ArrayList<ContactItemRequest>();
        contacts.add(new ContactItemRequest(action, folderType, name));
    }

    /**
     * Adds one entry per email, passing the email as both item id and email. An empty list gives
     * an empty request, and a null list throws.
     */
    public ContactUpdateRequestModel(ArrayList<String> emails, int action, int folderType) {
        this();
        for (String email : emails) {
            contacts.add(new ContactItemRequest(action, folderType, email, email));
        }
    }


}
