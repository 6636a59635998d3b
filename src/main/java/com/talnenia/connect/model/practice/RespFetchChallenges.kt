package com.talnenia.connect.model.practice

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespFetchChallenges(
    @SerializedName("users")
    var users: List<UsersItem?>? = null,
    @SerializedName("_id")
    var _id: String? = null,
    @SerializedName("practicableType")
    var practicableType: String? = null,
    @SerializedName("practicableId")
    var practicableId: String? = null
) : Serializable {
    /** One participant: the user and when they accepted (null while the challenge is open for them). */
    class UsersItem(
        @SerializedName("userId")
        var userId: UserId? = null,
        @SerializedName("acceptedAt")
        var acceptedAt: String? = null
    ) : Serializable
}
