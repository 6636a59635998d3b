package com.talnenia.connect.model.follow

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One element of ReqStoreChallenge.userDetails, holding a single userId.
 */
class UserDetailsItem(
    @SerializedName("userId")
    var userId: String? = null
) : Serializable
