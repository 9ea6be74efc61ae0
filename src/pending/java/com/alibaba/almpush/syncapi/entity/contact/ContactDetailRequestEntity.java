/*
 * A request body that asks for one contact's details by email, sent to the contact-detail endpoint
 * named by ApiEndpoints.
 */
package com.alibaba.almpush.syncapi.entity.contact;

import com.alibaba.almpush.common.api.ApiEndpoints;
import com.alibaba.almpush.syncapi.entity.BaseRequestJsonEntity;

public class ContactDetailRequestEntity extends BaseRequestJsonEntity {
    private String email;

    @Override
    public String getBaseUri() {
        return ApiEndpoints.getContactDetailUri();
    }

    /**
     * The email is stored as given and is not checked for null here.
     */
    public ContactDetailRequestEntity(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
