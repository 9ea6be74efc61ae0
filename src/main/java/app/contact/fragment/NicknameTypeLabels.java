/*
 * Maps a nickname type code to a localized label: 1 and 2 have their own strings, and every other
 * code, 3 included, gets the default label.
 */
package app.contact.fragment;

import android.content.Context;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.contact.res.StringResIds;

public final class NicknameTypeLabels {
    private static transient IpChange $ipChange;

    public static final String getLabel(int type, Context context) {
        // If $ipChange supports this method's key, it returns the label in place of the branches
        // below.
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1848710523")) {
            return (String) ipChange.ipc$dispatch("-1848710523", new Object[]{Integer.valueOf(type), context});
        }
        if (type != 1) {
            if (type != 2) {
                if (type != 3) {
                    return context.getString(StringResIds.nicknameTypeLabelDefault);
                }
                return context.getString(StringResIds.nicknameTypeLabelDefault);
            }
            return context.getString(StringResIds.nicknameTypeLabel2);
        }
        return context.getString(StringResIds.nicknameTypeLabel1);
    }
}
