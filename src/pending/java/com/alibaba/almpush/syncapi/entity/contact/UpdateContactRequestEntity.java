/*
 * A request body listing the contacts to update at the update-contact endpoint. It can be built
 * from several ids, from one name-only id, or empty so that callers fill it through getContacts or
 * setContacts.
 */
package com.alibaba.almpush.syncapi.entity.contact;

import com.alibaba.almpush.common.api.ApiEndpoints;
import com.alibaba.almpush.syncapi.entity.BaseRequestJsonEntity;

import java.util.ArrayList;

public class UpdateContactRequestEntity extends BaseRequestJsonEntity {

    private ArrayList<ContactRequestItem> contacts;

	@Override
    public String getBaseUri() {
        return ApiEndpoints.getUpdateContactUri();
    }

    public UpdateContactRequestEntity(ArrayList<String> ids, int action, int folderType) {
        contacts = new ArrayList<ContactRequestItem>();
        // Each id becomes both the itemId and the email of a new item; for example, ids ["a@x"]
        // gives one item with itemId "a@x" and email "a@x". An empty list gives no items, and a
        // null list throws NullPointerException.
        for (String email : ids) {
            contacts.add(new ContactRequestItem(action, folderType, email, email));
        }
    }

    /**
     * The three-argument ContactRequestItem constructor puts the id into the name field, not into
     * itemId.
     */
    public UpdateContactRequestEntity(int action, int folderType, String id) {
        contacts = new ArrayList<ContactRequestItem>();
        contacts.add(new ContactRequestItem(action, folderType, id));
    }

    public UpdateContactRequestEntity() {
        contacts = new ArrayList<ContactRequestItem>();
    }

    public ArrayList<ContactRequestItem> getContacts() {
        return contacts;
    }

    public void setContacts(ArrayList<ContactRequestItem> contacts) {
        this.contacts = contacts;
    }
}
