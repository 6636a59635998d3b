package com.talnenia.connect.model.market

import com.google.gson.annotations.SerializedName

class JsonMemberPublicItem(
    @SerializedName("title")
    var title: String? = null,
    @SerializedName("price")
    var price: String? = null,
    @SerializedName("gallery")
    var gallery: List<GalleryItem>? = null,
    @SerializedName("description")
    var description: String? = null,
    @SerializedName("_id")
    var _id: String? = null,
    @SerializedName("productCategory")
    var productCategory: ProductCategory? = null
) {
    class GalleryItem(
        @SerializedName("imageURL")
        var imageURL: String? = null
    )

    class ProductCategory(
        @SerializedName("name")
        var name: String? = null
    )

}
