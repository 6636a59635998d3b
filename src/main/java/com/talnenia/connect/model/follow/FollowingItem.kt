package com.talnenia.connect.model.follow

import com.google.gson.annotations.SerializedName

class FollowingItem(
    @SerializedName("to")
    var to: To? = null,
    @SerializedName("userId")
    var userId: String? = null
) {
    class To(
        @SerializedName("name")
        var name: String? = null,
        @SerializedName("extras")
        var extras: Extras? = null
    ) {
        class Extras(
            @SerializedName("avatar")
            var avatar: ArrayList<String> = arrayListOf()
        )

    }

}
