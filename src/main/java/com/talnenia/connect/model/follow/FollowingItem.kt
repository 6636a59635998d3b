/*
 * One followed user: userId at top level, and under to, a name and an extras object holding
 * avatar.
 */
package com.talnenia.connect.model.follow

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class FollowingItem(
    @SerializedName("to")
    var to: To? = null,
    @SerializedName("userId")
    var userId: String? = null
) : Serializable {
    /**
     * An absent to or extras key leaves that level null, so reading avatar needs a null check at
     * each step.
     */
    class To(
        @SerializedName("name")
        var name: String? = null,
        @SerializedName("extras")
        var extras: Extras? = null
    ) : Serializable {
        class Extras(
            @SerializedName("avatar")
            var avatar: String? = null
        ) : Serializable

    }

}
