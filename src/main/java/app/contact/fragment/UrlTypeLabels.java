/*
 * Maps URL type code 1 or 2 to a localized label and returns null for any other code.
 */
package app.contact.fragment;

import android.content.Context;

import com.alibaba.alimei.sdk.db.contact.MimeTypeContract;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.contact.res.StringResIds;

public final class UrlTypeLabels implements MimeTypeContract.CommonColumns {
    private static transient IpChange $ipChange;

    public static final String getLabel(int type, Context context) {
        // When $ipChange is set and supports this method's key, it supplies the result instead of
        // the checks below.
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "920208933")) {
            return (String) ipChange.ipc$dispatch("920208933", new Object[]{Integer.valueOf(type), context});
        }
        if (type != 1) {
            if (type != 2) {
                // No default string is given here, unlike the Im and nickname mappers.
                return null;
            }
            return context.getString(StringResIds.urlTypeLabel2);
        }
        return context.getString(StringResIds.urlTypeLabel1);
    }
}
