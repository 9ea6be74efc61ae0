/*
 * Response wrapper whose userAccounts field carries the PublicAccountList.
 */
package com.obravex.alilang.login.exchange;

import com.obravex.alilang.login.network.ResponseData;

public class PublicAccountData implements ResponseData {
    public PublicAccountList userAccounts;
}
