package com.android.emailcommon.utility;

import android.net.Uri;

import app.route.AppInfo;

/**
 * Uris of the app's own pages for the older screens: getBuilder(path) starts the app's page
 * address (AppInfo.schemeBase) followed by path.
 */
public final class EmailUris {
    private EmailUris() {
    }

    public static Uri.Builder getBuilder(String path) {
        return Uri.parse(AppInfo.schemeBase).buildUpon().appendEncodedPath(path);
    }
}
