/*
 * Maps a permission-check response element onto SpacePermissionResult with the Gson from
 * GsonProvider.
 */
package com.alibaba.alimei.restfulapi.parser.space;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.response.data.space.SpacePermissionResult;
import com.google.gson.JsonElement;

import app.util4.GsonProvider;

/**
 * 空间权限判断
 */
public class SpacePermissionParser extends TextHttpResponseParser<SpacePermissionResult> {

    public static final SpacePermissionParser parser = new SpacePermissionParser();

    @Override
    protected SpacePermissionResult onHandleResponseData(JsonElement jsonElement) {
        // The element is deserialized as is, and interpreting the permission is left to the
        // caller.
        return GsonProvider.getGson().fromJson(jsonElement, SpacePermissionResult.class);
    }
}
