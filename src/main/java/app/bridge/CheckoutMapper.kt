/*
 * Converts the checkout sheet library's pixel-event checkout objects into the models sent to
 * Flutter, with one extension function per source type. `mapCheckout` is the entry point and
 * descends into line items, discount allocations and applications, addresses, money and variants.
 * A null source field generally stays null. The wrapper models `OrderModel`, `ShippingModel`,
 * `ImageModel` and `ProductModel`, and the discount's money and percentage models, are always
 * built, though possibly with null contents.
 */
package app.bridge

import com.shopify.checkoutsheetkit.pixelevents.Checkout
import com.shopify.checkoutsheetkit.pixelevents.CheckoutLineItem
import com.shopify.checkoutsheetkit.pixelevents.DiscountAllocation
import com.shopify.checkoutsheetkit.pixelevents.DiscountApplication
import com.shopify.checkoutsheetkit.pixelevents.MailingAddress
import com.shopify.checkoutsheetkit.pixelevents.MoneyV2
import com.shopify.checkoutsheetkit.pixelevents.ProductVariant
import unnamed.AddressModel
import unnamed.AllocationModel
import unnamed.AttributeModel
import unnamed.CheckoutModel
import unnamed.DiscountModel
import unnamed.ImageModel
import unnamed.LineItemModel
import unnamed.MoneyModel
import unnamed.OrderModel
import unnamed.PercentageModel
import unnamed.ProductModel
import unnamed.ShippingModel
import unnamed.VariantModel

/**
 * Checkout models mapper
 */
fun Checkout.mapCheckout() = CheckoutModel(
    this.attributes?.map { AttributeModel(it.key, it.value) },
    this.billingAddress?.mapAddress(),
    this.currencyCode,
    this.discountApplications?.map { it.mapDiscountApplication() },
    this.email,
    this.lineItems?.map { it.mapLineItem() },
    OrderModel(this.order?.id),
    this.phone,
    this.shippingAddress?.mapAddress(),
    ShippingModel(
        this.shippingLine?.price?.mapMoney()
    ),
    this.subtotalPrice?.mapMoney(),
    this.token,
    this.totalPrice?.mapMoney(),
    this.totalTax?.mapMoney()
)

/**
 * Quantity is widened to `Long`; a null quantity stays null.
 */
fun CheckoutLineItem.mapLineItem() = LineItemModel(
    this.discountAllocations?.map { it.mapDiscountAllocation() },
    this.id,
    this.quantity?.toLong(),
    this.title,
    this.variant?.mapVariant()
)

/**
 * Maps the nested discount application again for each allocation, so a discount shared by several
 * allocations appears once per allocation.
 */
fun DiscountAllocation.mapDiscountAllocation() =  AllocationModel(
    this.amount?.mapMoney(),
    this.discountApplication?.mapDiscountApplication()
)

/**
 * Both the money and percentage models are always built from the same `value`. A null `value`
 * gives both models with all fields null.
 */
fun DiscountApplication.mapDiscountApplication() = DiscountModel(
    this.allocationMethod,
    this.targetSelection,
    this.targetType,
    this.title,
    this.type,
    MoneyModel(
        this.value?.amount,
        this.value?.currencyCode
    ),
    PercentageModel(
        this.value?.percentage
    )
)

/**
 * Field-for-field copy in the target model's argument order; each field may be null.
 */
fun MailingAddress.mapAddress() = AddressModel(
    this.address1,
    this.address2,
    this.city,
    this.country,
    this.countryCode,
    this.firstName,
    this.lastName,
    this.phone,
    this.province,
    this.provinceCode,
    this.zip
)


/**
 * Copies amount and currency code unchanged; either may be null.
 */
fun MoneyV2.mapMoney() = MoneyModel(
    this.amount,
    this.currencyCode
)

/**
 * `ProductModel` takes its id, type, URL and vendor from the nested product, but its title fields
 * from the variant itself. `ImageModel` is built even when the image is null.
 */
fun ProductVariant.mapVariant() = VariantModel(
    this.id,
    ImageModel(this.image?.src),
    this.price?.mapMoney(),
    ProductModel(
        this.product?.id,
        this.title,
        this.product?.type,
        this.untranslatedTitle,
        this.product?.url,
        this.product?.vendor
    ),
    this.sku,
    this.title,
    this.untranslatedTitle
)
