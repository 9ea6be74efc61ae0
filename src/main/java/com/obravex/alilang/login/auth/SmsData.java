/*
 * Response data holding a cellphone string and a phone code string.
 */
package com.obravex.alilang.login.auth;

import com.obravex.alilang.login.network.ResponseData;

public class SmsData implements ResponseData {
    public String cellphone;
    public String phoneCode;
}
