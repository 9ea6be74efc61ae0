/*
 * Forwards Firebase push traffic to AppContextHolder, reporting every new token.
 */
package org.android.agoo.fcm

import ok.AppContextHolder
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class AgooFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(msg: RemoteMessage) {
        super.onMessageReceived(msg)
        // The message's data map is passed in its Map toString form, not as JSON.
        AppContextHolder.handleMessage(msg.data.toString())
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        AppContextHolder.reportToken(token)
    }
}
