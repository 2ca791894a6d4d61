// Stand-in for the checkout sheet SDK, which no registry here serves.
package com.shopify.checkoutsheetkit

import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.webkit.WebView
import androidx.activity.ComponentActivity
import com.shopify.checkoutsheetkit.lifecycleevents.CheckoutCompletedEvent
import com.shopify.checkoutsheetkit.pixelevents.PixelEvent

object ShopifyCheckoutSheetKit {
    val configuration = Configuration()
    var preloadedCheckout: WebView? = null
    /** The absent checkout page would raise the processor's other events. */
    var processor: DefaultCheckoutEventProcessor? = null

    fun configure(setter: (Configuration) -> Unit) {
        setter(configuration)
        if (!configuration.preloading.enabled) preloadedCheckout = null
    }

    fun preload(checkoutUrl: String, activity: ComponentActivity) {
        if (configuration.preloading.enabled) {
            preloadedCheckout = WebView(activity).apply { loadUrl(checkoutUrl) }
        }
    }

    fun present(checkoutUrl: String, activity: ComponentActivity, processor: DefaultCheckoutEventProcessor) {
        this.processor = processor
        Dialog(activity).apply {
            setContentView(WebView(activity).apply { loadUrl(checkoutUrl) })
            setOnCancelListener { processor.onCheckoutCanceled() }
            show()
        }
    }
}

class Configuration {
    var colorScheme: ColorScheme? = null
    var preloading = Preloading(true)
    var errorRecovery: ErrorRecovery? = null
}

class Preloading(val enabled: Boolean)

sealed class ColorScheme {
    class Web : ColorScheme()
}

interface ErrorRecovery {
    fun shouldRecoverFromError(checkoutException: CheckoutException): Boolean
}

open class CheckoutException(val errorDescription: String, val isRecoverable: Boolean) : Exception(errorDescription)
class ConfigurationException(description: String, recoverable: Boolean) : CheckoutException(description, recoverable)
class CheckoutUnavailableException(description: String, recoverable: Boolean) : CheckoutException(description, recoverable)
class CheckoutExpiredException(description: String, recoverable: Boolean) : CheckoutException(description, recoverable)

/**
 * Every callback is abstract here, whereas the SDK's class gives default handling for link clicks.
 */
abstract class DefaultCheckoutEventProcessor(context: Context) {
    abstract fun onCheckoutCompleted(checkoutCompletedEvent: CheckoutCompletedEvent)
    abstract fun onCheckoutFailed(error: CheckoutException)
    abstract fun onCheckoutCanceled()
    abstract fun onCheckoutLinkClicked(uri: Uri)
    abstract fun onWebPixelEvent(event: PixelEvent)
}
