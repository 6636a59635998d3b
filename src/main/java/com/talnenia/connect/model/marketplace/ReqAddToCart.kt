package com.talnenia.connect.model.marketplace

/** The store products to add to (or take out of) the signed-in user's cart. */
data class ReqAddToCart(
    val products: List<String>
)
