package com.talnenia.connect.model.marketplace

/** A purchased course or product in the "my courses" list. */
data class Item(
    val id: String?,
    val name: String?,
    val description: String?,
    val mainDocument: String?,
    val fee: Double?,
    val currency_symbol: String?,
    val pr_cat: ProductCategory?,
    val infoPublic: String?,
    val enrolled: Boolean?,
    val status: String?,
    val type: String? = null
) {
    data class ProductCategory(val name: String?)
}
