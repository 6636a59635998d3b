/*
 * Cart reply: its _id, a products list and a string read from the key The.
 */
package com.talnenia.connect.model.market

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The products list is null, not empty, when the key is absent.
 */
class RespFetchCart(
    @SerializedName("products")
    var products: List<ProductsItem>? = null,
    @SerializedName("_id")
    var _id: String? = null,
    @SerializedName("The")
    var `The`: String? = null
) : Serializable {
    /**
     * Each product holds _id, title, a Double price and gallery entries with imageURL; GalleryItem
     * has the shape of market.Gallery but is a separate type.
     */
    class ProductsItem(
        @SerializedName("_id")
        var _id: String? = null,
        @SerializedName("title")
        var title: String? = null,
        @SerializedName("price")
        var price: Double? = null,
        @SerializedName("gallery")
        var gallery: List<GalleryItem>? = null
    ) : Serializable {
        class GalleryItem(
            @SerializedName("imageURL")
            var imageURL: String? = null
        ) : Serializable

    }

}
