/*
 * Looks up the installed package's public APK path through the package manager, returning null for
 * a null context or when the lookup throws, which is logged.
 */
package app.util2;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import app.log4.Logger2;

public class ApkUtils
{
    public static String getApkPath(Context context)
	{
        if (context == null)
		{
            return null;
        }

        try
		{
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            return applicationInfo.publicSourceDir;
        } catch (Exception e)
		{
			Logger2.verbose("[update]getApkPath exception:", e.getMessage());
        }
        return null;
    }
}
