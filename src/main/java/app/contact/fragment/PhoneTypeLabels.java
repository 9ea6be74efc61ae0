/*
 * Maps phone type codes 1, 2, 4 and 10 to localized labels; every other code, including 3 and 5
 * through 9, returns null.
 */
package app.contact.fragment;

import android.content.Context;

import com.alibaba.alimei.sdk.db.contact.MimeTypeContract;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.contact.res.StringResIds;

public final class PhoneTypeLabels implements MimeTypeContract.CommonColumns {
    private static transient IpChange $ipChange;

    public static final String getLabel(int type, Context context) {
        // When $ipChange is set and supports this method's key, its result replaces the mapping
        // below.
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1022729677")) {
            return (String) ipChange.ipc$dispatch("1022729677", new Object[]{Integer.valueOf(type), context});
        }
        if (type != 1) {
            if (type != 2) {
                if (type != 4) {
                    if (type != 10) {
                        // Callers that display the result must handle null for these unmapped
                        // codes.
                        return null;
                    }
                    return context.getString(StringResIds.phoneTypeLabel10);
                }
                return context.getString(StringResIds.phoneTypeLabel4);
            }
            return context.getString(StringResIds.phoneTypeLabel2);
        }
        return context.getString(StringResIds.phoneTypeLabel1);
    }
}
