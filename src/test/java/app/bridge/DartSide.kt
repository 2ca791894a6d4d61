package app.bridge

import android.content.Intent
import com.klaviyo.analytics.Klaviyo
import com.shopify.checkoutsheetkit.ShopifyCheckoutSheetKit
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.StandardMessageCodec
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/**
 * Launches MainActivity from the manifest's launcher intent, with the SDK stand-ins as new, and
 * acts as the Dart side on its engine's messenger.
 */
class DartSide(extras: Map<String, String> = emptyMap()) {
    val controller: ActivityController<MainActivity>
    /** Each Flutter API message that reached Dart: the method and its arguments. */
    val received = mutableListOf<Pair<String, List<Any?>?>>()

    init {
        Klaviyo.apiKey = null
        Klaviyo.profile = Klaviyo.Profile()
        Klaviyo.events.clear()
        ShopifyCheckoutSheetKit.configure { it.colorScheme = null; it.errorRecovery = null }
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        extras.forEach { (key, value) -> launch.putExtra(key, value) }
        @Suppress("UNCHECKED_CAST")
        controller = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<MainActivity>, launch).setup()
        listOf("onCheckoutCompleted", "onCheckoutCanceled", "onCheckoutFailed", "onCheckoutLinkClicked", "onWebPixelEvent")
            .forEach { listen("FlutterCheckoutDelegate", it) }
        listen("FlutterPushNotifications", "onPushNotificationOpened")
    }

    fun call(api: String, method: String, vararg args: Any?) = channel(api, method).send(args.toList()) { }

    fun newIntent(extras: Map<String, String>) =
        controller.newIntent(Intent().apply { extras.forEach { (key, value) -> putExtra(key, value) } })

    @Suppress("UNCHECKED_CAST")
    private fun listen(api: String, method: String) = channel(api, method).setMessageHandler { message, reply ->
        received.add(method to message as List<Any?>?)
        reply.reply(listOf<Any?>())
    }

    private fun channel(api: String, method: String) = BasicMessageChannel<Any?>(
        controller.get().flutterEngine.dartExecutor.binaryMessenger, "dev.flutter.pigeon.$api.$method", StandardMessageCodec()
    )
}
