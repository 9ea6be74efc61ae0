/*
 * Response wrapper holding a PhoneCodeData payload; sendSmsOrVoice hands its result to the
 * callback as this type.
 */
package com.alibaba.securitysdk.model;

public class PhoneCodeBean extends BaseBean {

    private static final long serialVersionUID = 9L;
    private PhoneCodeData data;

    public PhoneCodeData getData() {
        return data;
    }

    public void setData(PhoneCodeData data) {
        this.data = data;
    }
}
