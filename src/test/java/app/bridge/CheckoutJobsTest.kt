/*
 * Drives CheckoutBridge through the checkout channels as Dart would. The tests then check the
 * checkout SDK's state and the messages recorded by the Dart-side listeners. Each test builds a
 * fresh DartSide, which resets the SDK configuration and launches MainActivity. Checkout callbacks
 * are simulated by calling the processor that present handed to the SDK.
 */
package app.bridge

import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebView
import com.shopify.checkoutsheetkit.*
import com.shopify.checkoutsheetkit.ShopifyCheckoutSheetKit as Kit
import com.shopify.checkoutsheetkit.lifecycleevents.CheckoutCompletedEvent
import com.shopify.checkoutsheetkit.pixelevents.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

private const val URL = "https://shop.test/checkout"

@RunWith(RobolectricTestRunner::class)
class CheckoutJobsTest {
    /** The tests call the processor as the checkout page would. */
    private fun DartSide.present() = call("CheckoutEventSink.present", URL).let { Kit.processor!! }

    @Test
    fun launchSetsWebColorsAndPresentShowsTheUrlWithTheBridgeAsProcessor() {
        assertTrue(DartSide().present() is CheckoutBridge)
        // The first child of the dialog's content view is the WebView that present loaded.
        val content = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content)!!
        assertEquals(URL, (content.getChildAt(0) as WebView).url)
        // DartSide cleared colorScheme before launch, so a Web scheme here was set by the bridge.
        assertTrue(Kit.configuration.colorScheme is ColorScheme.Web)
    }

    @Test
    fun preloadResetsPreloadingAndInvalidateDropsTheCheckout() {
        val dart = DartSide()
        // Preloading is switched off first, which drops any preloaded checkout and would make
        // preload do nothing while it stays off.
        Kit.configure { it.preloading = Preloading(false) }
        dart.call("CheckoutEventSink.preload", "$URL/1")
        dart.call("CheckoutEventSink.preload", "$URL/2")
        // The second preload replaced the first, and this works only because the bridge turned
        // preloading back on.
        assertEquals("$URL/2", Kit.preloadedCheckout!!.url)
        dart.call("CheckoutEventSink.invalidate")
        assertNull(Kit.preloadedCheckout)
        // Invalidate clears the cached checkout but leaves preloading enabled.
        assertTrue(Kit.configuration.preloading.enabled)
    }

    @Test
    fun recoveryPolicyReadsTheFlagAtEachDecision() {
        val dart = DartSide()
        dart.call("CheckoutEventSink.setRecoveryEnabled", true)
        // The policy is fetched once and the flag flips afterwards, so the policy must read the
        // current flag on each decision rather than capture it.
        val policy = Kit.configuration.errorRecovery!!
        // With recovery enabled, the decision follows the exception's isRecoverable flag.
        assertTrue(policy.shouldRecoverFromError(CheckoutException("e", true)))
        assertFalse(policy.shouldRecoverFromError(CheckoutException("e", false)))
        dart.call("CheckoutEventSink.setRecoveryEnabled", false)
        // Once recovery is disabled, even a recoverable error is not recovered.
        assertFalse(policy.shouldRecoverFromError(CheckoutException("e", true)))
    }

    @Test
    fun completedLinkClickedAndFailedReachDart() {
        val dart = DartSide()
        val sheet = dart.present()
        sheet.onCheckoutCompleted(CheckoutCompletedEvent())
        sheet.onCheckoutLinkClicked(Uri.parse(URL))
        // One exception of each subtype in enum order, so the ordinals 0 to 3 below line up. The
        // base CheckoutException maps to SDK_ERROR (3).
        listOf(
            ConfigurationException("a", false), CheckoutUnavailableException("b", true),
            CheckoutExpiredException("c", false), CheckoutException("d", true)
        ).forEach(sheet::onCheckoutFailed)
        val failures = listOf(listOf(0, "a", false), listOf(1, "b", true), listOf(2, "c", false), listOf(3, "d", true))
        assertEquals(
            listOf("onCheckoutCompleted" to null, "onCheckoutLinkClicked" to listOf(URL)) + failures.map { "onCheckoutFailed" to listOf(it) },
            dart.received
        )
    }

    @Test
    fun pixelEventsReachDartWithTheMappedCheckout() {
        val dart = DartSide()
        val sheet = dart.present()
        val money = MoneyV2(1.5, "CAD")
        val page = Context(WebPixelsDocument(Location(URL)))
        val discount = DiscountApplication("a", "b", "c", "d", "e", Value(2.0, "CAD", 10.0))
        val variant = ProductVariant("v", null, money, Product("p", "shirts", "/p", "ACME"), "S", "Red", "Rouge")
        val lineItem = CheckoutLineItem(listOf(DiscountAllocation(money, discount)), "li", 2, "Shirt", variant)
        val address = MailingAddress(null, null, "Ottawa", null, null, null, null, null, null, null, null)
        val checkout = Checkout(listOf(Attribute("k", "v")), null, "CAD", listOf(discount), null, listOf(lineItem), null, null, address, null, null, null, money, null)
        sheet.onWebPixelEvent(StandardPixelEvent("e1", "checkout_started", page, StandardPixelEventData(checkout)))
        sheet.onWebPixelEvent(StandardPixelEvent("e2", "page_viewed", null, null))
        sheet.onWebPixelEvent(CustomPixelEvent("e3", "custom", page))

        // The expected wire lists, field by field, in the constructor order of the Message
        // classes.
        val moneyList = listOf(1.5, "CAD")
        val discountList = listOf("a", "b", "c", "d", "e", listOf(2.0, "CAD"), listOf(10.0))
        // The product's title slot gets the variant's title Red and untranslatedTitle gets Rouge,
        // because the pixel product has neither.
        val variantList = listOf("v", listOf(null), moneyList, listOf("p", "Red", "shirts", "Rouge", "/p", "ACME"), "S", "Red", "Rouge")
        val checkoutList = listOf(
            listOf(listOf("k", "v")), null, "CAD", listOf(discountList), null,
            listOf(listOf(listOf(listOf(moneyList, discountList)), "li", 2L, "Shirt", variantList)),
            listOf(null), null, listOf(null, null, "Ottawa") + List(8) { null }, listOf(null), null, null, moneyList, null
        )
        val events = listOf(
            listOf("e1", "checkout_started", checkoutList, URL, false),
            listOf("e2", "page_viewed", null, null, false),
            listOf("e3", "custom", null, URL, true)
        )
        assertEquals(events.map { "onWebPixelEvent" to listOf(it) }, dart.received)
    }
}
