/*
 * Maps a shared-to-files response element onto SpaceSharedToFilesResult through the Gson from
 * GsonProvider.
 */
package com.alibaba.alimei.restfulapi.parser.space;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.response.data.space.SpaceSharedToFilesResult;
import com.google.gson.JsonElement;

import app.util4.GsonProvider;

public class SpaceSharedToFileParser extends TextHttpResponseParser<SpaceSharedToFilesResult> {
    /**
     * A single shared instance held in a final static field.
     */
    public static final SpaceSharedToFileParser parser = new SpaceSharedToFileParser();


    @Override
    protected SpaceSharedToFilesResult onHandleResponseData(JsonElement jsonElement) {
        // Returns whatever Gson builds from the full element.
        return GsonProvider.getGson().fromJson(jsonElement, SpaceSharedToFilesResult.class);
    }
}
