/*
 * Tells whether an app is a system app by testing the FLAG_SYSTEM bit in its ApplicationInfo
 * flags.
 */
package com.taobao.barrier.utils;

import android.content.pm.ApplicationInfo;

public class PackageUtil {

    public static boolean isSystem(ApplicationInfo info) {
        return (ApplicationInfo.FLAG_SYSTEM == (info.flags & ApplicationInfo.FLAG_SYSTEM));
    }

}
