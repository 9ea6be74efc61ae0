package com.alibaba.alimei.restfulapi.v2.data;

/**
 * The last modifier of a v2 note as the server names it: mail address and display name.
 */
public class Modifier {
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
