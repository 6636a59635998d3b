/*
 * Reply whose product object splits JsonMemberPublicItem entries into two lists.
 */
package com.talnenia.connect.model.market

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespRecomendedProd(
    @SerializedName("product")
    var product: Product? = null
) : Serializable {
    /**
     * The JSON keys public and private are read into jsonMemberPublic and jsonMemberPrivate; both
     * lists use the same item type.
     */
    class Product(
        @SerializedName("public")
        var jsonMemberPublic: List<JsonMemberPublicItem>? = null,
        @SerializedName("private")
        var jsonMemberPrivate: List<JsonMemberPublicItem>? = null
    ) : Serializable

}
