/*
 * One store product: title, price as a Double, description, _id, gallery images and a nested
 * productCategory with a name.
 */
package com.talnenia.connect.model.market

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * isStudentPayable is a non-null Boolean defaulting to false; RespRecomendedProd fills both its
 * public and private lists with this type.
 */
class JsonMemberPublicItem(
    @SerializedName("title")
    var title: String? = null,
    @SerializedName("price")
    var price: Double? = null,
    @SerializedName("gallery")
    var gallery: List<Gallery>? = null,
    @SerializedName("description")
    var description: String? = null,
    @SerializedName("_id")
    var _id: String? = null,
    @SerializedName("productCategory")
    var productCategory: ProductCategory? = null,
    @SerializedName("isStudentPayable")
    var isStudentPayable: Boolean = false
) : Serializable {
    class ProductCategory(
        @SerializedName("name")
        var name: String? = null
    ) : Serializable

}
