/*
 * Builds a SpaceDirFilesResult for a directory listing by handing the entire response element to
 * the Gson from GsonProvider.
 */
package com.alibaba.alimei.restfulapi.parser.space;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.response.data.space.SpaceDirFilesResult;
import com.google.gson.JsonElement;

import app.util4.GsonProvider;

/**
 * 空间列出目录下文件
 *
 */
public class SpaceListDirFilesParser extends TextHttpResponseParser<SpaceDirFilesResult> {

    public static final SpaceListDirFilesParser parser = new SpaceListDirFilesParser();

    @Override
    protected SpaceDirFilesResult onHandleResponseData(JsonElement jsonElement) {
        // This method adds no filtering or ordering, so the result mirrors the JSON.
        return GsonProvider.getGson().fromJson(jsonElement, SpaceDirFilesResult.class);
    }
}
