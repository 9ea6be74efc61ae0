/*
 * Response fields from a login call. verifyPhoneCode and enableFaceScan are boxed Booleans that
 * start as null, not false. The primitive mainland starts as false and publicAccountAmount as 0.
 */
package com.obravex.alilang.login.login;

import com.obravex.alilang.login.network.ResponseData;

public class LoginData implements ResponseData {
    public boolean mainland;

    public String umid;
    public String authCode;
    public String empId;
    public String accountOwnerInfo;
    public String owner;
    public String lastName;
    public String realAccount;
    public String accountType;
    public String deviceStatus;
    public String deviceType;
    public String nickName;
    public String departmentDesc;
    public int publicAccountAmount;

    public Boolean verifyPhoneCode;
    public Boolean enableFaceScan;

}
