package unnamed

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec

/**
 * The messages, host APIs and Flutter APIs shared with Dart. Each model crosses the channel as its
 * toList(): nested models as their lists, an enum as its ordinal.
 */
private fun channel(binaryMessenger: BinaryMessenger, api: String, method: String) =
    BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.$api.$method", StandardMessageCodec())

/** A null reply means that nothing on the Dart side answered. */
private fun send(binaryMessenger: BinaryMessenger, api: String, method: String, args: List<Any?>?, callback: (Result<Unit>) -> Unit) {
    channel(binaryMessenger, api, method).send(args) {
        callback(if (it == null) Result.failure(IllegalStateException("No reply on $api.$method")) else Result.success(Unit))
    }
}

private fun register(binaryMessenger: BinaryMessenger, api: String, method: String, handler: (List<Any?>) -> Unit) {
    channel(binaryMessenger, api, method).setMessageHandler { message, reply ->
        handler((message as List<Any?>?).orEmpty())
        reply.reply(listOf(null))
    }
}

enum class CheckoutErrorType {
    CONFIGURATION_ERROR,
    CHECKOUT_UNAVAILABLE,
    CHECKOUT_EXPIRED,
    SDK_ERROR
}

data class CheckoutErrorPayload(val type: CheckoutErrorType, val errorDescription: String, val isRecoverable: Boolean) {
    fun toList(): List<Any?> = listOf(type.ordinal, errorDescription, isRecoverable)
}

data class CheckoutPixelEvent(val id: String?, val name: String?, val checkout: CheckoutModel?, val url: String?, val isCustom: Boolean) {
    fun toList(): List<Any?> = listOf(id, name, checkout?.toList(), url, isCustom)
}

data class CheckoutModel(val attributes: List<AttributeModel>?, val billingAddress: AddressModel?, val currencyCode: String?, val discountApplications: List<DiscountModel>?, val email: String?, val lineItems: List<LineItemModel>?, val order: OrderModel, val phone: String?, val shippingAddress: AddressModel?, val shippingLine: ShippingModel, val subtotalPrice: MoneyModel?, val token: String?, val totalPrice: MoneyModel?, val totalTax: MoneyModel?) {
    fun toList(): List<Any?> = listOf(attributes?.map { it.toList() }, billingAddress?.toList(), currencyCode, discountApplications?.map { it.toList() }, email, lineItems?.map { it.toList() }, order.toList(), phone, shippingAddress?.toList(), shippingLine.toList(), subtotalPrice?.toList(), token, totalPrice?.toList(), totalTax?.toList())
}

data class AddressModel(val address1: String?, val address2: String?, val city: String?, val country: String?, val countryCode: String?, val firstName: String?, val lastName: String?, val phone: String?, val province: String?, val provinceCode: String?, val zip: String?) {
    fun toList(): List<Any?> = listOf(address1, address2, city, country, countryCode, firstName, lastName, phone, province, provinceCode, zip)
}

data class AllocationModel(val amount: MoneyModel?, val discountApplication: DiscountModel?) {
    fun toList(): List<Any?> = listOf(amount?.toList(), discountApplication?.toList())
}

data class AttributeModel(val key: String?, val value: String?) {
    fun toList(): List<Any?> = listOf(key, value)
}

data class DiscountModel(val allocationMethod: String?, val targetSelection: String?, val targetType: String?, val title: String?, val type: String?, val value: MoneyModel, val percentage: PercentageModel) {
    fun toList(): List<Any?> = listOf(allocationMethod, targetSelection, targetType, title, type, value.toList(), percentage.toList())
}

data class ImageModel(val src: String?) {
    fun toList(): List<Any?> = listOf(src)
}

data class LineItemModel(val discountAllocations: List<AllocationModel>?, val id: String?, val quantity: Long?, val title: String?, val variant: VariantModel?) {
    fun toList(): List<Any?> = listOf(discountAllocations?.map { it.toList() }, id, quantity, title, variant?.toList())
}

data class MoneyModel(val amount: Double?, val currencyCode: String?) {
    fun toList(): List<Any?> = listOf(amount, currencyCode)
}

data class OrderModel(val id: String?) {
    fun toList(): List<Any?> = listOf(id)
}

data class PercentageModel(val percentage: Double?) {
    fun toList(): List<Any?> = listOf(percentage)
}

