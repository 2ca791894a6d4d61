/*
 * Hosts the Flutter engine and wires its messenger to a CheckoutBridge and a KlaviyoBridge. The
 * KlaviyoBridge is kept in a companion field that PushService also reads. Launch intents and new
 * intents go to that bridge as possible opened pushes.
 */
package app.bridge

import android.content.Intent
import android.os.Bundle
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import unnamed.CheckoutEventSink
import unnamed.FlutterCheckoutDelegate
import unnamed.FlutterPushNotifications
import unnamed.KlaviyoSink

class MainActivity : FlutterFragmentActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        CheckoutEventSink.setUp(messenger, CheckoutBridge(this, FlutterCheckoutDelegate(messenger)))
        klaviyoBridge = KlaviyoBridge(this, FlutterPushNotifications(messenger)).also { KlaviyoSink.setUp(messenger, it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The bridge is reached only if configureFlutterEngine has already set it. Until then, the
        // null-safe call drops the launch intent.
        klaviyoBridge?.handlePushIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        klaviyoBridge?.handlePushIntent(intent)
    }

    companion object {
        /** The bridge that PushService hands tokens and messages to. */
        var klaviyoBridge: KlaviyoBridge? = null
    }
}
