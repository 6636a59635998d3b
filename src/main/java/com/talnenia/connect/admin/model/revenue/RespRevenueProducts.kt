/*
 * Only the nested types are Parcelable, so single rows can go in a Bundle but the wrapper cannot.
 */
package com.talnenia.connect.admin.model.revenue

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

data class RespRevenueProducts(
    val inventory: List<Inventory>? = null
) {
    /** Sales of one product. */
    @Parcelize
    data class Inventory(
        val _id: Id? = null,
        val title: String? = null,
        val count: Int? = null,
        val amount: Double? = null
    ) : Parcelable

    /**
     * Wraps the product id as item_id, one level inside Inventory._id.
     */
    @Parcelize
    data class Id(
        val item_id: String? = null
    ) : Parcelable
}
