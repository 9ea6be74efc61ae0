package com.alibaba.securitysdk.model;

import java.io.Serializable;

/**
 * Who logged in: account type (3, 4 and 5 are public accounts, with their owner), the auth code for the token, the employee id and name, whether in the mainland, how many public accounts the user may use, and the owner the device is bound to (empty when unbound).
 */
public class LoginData implements Serializable {

    private static final long serialVersionUID = 25L;

    private String accountType;
    private String umid;
    private String accountOwnerInfo;
    private String authCode;
    private String realAccount;
    private String empId;
    private String lastName;
    private String mainland;
    private String publicAccountAmount;
    private String owner;

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getUmid() {
        return umid;
    }

    public void setUmid(String umid) {
        this.umid = umid;
    }

    public String getAccountOwnerInfo() {
        return accountOwnerInfo;
    }

    public void setAccountOwnerInfo(String accountOwnerInfo) {
        this.accountOwnerInfo = accountOwnerInfo;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getRealAccount() {
        return realAccount;
    }

    public void setRealAccount(String realAccount) {
        this.realAccount = realAccount;
    }

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMainland() {
        return mainland;
    }

    public void setMainland(String mainland) {
        this.mainland = mainland;
    }

    public String getPublicAccountAmount() {
        return publicAccountAmount;
    }

    public void setPublicAccountAmount(String publicAccountAmount) {
        this.publicAccountAmount = publicAccountAmount;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
}
