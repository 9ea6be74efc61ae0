/*
 * Parses a mails update response. Each entry of the data's mails array becomes a
 * SingleMailUpdateResult, kept in array order, and the list is stored on a MailsUpdateResult;
 * calendar and contact sections are ignored.
 */
package com.alibaba.alimei.restfulapi.parser.itemsupdate;

import com.alibaba.alimei.restfulapi.response.data.itemsupdate.MailsUpdateResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.SingleMailUpdateResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;

public class MailsUpdateParser extends AbsItemsUpdateResponseParser<MailsUpdateResult> {

    /**
     * Shared instance; each parse builds its own result object in newResultByWholeStatus.
     */
    public static final MailsUpdateParser parser = new MailsUpdateParser();

    @Override
    protected void handleMailsResult(MailsUpdateResult result, JsonElement resultElement) {
        JsonArray resultArray = resultElement.getAsJsonArray();
        int resultArraySize = resultArray.size();
        // An empty array leaves the mail results unset. For three entries, a list of three is
        // built with capacity three and set once after the loop.
        if (resultArraySize > 0) {
            ArrayList<SingleMailUpdateResult> updateResult = new ArrayList<SingleMailUpdateResult>(resultArraySize);
            for (int i = 0; i < resultArraySize; i++) {
                JsonElement element = resultArray.get(i);
                SingleMailUpdateResult singleMailUpdateResult = gsonInstance().fromJson(element, SingleMailUpdateResult.class);
                updateResult.add(singleMailUpdateResult);
            }
            result.setMailResults(updateResult);
        }
    }

    @Override
    protected MailsUpdateResult newResultByWholeStatus(int resultCode) {
        final MailsUpdateResult result = new MailsUpdateResult();
        result.setResultCode(resultCode);
        return result;
    }

    @Override
    protected void handleCalendarsResult(MailsUpdateResult result, JsonElement resultElement) {
    }

    @Override
    protected void handleContactsResult(MailsUpdateResult result, JsonElement resultElement) {
    }

}
