/*
 * Base for request bodies: toJson serializes the subclass's fields with the shared Gson instance,
 * and toString returns that same JSON.
 */
package com.alibaba.alimei.restfulapi.request.data;

import com.alibaba.alimei.restfulapi.support.GsonTools;

public abstract class RestfulBaseRequestData {
    public RestfulBaseRequestData() {
        super();
    }

    public String toJson() {
        return GsonTools.getGsonInstance().toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }
}