data class ProductModel(val id: String?, val title: String?, val type: String?, val untranslatedTitle: String?, val url: String?, val vendor: String?) {
    fun toList(): List<Any?> = listOf(id, title, type, untranslatedTitle, url, vendor)
}

data class ShippingModel(val price: MoneyModel?) {
    fun toList(): List<Any?> = listOf(price?.toList())
}

data class VariantModel(val id: String?, val image: ImageModel, val price: MoneyModel?, val product: ProductModel, val sku: String?, val title: String?, val untranslatedTitle: String?) {
    fun toList(): List<Any?> = listOf(id, image.toList(), price?.toList(), product.toList(), sku, title, untranslatedTitle)
}

data class PushPayload(val title: String?, val body: String?, val data: String) {
    fun toList(): List<Any?> = listOf(title, body, data)
}

/** Dart calls these on the checkout sheet. */
interface CheckoutEventSink {
    fun present(checkoutUrl: String)
    fun preload(checkoutUrl: String)
    fun invalidate()
    fun setRecoveryEnabled(enabled: Boolean)

    companion object {
        fun setUp(binaryMessenger: BinaryMessenger, api: CheckoutEventSink) {
            val name = "CheckoutEventSink"
            register(binaryMessenger, name, "present") { api.present(it[0] as String) }
            register(binaryMessenger, name, "preload") { api.preload(it[0] as String) }
            register(binaryMessenger, name, "invalidate") { api.invalidate() }
            register(binaryMessenger, name, "setRecoveryEnabled") { api.setRecoveryEnabled(it[0] as Boolean) }
        }
    }
}

/** Dart calls these on the analytics and push SDK. */
interface KlaviyoSink {
    fun initialize(apiKey: String)
    fun trackEvent(eventName: String, properties: Map<String, Any>, requiresConsent: Boolean)
    fun setProfileProperties(properties: Map<String, Any>)
    fun setEmail(email: String)
    fun setConsent(consented: Boolean)
    fun resetProfile()
    fun flush()

    companion object {
        @Suppress("UNCHECKED_CAST")
        fun setUp(binaryMessenger: BinaryMessenger, api: KlaviyoSink) {
            val name = "KlaviyoSink"
            register(binaryMessenger, name, "initialize") { api.initialize(it[0] as String) }
            register(binaryMessenger, name, "trackEvent") {
                api.trackEvent(it[0] as String, it[1] as Map<String, Any>, it[2] as Boolean)
            }
            register(binaryMessenger, name, "setProfileProperties") { api.setProfileProperties(it[0] as Map<String, Any>) }
            register(binaryMessenger, name, "setEmail") { api.setEmail(it[0] as String) }
            register(binaryMessenger, name, "setConsent") { api.setConsent(it[0] as Boolean) }
            register(binaryMessenger, name, "resetProfile") { api.resetProfile() }
            register(binaryMessenger, name, "flush") { api.flush() }
        }
    }
}

/** Native code tells Dart of the checkout sheet's events. */
class FlutterCheckoutDelegate(private val binaryMessenger: BinaryMessenger) {
    private val name = "FlutterCheckoutDelegate"

    fun onCheckoutCompleted(callback: (Result<Unit>) -> Unit) =
        send(binaryMessenger, name, "onCheckoutCompleted", null, callback)

    fun onCheckoutCanceled(callback: (Result<Unit>) -> Unit) =
        send(binaryMessenger, name, "onCheckoutCanceled", null, callback)

    fun onCheckoutFailed(error: CheckoutErrorPayload, callback: (Result<Unit>) -> Unit) =
        send(binaryMessenger, name, "onCheckoutFailed", listOf(error.toList()), callback)

    fun onCheckoutLinkClicked(url: String, callback: (Result<Unit>) -> Unit) =
        send(binaryMessenger, name, "onCheckoutLinkClicked", listOf(url), callback)

    fun onWebPixelEvent(event: CheckoutPixelEvent, callback: (Result<Unit>) -> Unit) =
        send(binaryMessenger, name, "onWebPixelEvent", listOf(event.toList()), callback)
}

/** Native code tells Dart of opened pushes. */
class FlutterPushNotifications(private val binaryMessenger: BinaryMessenger) {
    fun onPushNotificationOpened(payload: PushPayload, callback: (Result<Unit>) -> Unit) =
        send(binaryMessenger, "FlutterPushNotifications", "onPushNotificationOpened", listOf(payload.toList()), callback)
}
