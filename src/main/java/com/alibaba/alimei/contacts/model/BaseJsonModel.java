/*
 * Gives subclasses a ToJson method; Gson serializes the runtime object's own fields, not just this
 * class's.
 */
package com.alibaba.alimei.contacts.model;

import com.google.gson.Gson;

public class BaseJsonModel {

    public String ToJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
