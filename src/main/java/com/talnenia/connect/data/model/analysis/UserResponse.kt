/*
 * Gson maps each field from the JSON key in its SerializedName. The user's id comes from "_id",
 * and the token is nullable. The defaults give an empty User with empty organisation and role
 * lists and an empty Extras.
 */
package com.talnenia.connect.data.model.analysis

import com.google.gson.annotations.SerializedName
import com.talnenia.connect.data.model.user.Organisation

/** The signed-in user and the session token, as login and registration answer them. */
class UserResponse(
    @SerializedName("user")
    var user: User = User(),
    @SerializedName("token")
    var token: String? = null
) {
    /**
     * Each entry in roles pairs an organisation id with a role code for that user.
     */
    class User(
        @SerializedName("_id")
        var userId: String? = null,
        @SerializedName("name")
        var name: String? = null,
        @SerializedName("email")
        var email: String = "",
        @SerializedName("phone")
        var phone: String? = null,
        @SerializedName("organisations")
        var organisations: ArrayList<Organisation> = arrayListOf(),
        @SerializedName("roles")
        var roles: ArrayList<Roles> = arrayListOf(),
        @SerializedName("extras")
        var extras: Extras = Extras()
    )

    /**
     * Profile details. Its email is a separate field from User.email, and every field here may be
     * null.
     */
    class Extras(
        @SerializedName("city")
        var city: String? = null,
        @SerializedName("state")
        var state: String? = null,
        @SerializedName("avatar")
        var avatar: String? = null,
        @SerializedName("address")
        var address: String? = null,
        @SerializedName("fathersName")
        var fathersName: String? = null,
        @SerializedName("email")
        var email: String? = null
    )
}
