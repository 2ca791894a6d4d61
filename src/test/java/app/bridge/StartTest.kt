/*
 * Launches the app from its launcher intent and checks that both bridges work end to end. It also
 * holds helpers that the other tests share. DartSide plays the Dart side: it builds MainActivity,
 * listens on every Flutter API channel, records what arrives and sends host API calls on the same
 * messenger. pushService builds a PushService, which reaches the bridge through MainActivity's
 * companion field, so it must be used after a DartSide exists.
 */
package app.bridge

import android.content.Intent
import android.os.Looper
import com.klaviyo.analytics.Klaviyo
import com.shopify.checkoutsheetkit.ShopifyCheckoutSheetKit
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.StandardMessageCodec
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /** Also cancelling the checkout and a new push token. */
    @Test
    fun launcherActivityJoinsBothBridgesAndPushServiceReachesTheSdk() {
        val dart = DartSide()
        dart.call("CheckoutEventSink.present", "https://shop.test/checkout")
        ShadowDialog.getLatestDialog().cancel()
        // Dialog.cancel posts its cancel message, so the main looper is idled to run the cancel
        // listener before checking.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("onCheckoutCanceled" to null), dart.received)

        dart.call("KlaviyoSink.initialize", "start-key")
        assertEquals("start-key", Klaviyo.apiKey)
        pushService().onNewToken("token")
        assertEquals("token", Klaviyo.profile.pushToken)
    }
}

/**
 * Builds a new service on each call. It holds no state of its own.
 */
fun pushService(): PushService = Robolectric.buildService(PushService::class.java).create().get()

/** Launches MainActivity from the launcher intent and acts as Dart on its engine's messenger. */
class DartSide(extras: Map<String, String> = mapOf()) {
    /** Each Flutter API call that reached Dart, with its arguments. */
    val received = mutableListOf<Pair<String, List<Any?>?>>()
    private val app = RuntimeEnvironment.getApplication()
    private val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    // Runs after launch is resolved and before controller is built, because initializers run in
    // declaration order. The global SDK state is reset here, and the extras reach the intent that
    // onCreate sees.
    init {
        Klaviyo.profile = Klaviyo.Profile()
        Klaviyo.events.clear()
        ShopifyCheckoutSheetKit.configure { it.colorScheme = null; it.errorRecovery = null }
        extras.forEach { launch.putExtra(it.key, it.value) }
    }

    @Suppress("UNCHECKED_CAST")
    val controller = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<MainActivity>, launch).setup()

    // Listeners attach to the activity's engine messenger, so they can only be set after the
    // activity exists. Messages sent during launch therefore find no listener and are not
    // recorded.
    init {
        for (method in listOf("Completed", "Canceled", "Failed", "LinkClicked")) listen("FlutterCheckoutDelegate.onCheckout$method")
        listen("FlutterCheckoutDelegate.onWebPixelEvent")
        listen("FlutterPushNotifications.onPushNotificationOpened")
    }

    // The reply is ignored. On this messenger the handler runs before call returns.
    fun call(name: String, vararg args: Any?) = channel(name).send(args.toList()) {}

    // Delivers the extras to the running activity as a new intent, which goes through onNewIntent.
    fun newIntent(extras: Map<String, String>) = controller.newIntent(Intent().apply { extras.forEach { putExtra(it.key, it.value) } })

    @Suppress("UNCHECKED_CAST")
    private fun listen(name: String) = channel(name).setMessageHandler { message, reply ->
        received.add(name.substringAfter('.') to message as List<Any?>?)
        // Any non-null reply makes the sender's callback succeed.
        reply.reply(listOf<Any?>())
    }

    private fun channel(name: String) = BasicMessageChannel<Any?>(
        controller.get().flutterEngine.dartExecutor.binaryMessenger, "dev.flutter.pigeon.$name", StandardMessageCodec()
    )
}
