/*
 * Defines how calls and data cross the Flutter message channels between Kotlin and Dart. Data
 * classes flatten by reflection into positional lists. Host APIs are registered as one handler per
 * method, and Flutter APIs send one message per call. Incoming calls go through register, which
 * unpacks the argument list, calls the sink method and replies with a one-element null list.
 * Outgoing calls go through send, which encodes the arguments and turns a missing reply into a
 * failed Result. Channel names are dev.flutter.pigeon. followed by Interface.method, so every name
 * and argument position is part of the contract.
 */
package unnamed

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec

/**
 * The messages, host APIs and Flutter APIs shared with Dart. A message crosses the channel as its
 * toList(): its fields in order, nested messages as their lists and an enum as its ordinal.
 */
interface Message {
    /**
     * Reads the componentN methods that Kotlin generates for a data class in constructor order. It
     * sorts them by N as a number, so component10 follows component9 rather than component1, and
     * then encodes each value. A Message that is not a data class has no such methods and yields
     * an empty list. For example, ShippingModel(MoneyModel(1.5, "CAD")) becomes [[1.5, "CAD"]].
     */
    fun toList(): List<Any?> = javaClass.methods.filter { it.name.startsWith("component") }
        .sortedBy { it.name.removePrefix("component").toInt() }
        .map { encode(it.invoke(this)) }
}

/**
 * Recurses, so nested messages and lists of messages become nested lists. An enum becomes its
 * ordinal, so CHECKOUT_EXPIRED gives 2. Maps and everything else pass through unchanged.
 */
private fun encode(value: Any?): Any? = when (value) {
    is Message -> value.toList()
    is List<*> -> value.map(::encode)
    is Enum<*> -> value.ordinal
    else -> value
}

/**
 * A fresh channel object per call is enough, because handlers are kept on the messenger by channel
 * name.
 */
private fun channel(binaryMessenger: BinaryMessenger, name: String) =
    BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.$name", StandardMessageCodec())

/** A null reply: nothing on the Dart side answered. */
private fun send(binaryMessenger: BinaryMessenger, name: String, args: List<Any?>?, callback: (Result<Unit>) -> Unit) {
    // Arguments are encoded here, so callers can pass Message objects. A null args list sends
    // null, which the no-argument delegate methods rely on.
    channel(binaryMessenger, name).send(args?.map(::encode)) {
        // Any non-null reply counts as success, whatever it holds. The failure carries only the
        // channel name.
        callback(if (it == null) Result.failure(IllegalStateException(name)) else Result.success(Unit))
    }
}

private fun register(binaryMessenger: BinaryMessenger, name: String, handler: (List<Any?>) -> Unit) {
    channel(binaryMessenger, name).setMessageHandler { message, reply ->
        handler((message as List<Any?>?).orEmpty())
        // The one-element list holding null is the void-success reply shape, so the sender sees a
        // non-null reply.
        reply.reply(listOf(null))
    }
}

/**
 * Crosses the channel as its ordinal, so reordering these constants changes the numbers Dart
 * receives: CONFIGURATION_ERROR is 0 and SDK_ERROR is 3.
 */
enum class CheckoutErrorType { CONFIGURATION_ERROR, CHECKOUT_UNAVAILABLE, CHECKOUT_EXPIRED, SDK_ERROR }

data class CheckoutErrorPayload(val type: CheckoutErrorType, val errorDescription: String, val isRecoverable: Boolean) : Message

data class CheckoutPixelEvent(
    val id: String?, val name: String?, val checkout: CheckoutModel?, val url: String?, val isCustom: Boolean
) : Message

/**
 * order and shippingLine are not nullable, so a missing one must be sent as a model with null
 * fields, which appears as [null] on the wire.
 */
data class CheckoutModel(
    val attributes: List<AttributeModel>?, val billingAddress: AddressModel?, val currencyCode: String?,
    val discountApplications: List<DiscountModel>?, val email: String?, val lineItems: List<LineItemModel>?,
    val order: OrderModel, val phone: String?, val shippingAddress: AddressModel?, val shippingLine: ShippingModel,
    val subtotalPrice: MoneyModel?, val token: String?, val totalPrice: MoneyModel?, val totalTax: MoneyModel?
) : Message

data class AddressModel(
    val address1: String?, val address2: String?, val city: String?, val country: String?, val countryCode: String?,
    val firstName: String?, val lastName: String?, val phone: String?, val province: String?, val provinceCode: String?,
    val zip: String?
) : Message

data class AllocationModel(val amount: MoneyModel?, val discountApplication: DiscountModel?) : Message

data class AttributeModel(val key: String?, val value: String?) : Message

/**
 * value and percentage are non-nullable models and always fill their slots, for example [2.0,
 * "CAD"] and [10.0].
 */
data class DiscountModel(
    val allocationMethod: String?, val targetSelection: String?, val targetType: String?, val title: String?,
    val type: String?, val value: MoneyModel, val percentage: PercentageModel
) : Message

data class ImageModel(val src: String?) : Message

/**
 * quantity is a Long, so a line item quantity of 2 arrives as 2L.
 */
data class LineItemModel(
    val discountAllocations: List<AllocationModel>?, val id: String?, val quantity: Long?, val title: String?,
    val variant: VariantModel?
) : Message

