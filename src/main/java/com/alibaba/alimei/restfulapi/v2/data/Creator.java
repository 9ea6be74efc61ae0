package com.alibaba.alimei.restfulapi.v2.data;

/**
 * The creator of a v2 item (note, project) as the server names it: mail address and display name.
 */
public class Creator {
    private String aliasEmail;
    private String displayName;

    public String getAliasEmail() {
        return aliasEmail;
    }

    public void setAliasEmail(String aliasEmail) {
        this.aliasEmail = aliasEmail;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
