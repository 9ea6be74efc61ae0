/*
 * Maps relation type codes 3, 4 and 5 to localized labels; codes 1 and 2, like any other code,
 * return null, so the labeled range starts at 3.
 */
package app.contact.fragment;

import android.content.Context;

import com.alibaba.alimei.sdk.db.contact.MimeTypeContract;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.contact.res.StringResIds;

public final class RelationTypeLabels implements MimeTypeContract.CommonColumns {
    private static transient IpChange $ipChange;

    public static final String getLabel(int type, Context context) {
        // If $ipChange supports this method's key, the call is forwarded to it and the branches
        // below are skipped.
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2041138780")) {
            return (String) ipChange.ipc$dispatch("2041138780", new Object[]{Integer.valueOf(type), context});
        }
        if (type != 3) {
            if (type != 4) {
                if (type != 5) {
                    return null;
                }
                return context.getString(StringResIds.relationTypeLabel5);
            }
            return context.getString(StringResIds.relationTypeLabel4);
        }
        return context.getString(StringResIds.relationTypeLabel3);
    }
}
