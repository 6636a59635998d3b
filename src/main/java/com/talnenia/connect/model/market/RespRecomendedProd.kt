package com.talnenia.connect.model.market

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespRecomendedProd(
    @SerializedName("product")
    var product: Product? = null
) : Serializable {
    class Product(
        @SerializedName("jsonMemberPublic")
        var jsonMemberPublic: List<JsonMemberPublicItem>? = null,
        @SerializedName("jsonMemberPrivate")
        var jsonMemberPrivate: List<JsonMemberPublicItem>? = null
    ) : Serializable

}
