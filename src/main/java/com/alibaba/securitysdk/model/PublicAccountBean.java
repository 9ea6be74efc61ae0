/*
 * Response wrapper for getPublicAccountList; the account list sits two levels down, under data and
 * then userAccounts.
 */
package com.alibaba.securitysdk.model;

public class PublicAccountBean extends BaseBean {

    private static final long serialVersionUID = 12L;

    private PublicAccountUsers data;

    public PublicAccountUsers getData() {
        return data;
    }

    public void setData(PublicAccountUsers data) {
        this.data = data;
    }
}
