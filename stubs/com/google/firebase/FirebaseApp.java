/*
 * Stand-in for Firebase (its artifacts are not served to this build). Like Firebase, it starts
 * only when the app's resources hold a google_app_id; without one initializeApp answers null.
 * It reaches no network.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;
    private final String applicationId;

    private FirebaseApp(String applicationId) {
        this.applicationId = applicationId;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp != null) {
            return defaultApp;
        }
        int id = context.getResources().getIdentifier("google_app_id", "string", context.getPackageName());
        if (id == 0) {
            return null;
        }
        defaultApp = new FirebaseApp(context.getString(id));
        return defaultApp;
    }
}
