/*
 * Returns the single localized note label for any type code; both branches read the same resource,
 * so the type argument never changes the result.
 */
package app.contact.fragment;

import android.content.Context;

import com.alibaba.alimei.sdk.db.contact.MimeTypeContract;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.contact.res.StringResIds;

public final class NoteTypeLabels implements MimeTypeContract.CommonColumns {
    private static transient IpChange $ipChange;

    public static final String getLabel(int type, Context context) {
        // A supporting $ipChange takes over the call and supplies the label.
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1068705796")) {
            return (String) ipChange.ipc$dispatch("1068705796", new Object[]{Integer.valueOf(type), context});
        }
        if (type != 4) {
            return context.getString(StringResIds.noteTypeLabel);
        }
        return context.getString(StringResIds.noteTypeLabel);
    }
}
