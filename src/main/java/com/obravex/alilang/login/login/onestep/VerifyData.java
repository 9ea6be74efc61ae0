/*
 * Plain response holder with refreshToken, accessToken, empId, account and name fields, a mainland
 * flag, publicAccountAmount and umid; it has no logic.
 */
package com.obravex.alilang.login.login.onestep;

import com.obravex.alilang.login.network.ResponseData;

public class VerifyData implements ResponseData {
    public String refreshToken;
    public String accessToken;
    public String empId;
    public String realAccount;
    public String nickName;
    public String lastName;
    public boolean mainland;
    public int publicAccountAmount;
    public String umid;
}
