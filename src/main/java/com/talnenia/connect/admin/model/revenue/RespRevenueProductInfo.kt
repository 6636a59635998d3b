/*
 * Sales detail for one product: its name, then one Inventory entry for each purchase, with its
 * name, date and amount.
 */
package com.talnenia.connect.admin.model.revenue

data class RespRevenueProductInfo(
    val inventory: List<Inventory>? = null,
    val productName: String? = null
) {
    /** One purchase of the product. */
    data class Inventory(
        val name: String? = null,
        val date: String? = null,
        val amount: Double? = null
    )
}
