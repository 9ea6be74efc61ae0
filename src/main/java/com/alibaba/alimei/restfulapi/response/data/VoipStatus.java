package com.alibaba.alimei.restfulapi.response.data;

/**
 * Whether a contact can take a voice call: the account asked for and its status.
 */
public class VoipStatus {

    public String targetAccount;

    public int status;
}
