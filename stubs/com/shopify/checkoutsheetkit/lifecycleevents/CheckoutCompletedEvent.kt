// Stand-in for the checkout sheet SDK's completion event; the bridge reads nothing of it.
package com.shopify.checkoutsheetkit.lifecycleevents

class CheckoutCompletedEvent
