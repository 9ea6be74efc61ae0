/*
 * Deserializes a rename response element into SpaceRenameResult with the Gson from GsonProvider.
 */
package com.alibaba.alimei.restfulapi.parser.space;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.response.data.space.SpaceRenameResult;
import com.google.gson.JsonElement;

import app.util4.GsonProvider;

/**
 * 空间重命名
 *
 */
public class SpaceRenameParser extends TextHttpResponseParser<SpaceRenameResult> {
    /**
     * A static shared instance; the class declares no fields of its own.
     */
    public static final SpaceRenameParser parser = new SpaceRenameParser();

    @Override
    protected SpaceRenameResult onHandleResponseData(JsonElement jsonElement) {
        return GsonProvider.getGson().fromJson(jsonElement, SpaceRenameResult.class);
    }
}
