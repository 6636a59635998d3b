/*
 * Entry type that RespPending lists: an id and, under by, a name and an extras object holding
 * avatar.
 */
package com.talnenia.connect.model.follow

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ItemFollowing(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("by")
    var by: By? = null
) : Serializable {
    /**
     * Same shape as FollowingItem.To but keyed by; FollowingItem carries userId where this type
     * carries id.
     */
    class By(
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

}
