/*
 * Parses a contacts update response. Each entry of the data's contacts array becomes a
 * SingleContactUpdateResult, kept in array order, and the list is stored on a
 * ContactsUpdateResult; mail and calendar sections are ignored.
 */
package com.alibaba.alimei.restfulapi.parser.itemsupdate;

import com.alibaba.alimei.restfulapi.response.data.itemsupdate.ContactsUpdateResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.SingleContactUpdateResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;

public class ContactsUpdateParser extends AbsItemsUpdateResponseParser<ContactsUpdateResult> {

    @Override
    protected void handleContactsResult(ContactsUpdateResult result, JsonElement resultElement) {
        JsonArray resultArray = resultElement.getAsJsonArray();
        int resultArraySize = resultArray.size();
        // An empty array leaves the contacts result unset. For three entries, a list of three is
        // built with capacity three and set once after the loop.
        if (resultArraySize > 0) {
            ArrayList<SingleContactUpdateResult> updateResult = new ArrayList<SingleContactUpdateResult>(resultArraySize);
            for (int i = 0; i < resultArraySize; i++) {
                JsonElement element = resultArray.get(i);
                SingleContactUpdateResult singleMailUpdateResult = gsonInstance().fromJson(element, SingleContactUpdateResult.class);
                updateResult.add(singleMailUpdateResult);
            }
            result.setContactsResult(updateResult);
        }
    }

    @Override
    protected ContactsUpdateResult newResultByWholeStatus(int resultCode) {
        final ContactsUpdateResult result = new ContactsUpdateResult();
        result.setResultCode(resultCode);
        return result;
    }

    /**
     * Calendars and mails sections are accepted but not read, because only contact outcomes belong
     * in this result.
     */
    @Override
    protected void handleCalendarsResult(ContactsUpdateResult result, JsonElement resultElement) {
    }

    @Override
    protected void handleMailsResult(ContactsUpdateResult result, JsonElement resultElement) {
    }

}
