/*
 * User reference held by challenge participants: _id, name, and an extras object whose only mapped
 * field is avatar. Gson ignores any other keys inside extras.
 */
package com.talnenia.connect.model.practice

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class UserId(
    @SerializedName("_id")
    var _id: String? = null,
    @SerializedName("extras")
    var extras: Extras? = null,
    @SerializedName("name")
    var name: String? = null
) : Serializable {
    class Extras(
        @SerializedName("avatar")
        var avatar: String? = null
    ) : Serializable

}
