/*
 * One user result: _id, name, an integer status and an extras object holding avatar.
 */
package com.talnenia.connect.model.friends

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespUserSearch(
    @SerializedName("_id")
    var _id: String? = null,
    @SerializedName("extras")
    var extras: Extras? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("status")
    var status: Int? = null
) : Serializable {
    /**
     * This Extras is its own nested type, separate from the Extras types in the follow models.
     */
    class Extras(
        @SerializedName("avatar")
        var avatar: String? = null
    ) : Serializable

}
