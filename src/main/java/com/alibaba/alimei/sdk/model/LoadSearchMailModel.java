/*
 * Holds a server id, a password and a save flag; isSave starts true.
 */
package com.alibaba.alimei.sdk.model;

public class LoadSearchMailModel {

    public String mailServerId;
    public String password;
    public boolean isSave = true;


}
