/*
 * Cart reply whose data carries the cart id, its items, amounts, coupon code and order and payment
 * fields.
 */
package com.talnenia.connect.model.marketplace

/** The signed-in user's cart as the server computes it. */
data class RespCart(
    val data: CartData,
    val message: String?
)

/**
 * Amounts are Doubles; payable and discount are nullable, while convenience_fee is not.
 */
data class CartData(
    val id: String,
    val items: List<CartItem>,
    val payable: Double?,
    val discount: Double?,
    val convenience_fee: Double,
    val coupon_code: String,
    val orderId: String,
    val razorpay_payment_id: String?,
    val razorpay_signature: String?,
    val status: String?
)

/**
 * Each item reuses ImageGallery for its cover and carries its own payable_cost.
 */
data class CartItem(
    val _id: String,
    val title: String,
    val type: String,
    val image_gallery: ImageGallery,
    val payable_cost: Double
)
