package com.talnenia.connect.model.market

import com.google.gson.annotations.SerializedName

class RespRecomendedProd(
    @SerializedName("product")
    var product: Product? = null
) {
    class Product(
        @SerializedName("jsonMemberPublic")
        var jsonMemberPublic: List<JsonMemberPublicItem>? = null,
        @SerializedName("jsonMemberPrivate")
        var jsonMemberPrivate: List<JsonMemberPrivateItem>? = null
    ) {
        class JsonMemberPublicItem(
            @SerializedName("price")
            var price: String? = null,
            @SerializedName("description")
            var description: String? = null,
            @SerializedName("title")
            var title: String? = null,
            @SerializedName("_id")
            var _id: String? = null,
            @SerializedName("productCategory")
            var productCategory: ProductCategory? = null,
            @SerializedName("gallery")
            var gallery: String? = null
        ) {
            class ProductCategory(
                @SerializedName("name")
                var name: String? = null
            )

        }

        class JsonMemberPrivateItem(
            @SerializedName("price")
            var price: String? = null,
            @SerializedName("isStudentPayable")
            var isStudentPayable: Boolean = false,
            @SerializedName("description")
            var description: String? = null,
            @SerializedName("title")
            var title: String? = null,
            @SerializedName("_id")
            var _id: String? = null,
            @SerializedName("productCategory")
            var productCategory: ProductCategory? = null,
            @SerializedName("gallery")
            var gallery: String? = null
        ) {
            class ProductCategory(
                @SerializedName("name")
                var name: String? = null
            )

        }

    }

}
