package com.talnenia.connect.model.follow

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Reply listing FollowersItem entries under followers; the list is null when absent.
 */
class RespMyFollower(
    @SerializedName("followers")
    var followers: List<FollowersItem>? = null
) : Serializable
