/*
 * A single key-value pair of strings, stored in the public fields Key and Val that the getters and
 * setters also expose.
 */
package com.alibaba.alimei.restfulapi.response.data.h5;

public class KVItem {
    public String Key;
    public String Val;
    public KVItem(){}

    public String getKey() {
        return Key;
    }

    public String getVal() {
        return Val;
    }

    public void setKey(String key) {
        Key = key;
    }

    public void setVal(String val) {
        Val = val;
    }
}
