/*
 * Parses a sync response into a SyncTagResult whose tag list comes from an items array. The
 * base-class helper locates the result element, and a nested subclass of SyncTagResult gives Gson
 * a field to fill before that list is copied into the tag list.
 */
package com.alibaba.alimei.restfulapi.parser.itemssync;

import com.alibaba.alimei.restfulapi.data.TagItem;
import com.alibaba.alimei.restfulapi.parser.HttpResponseParser;
import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncTagResult;
import com.google.gson.JsonElement;

import java.util.List;

public class SyncBeeboxResponseParser extends TextHttpResponseParser<SyncTagResult> {
    /**
     * A shared instance that is not final, so it can be reassigned.
     */
    public static SyncBeeboxResponseParser parser = new SyncBeeboxResponseParser();


    @Override
    protected SyncTagResult onHandleResponseData(JsonElement jsonElement) {
        SyncTagResult result = null;
        JsonElement resultElement = TextHttpResponseParser.getSyncResultItemsJsonElement(jsonElement);
        // When the helper yields no result element, the method returns null.
        if (resultElement != null) {
            // Deserializes into the subclass so Gson fills its items field; the list is then
            // copied into the tag list that SyncTagResult exposes.
            result = HttpResponseParser.gsonInstance().fromJson(resultElement, SyncBeeboxResultItems.class);
            result.setTagList(((SyncBeeboxResultItems) result).getItems());
        }
        return result;
    }

    /**
     * Exists only as a deserialization target; the returned object has this type but callers use
     * it through SyncTagResult.
     */
    static class SyncBeeboxResultItems extends SyncTagResult {

        /**
         * Filled by Gson through reflection during fromJson, then handed to setTagList.
         */
        private List<TagItem> items;

        public SyncBeeboxResultItems() {
        }

        public List<TagItem> getItems() {
            return items;
        }

        public void setItems(List<TagItem> items) {
            this.items = items;
        }
    }
}
