/*
 * Profile extras sent and received as one JSON object: name, address, avatar, city, fathersName,
 * state and email. Each is a nullable string that Gson omits on output when null.
 */
package com.talnenia.connect.model.profile

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Extras(
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("address")
    var address: String? = null,
    @SerializedName("avatar")
    var avatar: String? = null,
    @SerializedName("city")
    var city: String? = null,
    @SerializedName("fathersName")
    var fathersName: String? = null,
    @SerializedName("state")
    var state: String? = null,
    @SerializedName("email")
    var email: String? = null
) : Serializable
