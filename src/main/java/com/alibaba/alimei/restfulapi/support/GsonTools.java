/*
 * Lazily creates one shared Gson on first request and returns it afterwards.
 */
package com.alibaba.alimei.restfulapi.support;

import com.google.gson.Gson;

public class GsonTools {
    private static Gson sGson = null;

    public static Gson getGsonInstance() {
        if (sGson == null) {
            sGson = new Gson();
        }

        return sGson;
    }

}
