package com.talnenia.connect.model.follow

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Reply whose following key holds FollowingItem entries; an absent key leaves an empty list.
 */
class RespMyFollowers(
    @SerializedName("following")
    var following: ArrayList<FollowingItem> = arrayListOf()
) : Serializable
