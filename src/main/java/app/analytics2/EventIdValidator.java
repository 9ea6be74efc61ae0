/*
 * Reports, only in debuggable builds, whether an event's id property fails to parse as an int, so
 * malformed analytics events surface during development.
 */
package app.analytics2;

import app.util2.AppUtils;
import app.account4.MailFacade;

import java.util.Map;

public class EventIdValidator {

    public static boolean isInvalidEventId(Map<String, String> params) {
        if(AppUtils.isDebuggable(MailFacade.getContext())) {
            if(params != null) {
                // The "_field_event_id" key wins when present, and "EVENTID" is checked only
                // without it. Integer.parseInt throws NumberFormatException for null, "", "abc" or
                // values beyond int range, giving true, while "42" gives false.
                if(params.containsKey("_field_event_id")) {
                    String eventId = params.get("_field_event_id");
                    try {
                        Integer.parseInt(eventId);
                    } catch (NumberFormatException ex) {
                        return true;
                    }
                } else if(params.containsKey("EVENTID")) {
                    String eventId = params.get("EVENTID");
                    try {
                        Integer.parseInt(eventId);
                    } catch (NumberFormatException ex) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
