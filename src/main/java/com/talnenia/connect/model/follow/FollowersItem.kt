package com.talnenia.connect.model.follow

import com.google.gson.annotations.SerializedName

class FollowersItem(
    @SerializedName("by")
    var by: By? = null
) {
    class By(
        @SerializedName("name")
        var name: String? = null
    )

}
