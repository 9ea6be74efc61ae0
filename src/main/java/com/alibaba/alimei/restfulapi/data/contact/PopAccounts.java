package com.alibaba.alimei.restfulapi.data.contact;

/**
 * One POP account address of the user's own contact.
 */
public class PopAccounts implements java.io.Serializable {

    private String popAccount;

    public PopAccounts() {
    }

    public PopAccounts(String popAccount) {
        this.popAccount = popAccount;
    }

    public String getPopAccount() {
        return popAccount;
    }

    public void setPopAccount(String popAccount) {
        this.popAccount = popAccount;
    }
}
