/*
 * Connects the checkout sheet library to a Flutter-side delegate, in both directions. Flutter
 * drives `present`, `preload`, `invalidate` and `setRecoveryEnabled` through the
 * `CheckoutEventSink` interface. The library reports lifecycle and pixel events through the
 * overridden callbacks, and each callback forwards a payload to the delegate on the activity's UI
 * thread using the companion helpers. The `recoveryEnabled` flag is shared with `RecoveryPolicy`,
 * which reads it whenever the library asks whether to recover from an error. Library configuration
 * is global: construction sets the web color scheme, and later calls adjust preloading or error
 * recovery.
 */
package app.bridge

import android.net.Uri
import androidx.activity.ComponentActivity
import com.shopify.checkoutsheetkit.CheckoutException
import com.shopify.checkoutsheetkit.CheckoutExpiredException
import com.shopify.checkoutsheetkit.CheckoutUnavailableException
import com.shopify.checkoutsheetkit.ColorScheme
import com.shopify.checkoutsheetkit.Configuration
import com.shopify.checkoutsheetkit.ConfigurationException
import com.shopify.checkoutsheetkit.DefaultCheckoutEventProcessor
import com.shopify.checkoutsheetkit.ErrorRecovery
import com.shopify.checkoutsheetkit.Preloading
import com.shopify.checkoutsheetkit.ShopifyCheckoutSheetKit
import com.shopify.checkoutsheetkit.lifecycleevents.CheckoutCompletedEvent
import com.shopify.checkoutsheetkit.pixelevents.CustomPixelEvent
import com.shopify.checkoutsheetkit.pixelevents.PixelEvent
import com.shopify.checkoutsheetkit.pixelevents.StandardPixelEvent
import unnamed.CheckoutErrorPayload
import unnamed.CheckoutErrorType
import unnamed.CheckoutEventSink
import unnamed.CheckoutModel
import unnamed.CheckoutPixelEvent
import unnamed.FlutterCheckoutDelegate

