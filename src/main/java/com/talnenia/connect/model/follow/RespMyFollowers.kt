package com.talnenia.connect.model.follow

import com.google.gson.annotations.SerializedName

class RespMyFollowers(
    @SerializedName("following")
    var following: ArrayList<FollowingItem> = arrayListOf()
) {
    class FollowingItem(
        @SerializedName("userId")
        var userId: String? = null
    )

}
