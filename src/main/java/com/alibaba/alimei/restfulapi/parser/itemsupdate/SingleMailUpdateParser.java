/*
 * Parses an items update response that is expected to report a single mail, producing a
 * SingleMailUpdateResult that carries the overall result code.
 */
package com.alibaba.alimei.restfulapi.parser.itemsupdate;

import com.alibaba.alimei.restfulapi.response.data.itemsupdate.SingleMailUpdateResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

public class SingleMailUpdateParser extends AbsItemsUpdateResponseParser<SingleMailUpdateResult> {

    /**
     * Shared instance; each parse creates its own result.
     */
    public static final SingleMailUpdateParser parser = new SingleMailUpdateParser();

    @Override
    protected void handleMailsResult(SingleMailUpdateResult result, JsonElement resultElement) {
        JsonArray resultArray = resultElement.getAsJsonArray();
        // Only the first entry of the mails array is read, and any further entries are ignored; an
        // empty array leaves the result holding just its result code. The parsed entry is passed
        // together with the result to SingleMailUpdateResult.copy, because the result object
        // already exists.
        if(resultArray.size() > 0){
            JsonElement element = resultArray.get(0);
            SingleMailUpdateResult updateResult = gsonInstance().fromJson(element, SingleMailUpdateResult.class);
            SingleMailUpdateResult.copy(result, updateResult);
        }
    }

    @Override
    protected SingleMailUpdateResult newResultByWholeStatus(int resultCode) {
        final SingleMailUpdateResult result = new SingleMailUpdateResult();
        result.setResultCode(resultCode);
        return result;
    }

    @Override
    protected void handleCalendarsResult(SingleMailUpdateResult result, JsonElement resultElement) {
    }

    @Override
    protected void handleContactsResult(SingleMailUpdateResult result, JsonElement resultElement) {
    }
}
