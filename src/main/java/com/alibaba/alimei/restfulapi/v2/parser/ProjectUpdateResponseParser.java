package com.alibaba.alimei.restfulapi.v2.parser;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.v2.response.ProjectResult;
import com.google.gson.JsonElement;

/**
 * Maps the first entry of the v2 update answer of a project change to a ProjectResult; null when the answer has none.
 */
public class ProjectUpdateResponseParser extends TextHttpResponseParser<ProjectResult> {
    public static final ProjectUpdateResponseParser parser = new ProjectUpdateResponseParser();

    @Override
    protected ProjectResult onHandleResponseData(JsonElement element) {
        JsonElement jsonElement = getV2UpdateResultFirsrtItemsJsonElement(element);
        if (jsonElement != null) {
            return gsonInstance().fromJson(jsonElement, ProjectResult.class);
        }
        return null;
    }
}
