package com.alibaba.alimei.restfulapi.v2.parser;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.v2.response.ProjectMemberResult;
import com.google.gson.JsonElement;

/**
 * Maps the first entry of the v2 update answer of a member change to a ProjectMemberResult; null when the answer has none.
 */
public class ProjectMemberUpdateResponseParser extends TextHttpResponseParser<ProjectMemberResult> {
    public static final ProjectMemberUpdateResponseParser parser = new ProjectMemberUpdateResponseParser();

    @Override
    protected ProjectMemberResult onHandleResponseData(JsonElement element) {
        JsonElement jsonElement = getV2UpdateResultFirsrtItemsJsonElement(element);
        if (jsonElement != null) {
            return gsonInstance().fromJson(jsonElement, ProjectMemberResult.class);
        }
        return null;
    }
}
