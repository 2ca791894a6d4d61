// Stand-in for the checkout sheet SDK's completion event.
package com.shopify.checkoutsheetkit.lifecycleevents

/**
 * Empty here, unlike the SDK's event, which carries orderDetails.
 */
class CheckoutCompletedEvent
