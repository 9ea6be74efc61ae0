/*
 * Builds a UserSelfContact from a contact sync response by walking to the first entry of the items
 * array inside the sync items element. Each step of the walk is checked. A null element, a
 * non-object, a missing or non-array items value, or an empty array all leave the result null.
 */
package com.alibaba.alimei.restfulapi.parser.itemssync;

import com.alibaba.alimei.restfulapi.data.contact.UserSelfContact;
import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class SyncMyselfContactResponseParser extends TextHttpResponseParser<UserSelfContact> {

    // hot-patch hook: when set, calls are dispatched to the installed patch
    private static transient IpChange $ipChange;

    @Override
    protected UserSelfContact onHandleResponseData(JsonElement dataEl) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "2115834858")) {
            return (UserSelfContact) change.ipc$dispatch("2115834858", new Object[]{this, dataEl});
        }
        UserSelfContact userSelfContact = null;
        JsonElement syncResultItemsJsonElement = getSyncResultItemsJsonElement(dataEl);
        // isJsonObject is false for JsonNull, so a JSON null here falls through to the null
        // return.
        if (syncResultItemsJsonElement != null && syncResultItemsJsonElement.isJsonObject()) {
            JsonObject syncResultItemsJsonObject = syncResultItemsJsonElement.getAsJsonObject();
            if (syncResultItemsJsonObject.has("items")) {
                JsonElement itemsJsonElement = syncResultItemsJsonObject.get("items");
                if (itemsJsonElement != null && itemsJsonElement.isJsonArray()) {
                    JsonArray itemsJsonArray = itemsJsonElement.getAsJsonArray();
                    // Only the first item is bound: with items [a, b], b is ignored and a becomes
                    // the result.
                    if (itemsJsonArray.size() > 0) {
                        JsonElement userSelfContactJsonElement = itemsJsonArray.get(0);
                        userSelfContact = gsonInstance().fromJson(userSelfContactJsonElement, UserSelfContact.class);
                    }
                }
            }
        }
        return userSelfContact;
    }
}
