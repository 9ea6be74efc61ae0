/*
 * Login request body in which every field is public and preset to a fixed value. ToJson sends
 * whatever values the fields hold when it is called, so callers must assign real ones first.
 */
package com.alibaba.alimei.contacts.model;

public class LoginRequestModel extends BaseJsonModel {

    public String account = "testuser@mail.example";
    public String password = "PASSWORD_PLACEHOLDER";
    public String deviceId = "12344445";
    public String os = "4.3";
    public String deviceModel = "note3";
    public String networkOperator = "mobile";
    public String networkType = "wifi";
    public String deviceCode = "agoo";
    public String preDeviceCode = "pre_agoo";
    public String language = "zh-Hans";

}
