package com.talnenia.connect.model.selfonboarding

import com.google.gson.annotations.SerializedName

class RespOrgIdV2(
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("tagline")
    var tagline: String? = null,
    @SerializedName("prefix")
    var prefix: String? = null,
    @SerializedName("location")
    var location: Location? = null
) {
    class Location(
        @SerializedName("phone")
        var phone: String? = null,
        @SerializedName("email")
        var email: String? = null
    )

}
