/*
 * Maps the whole response element onto a SpaceAccountInfo with the Gson from GsonProvider, with no
 * field extraction of its own.
 */
package com.alibaba.alimei.restfulapi.parser.space;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.response.data.space.SpaceAccountInfo;
import com.google.gson.JsonElement;

import app.util4.GsonProvider;

/**
 * 获取空间账号信息
 *
 */
public class SpaceAccountInfoParser extends TextHttpResponseParser<SpaceAccountInfo> {
    public static final SpaceAccountInfoParser parser = new SpaceAccountInfoParser();

    @Override
    protected SpaceAccountInfo onHandleResponseData(JsonElement jsonElement) {
        // The element is passed as is, so fields the JSON lacks are left unset by Gson.
        return GsonProvider.getGson().fromJson(jsonElement, SpaceAccountInfo.class);
    }
}