data class MoneyModel(val amount: Double?, val currencyCode: String?) : Message

data class OrderModel(val id: String?) : Message

data class PercentageModel(val percentage: Double?) : Message

data class ProductModel(
    val id: String?, val title: String?, val type: String?, val untranslatedTitle: String?, val url: String?,
    val vendor: String?
) : Message

data class ShippingModel(val price: MoneyModel?) : Message

/**
 * image and product are non-nullable, so a variant without an image still sends [null] in the
 * image slot.
 */
data class VariantModel(
    val id: String?, val image: ImageModel, val price: MoneyModel?, val product: ProductModel, val sku: String?,
    val title: String?, val untranslatedTitle: String?
) : Message

/**
 * data is a non-null String, so any extra push data must be turned into text before it crosses.
 */
data class PushPayload(val title: String?, val body: String?, val data: String) : Message

/**
 * Calls from Dart into Kotlin. Each implementation runs inside its channel handler, before the
 * reply is sent.
 */
interface CheckoutEventSink {
    fun present(checkoutUrl: String)
    fun preload(checkoutUrl: String)
    fun invalidate()
    fun setRecoveryEnabled(enabled: Boolean)

    companion object {
        fun setUp(binaryMessenger: BinaryMessenger, api: CheckoutEventSink) {
            // Arguments are read by position with casts: it[0] must be the URL string here and a
            // Boolean for setRecoveryEnabled.
            register(binaryMessenger, "CheckoutEventSink.present") { api.present(it[0] as String) }
            register(binaryMessenger, "CheckoutEventSink.preload") { api.preload(it[0] as String) }
            register(binaryMessenger, "CheckoutEventSink.invalidate") { api.invalidate() }
            register(binaryMessenger, "CheckoutEventSink.setRecoveryEnabled") { api.setRecoveryEnabled(it[0] as Boolean) }
        }
    }
}

interface KlaviyoSink {
    fun initialize(apiKey: String)
    fun trackEvent(eventName: String, properties: Map<String, Any>, requiresConsent: Boolean)
    fun setProfileProperties(properties: Map<String, Any>)
    fun setEmail(email: String)
    fun setConsent(consented: Boolean)
    fun resetProfile()
    fun flush()

    companion object {
        // The Map casts cannot check key and value types at runtime because of erasure, which is
        // why the warning is suppressed. Only the outer Map type is checked.
        @Suppress("UNCHECKED_CAST")
        fun setUp(binaryMessenger: BinaryMessenger, api: KlaviyoSink) {
            // Builds names such as dev.flutter.pigeon.KlaviyoSink.trackEvent from the bare method
            // name.
            fun on(method: String, handler: (List<Any?>) -> Unit) = register(binaryMessenger, "KlaviyoSink.$method", handler)
            on("initialize") { api.initialize(it[0] as String) }
            // Takes three positional arguments: the event name, the property map and whether the
            // event waits for consent.
            on("trackEvent") { api.trackEvent(it[0] as String, it[1] as Map<String, Any>, it[2] as Boolean) }
            on("setProfileProperties") { api.setProfileProperties(it[0] as Map<String, Any>) }
            on("setEmail") { api.setEmail(it[0] as String) }
            on("setConsent") { api.setConsent(it[0] as Boolean) }
            on("resetProfile") { api.resetProfile() }
            on("flush") { api.flush() }
        }
    }
}

/**
 * Calls from Kotlin to Dart. Each method sends on its own channel and reports through callback
 * whether anything answered.
 */
class FlutterCheckoutDelegate(private val binaryMessenger: BinaryMessenger) {
    /**
     * Sends no arguments, so the message is null rather than an empty list.
     */
    fun onCheckoutCompleted(callback: (Result<Unit>) -> Unit) =
        send(binaryMessenger, "FlutterCheckoutDelegate.onCheckoutCompleted", null, callback)

    fun onCheckoutCanceled(callback: (Result<Unit>) -> Unit) =
        send(binaryMessenger, "FlutterCheckoutDelegate.onCheckoutCanceled", null, callback)

    /**
     * The error goes as a one-element list holding its field list, so
     * CheckoutErrorPayload(CHECKOUT_EXPIRED, "c", false) becomes [[2, "c", false]].
     */
    fun onCheckoutFailed(error: CheckoutErrorPayload, callback: (Result<Unit>) -> Unit) =
        send(binaryMessenger, "FlutterCheckoutDelegate.onCheckoutFailed", listOf(error), callback)

    fun onCheckoutLinkClicked(url: String, callback: (Result<Unit>) -> Unit) =
        send(binaryMessenger, "FlutterCheckoutDelegate.onCheckoutLinkClicked", listOf(url), callback)

    fun onWebPixelEvent(event: CheckoutPixelEvent, callback: (Result<Unit>) -> Unit) =
        send(binaryMessenger, "FlutterCheckoutDelegate.onWebPixelEvent", listOf(event), callback)
}

/**
 * The payload arrives as [[title, body, data]].
 */
class FlutterPushNotifications(private val binaryMessenger: BinaryMessenger) {
    fun onPushNotificationOpened(payload: PushPayload, callback: (Result<Unit>) -> Unit) =
        send(binaryMessenger, "FlutterPushNotifications.onPushNotificationOpened", listOf(payload), callback)
}
