package com.talnenia.connect.admin.model.store

import com.google.gson.annotations.SerializedName

/** The public (platform) store and the institute's own (private) store. */
data class RespAdminProducts(
    val product: Product? = null
) {
    data class Product(
        @SerializedName("public")
        val jsonMemberPublic: List<JsonMemberPrivateItem>? = null,
        @SerializedName("private")
        val jsonMemberPrivate: List<JsonMemberPrivateItem>? = null
    )
}
