// Stand-in for the checkout sheet SDK's web pixel events: the fields that the bridge reads.
package com.shopify.checkoutsheetkit.pixelevents

interface PixelEvent {
    val id: String?
    val name: String?
}

class StandardPixelEvent(
    override val id: String?, override val name: String?, val context: Context?, val data: StandardPixelEventData?
) : PixelEvent

class CustomPixelEvent(override val id: String?, override val name: String?, val context: Context?) : PixelEvent

class Context(val document: WebPixelsDocument?)
class WebPixelsDocument(val location: Location?)
class Location(val href: String?)
class StandardPixelEventData(val checkout: Checkout?)

class Checkout(
    val attributes: List<Attribute>?, val billingAddress: MailingAddress?, val currencyCode: String?,
    val discountApplications: List<DiscountApplication>?, val email: String?,
    val lineItems: List<CheckoutLineItem>?, val order: Order?, val phone: String?,
    val shippingAddress: MailingAddress?, val shippingLine: ShippingRate?, val subtotalPrice: MoneyV2?,
    val token: String?, val totalPrice: MoneyV2?, val totalTax: MoneyV2?
)

class Attribute(val key: String?, val value: String?)
class Order(val id: String?)
class ShippingRate(val price: MoneyV2?)
class MoneyV2(val amount: Double?, val currencyCode: String?)

class CheckoutLineItem(
    val discountAllocations: List<DiscountAllocation>?, val id: String?, val quantity: Int?,
    val title: String?, val variant: ProductVariant?
)

class DiscountAllocation(val amount: MoneyV2?, val discountApplication: DiscountApplication?)

class DiscountApplication(
    val allocationMethod: String?, val targetSelection: String?, val targetType: String?,
    val title: String?, val type: String?, val value: Value?
)

class Value(val amount: Double?, val currencyCode: String?, val percentage: Double?)

class MailingAddress(
    val address1: String?, val address2: String?, val city: String?, val country: String?,
    val countryCode: String?, val firstName: String?, val lastName: String?,
    val phone: String?, val province: String?, val provinceCode: String?, val zip: String?
)

class ProductVariant(
    val id: String?, val image: Image?, val price: MoneyV2?, val product: Product?,
    val sku: String?, val title: String?, val untranslatedTitle: String?
)

class Image(val src: String?)
/**
 * Lacks title and untranslatedTitle, which the SDK's pixel Product has.
 */
class Product(val id: String?, val type: String?, val url: String?, val vendor: String?)
