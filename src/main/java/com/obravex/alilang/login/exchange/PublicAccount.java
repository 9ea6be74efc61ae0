/*
 * Holds one account entry from a response list. PublicAccountActivity shows the account field as
 * the row text and lets a row be chosen only when available equals "T".
 */
package com.obravex.alilang.login.exchange;

import com.obravex.alilang.login.network.ResponseData;

public class PublicAccount implements ResponseData {
    public String empId;
    public String account;
    public String lastName;
    public String userType;
    public String accountType;
    public String available;

    public String ownerEmpId;
    public String ownerName;
    public String proxyType;
    public String ownerNickname;
    public String[] emails;
    public int masterAccountId;
}
