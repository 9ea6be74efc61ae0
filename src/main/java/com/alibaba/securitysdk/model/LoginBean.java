/*
 * Adds the logged-in user's data to the success flag, code and reason that BaseBean carries.
 */
package com.alibaba.securitysdk.model;

/**
 * The answer to a password login.
 */
public class LoginBean extends BaseBean {

    private static final long serialVersionUID = 24L;

    private LoginData data;

    public LoginData getData() {
        return data;
    }

    public void setData(LoginData data) {
        this.data = data;
    }
}
