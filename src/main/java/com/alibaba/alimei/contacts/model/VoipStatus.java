/*
 * Request body with one field, the target account, sent through ToJson.
 */
package com.alibaba.alimei.contacts.model;

public class VoipStatus extends BaseJsonModel {
    public String targetAccount;

    public VoipStatus(String targetAccount) {
        this.targetAccount = targetAccount;

    }
}
