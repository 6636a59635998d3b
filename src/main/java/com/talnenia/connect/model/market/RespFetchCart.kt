package com.talnenia.connect.model.market

import com.google.gson.annotations.SerializedName

class RespFetchCart(
    @SerializedName("products")
    var products: List<ProductsItem>? = null,
    @SerializedName("_id")
    var _id: String? = null,
    @SerializedName("The")
    var `The`: String? = null
) {
    class ProductsItem(
        @SerializedName("_id")
        var _id: String? = null,
        @SerializedName("title")
        var title: String? = null,
        @SerializedName("price")
        var price: String? = null,
        @SerializedName("gallery")
        var gallery: List<GalleryItem>? = null
    ) {
        class GalleryItem(
            @SerializedName("imageURL")
            var imageURL: String? = null
        )

    }

}
