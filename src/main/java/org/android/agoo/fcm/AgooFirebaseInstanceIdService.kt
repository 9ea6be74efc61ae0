/*
 * On each Firebase instance-ID token refresh, reads the current token and reports it through
 * AppContextHolder.
 */
package org.android.agoo.fcm

import ok.AppContextHolder
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService

class AgooFirebaseInstanceIdService : FirebaseInstanceIdService() {

    override fun onTokenRefresh() {
        super.onTokenRefresh()
        AppContextHolder.reportToken(FirebaseInstanceId.getInstance().token)
    }
}
