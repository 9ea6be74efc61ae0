/*
 * Response payload that groups an appName and proxyId with the list of PublicAccount entries.
 */
package com.obravex.alilang.login.exchange;

import com.obravex.alilang.login.network.ResponseData;

import java.util.List;

public class PublicAccountList implements ResponseData {
    public String appName;
    public int proxyId;
    public List<PublicAccount> users;
}
