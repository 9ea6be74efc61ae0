/*
 * Holds a server id, a password and a save flag; isSave starts false.
 */
package com.alibaba.alimei.sdk.model;

public class LoadMailHtmlBodyModel {

    public String mailServerId;
    public String password;

    public boolean isSave;


}
