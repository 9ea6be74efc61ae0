package com.alibaba.alimei.restfulapi.v2.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A person on a to-do or a to-do category (creator, modifier, assigner, assignee). The local
 * tables keep members as the text of toString(), a JSON object with aliasEmail and displayName,
 * which the update tasks read back with JSONObject.
 */
public class TodoMember {
    public String aliasEmail;
    public String displayName;

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put("aliasEmail", aliasEmail == null ? "" : aliasEmail);
            object.put("displayName", displayName == null ? "" : displayName);
        } catch (JSONException e) {
            // put with a String key and value does not throw
        }
        return object.toString();
    }
}
