package com.alibaba.openim.demo.imkit.session.model;

/** One member shown in a group conversation's icon (its JSON, see IMIconModelList). */
public class IMIconModel {
    private String email;
    private String displayName;

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
