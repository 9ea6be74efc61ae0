package com.alibaba.alimei.restfulapi.v2.parser;

import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.v2.response.SyncNoteResult;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class SyncNoteResponseParser extends TextHttpResponseParser<SyncNoteResult> {

    public static final SyncNoteResponseParser parser = new SyncNoteResponseParser();

    @Override
    protected SyncNoteResult onHandleResponseData(JsonElement element) {
        String jsString;
        JsonParser jsParser;
        JsonElement jsElement;
        JsonElement jsonElement = getV2SyncResultFirsrtItemsJsonElement(element);
        if (jsonElement != null) {
            jsString = jsonElement.toString();
            // The regex matches the escaped newline sequence (a backslash followed by n) that
            // does not belong to an escaped backslash. Each one becomes "<br>" in the
            // serialized JSON text.
            jsString = jsString.replaceAll("(?<!\\\\)((?:\\\\\\\\)*)\\\\n", "$1<br>");
            jsParser = new JsonParser();//将JSON的String 转成一个JsonElement对象
            // The edited text is parsed again, so the mapped note fields carry the replacements.
            jsElement = jsParser.parse(jsString);
            return gsonInstance().fromJson(jsElement, SyncNoteResult.class);
        }
        return null;
    }
}
