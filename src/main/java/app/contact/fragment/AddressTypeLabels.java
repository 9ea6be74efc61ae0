/*
 * Maps an address type code to a localized label string, returning null for any code outside 1 to
 * 4 so a caller can tell an unlabeled type from a labeled one.
 */
package app.contact.fragment;

import android.content.Context;

import com.alibaba.alimei.sdk.db.contact.MimeTypeContract;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.contact.res.StringResIds;

public final class AddressTypeLabels implements MimeTypeContract.CommonColumns {
    private static transient IpChange $ipChange;

    public static final String getLabel(int type, Context context) {
        // When $ipChange is set and reports support for this method's key, the whole call is
        // handed to it and the mapping below is skipped.
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-825530286")) {
            return (String) ipChange.ipc$dispatch("-825530286", new Object[]{Integer.valueOf(type), context});
        }
        if (type != 1) {
            if (type != 2) {
                if (type != 3) {
                    if (type != 4) {
                        // Codes 0, negatives and anything above 4 land here and yield null, not an
                        // empty string.
                        return null;
                    }
                    return context.getString(StringResIds.addressTypeLabel4);
                }
                return context.getString(StringResIds.addressTypeLabel3);
            }
            return context.getString(StringResIds.addressTypeLabel2);
        }
        return context.getString(StringResIds.addressTypeLabel1);
    }
}
