/*
 * Pulls the AppInfos array out of a JSON object response and returns it as a list of H5Item that
 * is never null.
 */
package com.alibaba.alimei.restfulapi.parser.h5;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.response.data.h5.H5Item;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util4.GsonProvider;

/**
 *
 *  解析AppInfos列表
 */
public class H5Parser extends TextHttpResponseParser<List<H5Item>> {
    public static final H5Parser parser = new H5Parser();

    public static final String APP_INFOS = "AppInfos";

    @Override
    protected List<H5Item> onHandleResponseData(JsonElement rootElement) {
        JsonObject root = rootElement.getAsJsonObject();
        // A missing AppInfos key, a null deserialization or an empty array all fall through to an
        // empty list, so callers can iterate without a null check.
        if (root.has(APP_INFOS)) {
            JsonElement element = root.get(APP_INFOS);
            H5Item[] items = GsonProvider.getGson().fromJson(element, H5Item[].class);
            if (items != null && items.length > 0) {
                // Arrays.asList returns a fixed-size view backed by the array, so adding or
                // removing items throws.
                return Arrays.asList(items);
            }
        }
        return new ArrayList<H5Item>(0);
    }
}