class CheckoutBridge(
    private val activity: ComponentActivity,
    private val flutterShopifyCheckoutDelegate: FlutterCheckoutDelegate
): DefaultCheckoutEventProcessor(activity), CheckoutEventSink {
    /**
     * Read live by `RecoveryPolicy` on each error, so changing it needs no new policy. No policy
     * is installed until `setRecoveryEnabled` is first called, because `init` configures only the
     * color scheme.
     */
    private var recoveryEnabled = true

    /**
     * Recovery needs both the bridge flag and the exception's own `isRecoverable`. For example, a
     * recoverable error while the flag is false is not recovered.
     */
    class RecoveryPolicy(private val bridge: CheckoutBridge): ErrorRecovery {
        override fun shouldRecoverFromError(checkoutException: CheckoutException): Boolean {
            return bridge.recoveryEnabled && checkoutException.isRecoverable
        }
    }

    init {
        ShopifyCheckoutSheetKit.configure {
            applyColorScheme(it)
        }
    }

    /**
     * Passing `this` as the processor routes this presentation's events to the callbacks below.
     */
    override fun present(checkoutUrl: String) {
        ShopifyCheckoutSheetKit.present(checkoutUrl, activity, this)
    }

    override fun setRecoveryEnabled(enabled: Boolean) {
        recoveryEnabled = enabled
        // Installs a new policy on each call; the policy reads the flag set just above, not a copy
        // of it.
        ShopifyCheckoutSheetKit.configure { applyErrorRecovery(this, it) }
    }

    override fun preload(checkoutUrl: String) {
        // Runs the preloading off/on cycle first, so any earlier preloaded checkout is dropped
        // before the new URL is preloaded.
        invalidate()
        ShopifyCheckoutSheetKit.preload(checkoutUrl, activity)
    }

    override fun invalidate() {
        // Two separate `configure` calls switch preloading off and then on. Preloading ends up
        // enabled, and `preload` relies on the off step to clear prior state.
        ShopifyCheckoutSheetKit.configure { disablePreloading(it) }
        ShopifyCheckoutSheetKit.configure { enablePreloading(it) }
    }

    override fun onCheckoutCanceled() {
        // Every delegate notification in this class is posted to the UI thread, whatever thread
        // the library calls back on.
        activity.runOnUiThread { notifyCanceled(this) }
    }

    override fun onCheckoutCompleted(checkoutCompletedEvent: CheckoutCompletedEvent) {
        activity.runOnUiThread { notifyCompleted(this) }
    }

    override fun onCheckoutFailed(error: CheckoutException) {
        // Each known exception subclass gets its own error type. Any other `CheckoutException` is
        // reported as `SDK_ERROR`.
        val type = when(error) {
            is ConfigurationException -> CheckoutErrorType.CONFIGURATION_ERROR
            is CheckoutUnavailableException -> CheckoutErrorType.CHECKOUT_UNAVAILABLE
            is CheckoutExpiredException -> CheckoutErrorType.CHECKOUT_EXPIRED
            else -> CheckoutErrorType.SDK_ERROR
        }

        activity.runOnUiThread { notifyFailed(this, type, error) }
    }

    override fun onCheckoutLinkClicked(uri: Uri) {
        activity.runOnUiThread { notifyLinkClicked(this, uri) }
    }

    /**
     * Standard events send the mapped checkout with `isCustom` false. Custom events send a null
     * checkout with `isCustom` true. Any other `PixelEvent` subtype matches neither branch and is
     * not forwarded.
     */
    override fun onWebPixelEvent(event: PixelEvent) {
        when (event) {
            is StandardPixelEvent -> {
                // A null anywhere in this chain yields a null checkout rather than an error. The
                // same holds for the URL chain.
                val checkout = event.data?.checkout?.mapCheckout()
                val url = event.context?.document?.location?.href
                activity.runOnUiThread { notifyPixelEvent(this, event, checkout, url, false) }
            }
            is CustomPixelEvent -> {
                val url = event.context?.document?.location?.href
                activity.runOnUiThread { notifyPixelEvent(this, event, null, url, true) }
            }
        }
    }

    /**
     * Static helpers, so each one takes the bridge explicitly to reach its delegate.
     */
    companion object {
        private fun applyErrorRecovery(bridge: CheckoutBridge, config: Configuration) {
            config.errorRecovery = RecoveryPolicy(bridge)
        }

        private fun applyColorScheme(config: Configuration) {
            config.colorScheme = ColorScheme.Web()
        }

        private fun disablePreloading(config: Configuration) {
            config.preloading = Preloading(false)
        }

        private fun enablePreloading(config: Configuration) {
            config.preloading = Preloading(true)
        }

        private fun notifyCompleted(bridge: CheckoutBridge) {
            bridge.flutterShopifyCheckoutDelegate.onCheckoutCompleted { ackCompleted(it) }
        }

        private fun notifyCanceled(bridge: CheckoutBridge) {
            bridge.flutterShopifyCheckoutDelegate.onCheckoutCanceled { ackCancel(it) }
        }

        private fun notifyLinkClicked(bridge: CheckoutBridge, uri: Uri) {
            bridge.flutterShopifyCheckoutDelegate.onCheckoutLinkClicked(uri.toString()) { ackLinkClicked(it) }
        }

        /**
         * The payload carries the mapped type, the library's error description and whether the
         * error was recoverable.
         */
        private fun notifyFailed(bridge: CheckoutBridge, type: CheckoutErrorType, e: CheckoutException) {
            bridge.flutterShopifyCheckoutDelegate.onCheckoutFailed(
                CheckoutErrorPayload(type, e.errorDescription, e.isRecoverable)
            ) { ackFailed(it) }
        }

        private fun notifyPixelEvent(bridge: CheckoutBridge, event: PixelEvent, checkout: CheckoutModel?, url: String?, isCustom: Boolean) {
            bridge.flutterShopifyCheckoutDelegate.onWebPixelEvent(
                CheckoutPixelEvent(event.id, event.name, checkout, url, isCustom)
            ) { ackPixel(it) }
        }

        /**
         * Every acknowledgement discards the delegate's `Result`, so a failure on the Flutter side
         * has no effect here.
         */
        private fun ackCompleted(result: Result<Unit>) = Unit
        private fun ackCancel(result: Result<Unit>) = Unit
        private fun ackLinkClicked(result: Result<Unit>) = Unit
        private fun ackFailed(result: Result<Unit>) = Unit
        private fun ackPixel(result: Result<Unit>) = Unit
    }
}
