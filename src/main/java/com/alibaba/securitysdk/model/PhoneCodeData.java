package com.alibaba.securitysdk.model;

import java.io.Serializable;

/**
 * The phone a second-auth code was sent to, and the code's prefix shown with it.
 */
public class PhoneCodeData implements Serializable {

    private static final long serialVersionUID = 26L;

    private String cellphone;
    private String phoneCode;

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }
}
