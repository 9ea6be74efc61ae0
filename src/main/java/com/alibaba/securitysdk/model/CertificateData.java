/*
 * Serializable holder for four string values that arrive as the data of a CertificateBean. It has
 * no logic: each field is set and read as-is through its accessor, with no validation or
 * conversion.
 */
package com.alibaba.securitysdk.model;

import java.io.Serializable;

public class CertificateData implements Serializable {

    /**
     * Changing this fixed serialVersionUID breaks deserialization of instances stored with the
     * current value.
     */
    private static final long serialVersionUID = 10L;

    /**
     * All four fields are plain strings, so any flag or file content is kept exactly as received.
     */
    private String is_right_cert;
    private String name;
    private String p12_file;
    private String p12_pwd;

    public String getIs_right_cert() {
        return is_right_cert;
    }

    public void setIs_right_cert(String is_right_cert) {
        this.is_right_cert = is_right_cert;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getP12_file() {
        return p12_file;
    }

    public void setP12_file(String p12_file) {
        this.p12_file = p12_file;
    }

    public String getP12_pwd() {
        return p12_pwd;
    }

    public void setP12_pwd(String p12_pwd) {
        this.p12_pwd = p12_pwd;
    }
}
