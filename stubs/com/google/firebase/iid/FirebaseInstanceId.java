/*
 * Stand-in for Firebase's instance id (Firebase is not served here). A token needs an initialized
 * FirebaseApp, which starts only with a google_app_id resource that the app has not, so the task
 * fails as Firebase's does.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The token of the older API: none without an initialized FirebaseApp. */
    public String getToken() {
        return null;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forException(new IllegalStateException("Default FirebaseApp is not initialized in this process"));
    }
}
