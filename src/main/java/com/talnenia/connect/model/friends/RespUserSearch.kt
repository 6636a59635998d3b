package com.talnenia.connect.model.friends

import com.google.gson.annotations.SerializedName

class RespUserSearch(
    @SerializedName("_id")
    var _id: String? = null,
    @SerializedName("extras")
    var extras: Extras? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("status")
    var status: Int? = null
) {
    class Extras(
        @SerializedName("avatar")
        var avatar: String? = null
    )

}
