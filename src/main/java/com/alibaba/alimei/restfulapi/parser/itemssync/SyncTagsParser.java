/*
 * Turns a tag sync response into a SyncTagResult. Gson deserializes the items part of the JSON
 * data into a subclass that adds an items field, and that list is then stored as the result's tag
 * list.
 */
package com.alibaba.alimei.restfulapi.parser.itemssync;

import com.alibaba.alimei.restfulapi.data.TagItem;
import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncTagResult;
import com.google.gson.JsonElement;

import java.util.List;

public class SyncTagsParser extends TextHttpResponseParser<SyncTagResult> {

    public static SyncTagsParser parser = new SyncTagsParser();

    @Override
    protected SyncTagResult onHandleResponseData(JsonElement jsonData) {
        // When the helper finds no items element, nothing is parsed and null is returned.
        JsonElement itemJson = getSyncResultItemsJsonElement(jsonData);
        SyncTagResultItems result = null;
        if (itemJson != null) {
            result = gsonInstance().fromJson(itemJson, SyncTagResultItems.class);
            result.setTagList(result.items);
        }
        return result;
    }

    public static class SyncTagResultItems extends SyncTagResult {

        private List<TagItem> items;

        public List<TagItem> getItems() {
            return items;
        }

        public void setItems(List<TagItem> items) {
            this.items = items;
        }

    }

}
