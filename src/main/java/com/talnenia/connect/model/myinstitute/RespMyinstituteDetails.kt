package com.talnenia.connect.model.myinstitute

import com.google.gson.annotations.SerializedName

class RespMyinstituteDetails(
    @SerializedName("logo")
    var logo: String? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("location")
    var location: Location? = null,
    @SerializedName("aboutUs")
    var aboutUs: String? = null
) {
    class Location(
        @SerializedName("phone")
        var phone: String? = null,
        @SerializedName("email")
        var email: String? = null,
        @SerializedName("address")
        var address: String? = null,
        @SerializedName("lat")
        var lat: String? = null
    )

}
