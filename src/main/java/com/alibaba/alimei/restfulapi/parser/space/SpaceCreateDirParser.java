/*
 * Turns the response for creating a space directory into a SpaceCreateDirResult by passing the
 * whole element to the Gson from GsonProvider.
 */
package com.alibaba.alimei.restfulapi.parser.space;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.response.data.space.SpaceCreateDirResult;
import com.google.gson.JsonElement;

import app.util4.GsonProvider;

/**
 * 空间新建目录
 *
 */
public class SpaceCreateDirParser extends TextHttpResponseParser<SpaceCreateDirResult> {

    public static final SpaceCreateDirParser parser = new SpaceCreateDirParser();

    @Override
    protected SpaceCreateDirResult onHandleResponseData(JsonElement jsonElement) {
        // The element is mapped as is, with no key lookup.
        return GsonProvider.getGson().fromJson(jsonElement, SpaceCreateDirResult.class);
    }
}
