/*
 * Wraps an answer's public accounts in its users field.
 */
package com.alibaba.securitysdk.model;

import java.io.Serializable;
import java.util.List;

/**
 * The public accounts of a user.
 */
public class PublicAccountList implements Serializable {

    private static final long serialVersionUID = 28L;

    private List<PublicAccount> users;

    public List<PublicAccount> getUsers() {
        // Returns the held list itself, so changes made through it change this object.
        return users;
    }

    public void setUsers(List<PublicAccount> users) {
        this.users = users;
    }
}
