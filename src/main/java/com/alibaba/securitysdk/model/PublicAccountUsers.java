/*
 * Middle layer of the public account response: it holds the PublicAccountList under userAccounts
 * and is reached through PublicAccountBean.getData().
 */
package com.alibaba.securitysdk.model;

public class PublicAccountUsers {

    private PublicAccountList userAccounts;

    public PublicAccountList getUserAccounts() {
        return userAccounts;
    }

    public void setUserAccounts(PublicAccountList userAccounts) {
        this.userAccounts = userAccounts;
    }
}
