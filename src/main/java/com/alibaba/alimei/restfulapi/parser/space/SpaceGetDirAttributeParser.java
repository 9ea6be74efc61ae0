/*
 * Maps a folder-attribute response element onto SpaceDirAttributeResult with the Gson from
 * GsonProvider, with no extraction of its own.
 */
package com.alibaba.alimei.restfulapi.parser.space;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.response.data.space.SpaceDirAttributeResult;
import com.google.gson.JsonElement;

import app.util4.GsonProvider;

/**
 * 空间文件夹获取文件夹属性
 *
 */
public class SpaceGetDirAttributeParser extends TextHttpResponseParser<SpaceDirAttributeResult> {

    /**
     * A static shared instance, used in place of creating a new parser per call.
     */
    public static final SpaceGetDirAttributeParser parser = new SpaceGetDirAttributeParser();

    @Override
    protected SpaceDirAttributeResult onHandleResponseData(JsonElement jsonElement) {
        return GsonProvider.getGson().fromJson(jsonElement, SpaceDirAttributeResult.class);
    }
}
