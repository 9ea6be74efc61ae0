/*
 * Maps an Im type code to a localized label; codes 1 to 4 have their own strings, and every other
 * code gets a default label instead of null.
 */
package app.contact.fragment;

import android.content.Context;

import com.alibaba.alimei.sdk.db.contact.MimeTypeContract;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.contact.res.StringResIds;

public final class ImTypeLabels implements MimeTypeContract.CommonColumns {
    private static transient IpChange $ipChange;

    public static final String getLabel(int type, Context context) {
        // When $ipChange is set and supports this method's key, the call and its arguments are
        // forwarded to it and its result is returned.
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2090396841")) {
            return (String) ipChange.ipc$dispatch("-2090396841", new Object[]{Integer.valueOf(type), context});
        }
        if (type != 1) {
            if (type != 2) {
                if (type != 3) {
                    if (type != 4) {
                        // Fallback for 0, negatives and codes above 4, so callers get a
                        // displayable string for any input.
                        return context.getString(StringResIds.imTypeLabelDefault);
                    }
                    return context.getString(StringResIds.imTypeLabel4);
                }
                return context.getString(StringResIds.imTypeLabel3);
            }
            return context.getString(StringResIds.imTypeLabel2);
        }
        return context.getString(StringResIds.imTypeLabel1);
    }
}
