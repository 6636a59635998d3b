package com.talnenia.connect.model.follow

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Reply listing FollowingItem entries under following; null, not empty, when the key is absent.
 */
class RespMyFollowing(
    @SerializedName("following")
    var following: List<FollowingItem>? = null
) : Serializable
