/*
 * A plain serializable value holder for a certificate result. Every field is private, with a
 * matching getter and setter that store or return it unchanged. There is no validation, and unset
 * fields keep Java's defaults of false, 0 and null.
 */
package com.alibaba.securitysdk.model;

import java.io.Serializable;

public class Certificate implements Serializable{

    /**
     * Changing this value makes Java serialization reject instances that were written under the
     * old value.
     */
    private static final long serialVersionUID = 10L;

    /**
     * Until a setter runs, an instance reports isSuccess() as false and getResult_code() as 0.
     */
    private boolean success;
    /**
     * None of the fields is transient, so this string, like all the others, is written out
     * whenever the object is serialized.
     */
    private String p12_pwd;
    private String p12_file;
    private String name;
    private String reason;
    private String cert_url;
    private int result_code;
    private String umid;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getP12_pwd() {
        return p12_pwd;
    }

    public void setP12_pwd(String p12_pwd) {
        this.p12_pwd = p12_pwd;
    }

    public String getP12_file() {
        return p12_file;
    }

    public void setP12_file(String p12_file) {
        this.p12_file = p12_file;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getCert_url() {
        return cert_url;
    }

    public void setCert_url(String cert_url) {
        this.cert_url = cert_url;
    }

    public int getResult_code() {
        return result_code;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public String getUmid() {
        return umid;
    }

    public void setUmid(String umid) {
        this.umid = umid;
    }
}
