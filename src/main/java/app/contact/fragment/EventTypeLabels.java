/*
 * Maps event type code 1 or 2 to a localized label and any other code to null.
 */
package app.contact.fragment;

import android.content.Context;

import com.alibaba.alimei.sdk.db.contact.MimeTypeContract;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.contact.res.StringResIds;

public final class EventTypeLabels implements MimeTypeContract.CommonColumns {
    private static transient IpChange $ipChange;

    public static final String getLabel(int type, Context context) {
        // If $ipChange is present and supports this method's key, it produces the result instead
        // of the checks below.
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2024987817")) {
            return (String) ipChange.ipc$dispatch("-2024987817", new Object[]{Integer.valueOf(type), context});
        }
        if (type != 1) {
            if (type != 2) {
                // Codes other than 1 and 2, including 0 and negatives, return null.
                return null;
            }
            return context.getString(StringResIds.eventTypeLabel2);
        }
        return context.getString(StringResIds.eventTypeLabel1);
    }
}
