/*
 * Response wrapper that pairs BaseBean's shared fields with a CommonData payload; most AuthService
 * calls report their result as this type.
 */
package com.alibaba.securitysdk.model;

public class CommonBean extends BaseBean{
    private static final long serialVersionUID = 4L;

    private CommonData data;

    public CommonData getData() {
        return data;
    }

    public void setData(CommonData data) {
        this.data = data;
    }
}
