/*
 * Response wrapper that adds a CertificateData payload to the shared BaseBean fields, read and
 * written through one getter and setter pair.
 */
package com.alibaba.securitysdk.model;

public class CertificateBean extends BaseBean {

    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable; changing it makes them
     * fail to deserialize.
     */
    private static final long serialVersionUID = 4L;

    private CertificateData data;

    public CertificateData getData() {
        return data;
    }

    public void setData(CertificateData data) {
        this.data = data;
    }
}
