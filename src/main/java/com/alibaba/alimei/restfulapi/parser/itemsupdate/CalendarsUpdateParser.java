/*
 * Parses a calendars update response. Each entry of the data's calendars array becomes a
 * SingleCalendarUpdateResult, kept in array order, and the list is stored on a
 * CalendarsUpdateResult; mail and contact sections are ignored.
 */
package com.alibaba.alimei.restfulapi.parser.itemsupdate;

import com.alibaba.alimei.restfulapi.response.data.itemsupdate.CalendarsUpdateResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.SingleCalendarUpdateResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;

public class CalendarsUpdateParser extends AbsItemsUpdateResponseParser<CalendarsUpdateResult> {

    @Override
    protected void handleCalendarsResult(CalendarsUpdateResult result, JsonElement resultElement) {
        JsonArray calendarArray = resultElement.getAsJsonArray();
        int calendarSize = calendarArray.size();
        // An empty array leaves the calendars result unset. For three entries, a list of three is
        // built with capacity three and set once after the loop.
        if (calendarSize > 0) {
            ArrayList<SingleCalendarUpdateResult> updateResults = new ArrayList<SingleCalendarUpdateResult>(calendarSize);
            for (int i = 0; i < calendarSize; i++) {
                JsonElement element = calendarArray.get(i);
                SingleCalendarUpdateResult singleResult = gsonInstance().fromJson(element, SingleCalendarUpdateResult.class);
                updateResults.add(singleResult);
            }
            result.setCalendarsResult(updateResults);
        }
    }

    @Override
    protected CalendarsUpdateResult newResultByWholeStatus(int resultCode) {
        final CalendarsUpdateResult result = new CalendarsUpdateResult();
        result.setResultCode(resultCode);
        return result;
    }

    /**
     * Left empty so that contacts or mails data in the same response does not alter this result.
     */
    @Override
    protected void handleContactsResult(CalendarsUpdateResult result, JsonElement resultElement) {
    }

    @Override
    protected void handleMailsResult(CalendarsUpdateResult result, JsonElement resultElement) {
    }

}
