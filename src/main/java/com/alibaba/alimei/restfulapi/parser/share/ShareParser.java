/*
 * Deserializes a top-level JSON array response into a list of ShareResult with the Gson from
 * GsonProvider.
 */
package com.alibaba.alimei.restfulapi.parser.share;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.response.data.share.ShareResult;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util4.GsonProvider;

/**
 * 获取共享列表
 */
public class ShareParser extends TextHttpResponseParser<List<ShareResult>> {
    public static final ShareParser parser = new ShareParser();


    @Override
    protected List<ShareResult> onHandleResponseData(JsonElement jsonElement) {
        ShareResult[] shareList = GsonProvider.getGson().fromJson(jsonElement, ShareResult[].class);
        // A null or empty array becomes an empty ArrayList, while a non-empty one is returned as a
        // fixed-size Arrays.asList view.
        if (shareList != null && shareList.length > 0) {
            return Arrays.asList(shareList);
        }
        return new ArrayList<ShareResult>(0);
    }
}
