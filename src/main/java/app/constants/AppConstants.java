/*
 * Exposes the package name and scheme base from AppInfo as two constants.
 */
package app.constants;

import app.route.AppInfo;

public class AppConstants {
    public static final String primaryValue = AppInfo.packageName;
    public static final String secondaryValue = AppInfo.schemeBase;

}
