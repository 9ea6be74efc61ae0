package com.alibaba.alimei.restfulapi.data;

/**
 * A mail address as the server sends it: {"address": ..., "alias": ...}.
 */
public class AliAddress {

    public String address;

    public String alias;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
