package com.talnenia.connect.model.selfonboarding

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The student a registering parent named, found by phone in the organisation; when there is none, a message and a
 * link the parent can share with the child to register.
 */
class RespStudentOfParent(
    @SerializedName("userDetails")
    var userDetails: UserDetails? = null,
    @SerializedName("message")
    var message: String? = null,
    @SerializedName("link")
    var link: String? = null
) : Serializable {
    class UserDetails(
        @SerializedName("_id")
        var id: String? = null,
        @SerializedName("name")
        var name: String? = null,
        @SerializedName("phone")
        var phone: String? = null,
        @SerializedName("extras")
        var extras: Extras? = null
    ) : Serializable

    class Extras(
        @SerializedName("avatar")
        var avatar: String? = null
    ) : Serializable
}
