/*
 * Subscription request body carrying the account and session id. appname is preset and is
 * serialized along with them.
 */
package com.alibaba.alimei.contacts.model;

public class SubscribeModel extends BaseJsonModel {

    public String account;
    public String sessionId;
    public String appname = "alimail-ios";


    public SubscribeModel(String account, String sessionId) {
        this.account = account;
        this.sessionId = sessionId;

    }
}
