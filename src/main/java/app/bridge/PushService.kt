/*
 * Passes new Firebase tokens and incoming messages to MainActivity's stored bridge, and drops them
 * while none is set.
 */
package app.bridge

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class PushService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        MainActivity.klaviyoBridge?.setPushToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        MainActivity.klaviyoBridge?.handleRemoteMessage(message)
    }
}
