/*
 * Request body pairing a practicable type and id with orgId, an Int noq and userDetails, a list of
 * UserDetailsItem.
 */
package com.talnenia.connect.model.follow

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * userDetails starts as an empty mutable list, so callers can add entries directly.
 */
class ReqStoreChallenge(
    @SerializedName("orgId")
    var orgId: String? = null,
    @SerializedName("practicableType")
    var practicableType: String? = null,
    @SerializedName("practicableId")
    var practicableId: String? = null,
    @SerializedName("noq")
    var noq: Int? = null,
    @SerializedName("userDetails")
    var userDetails: MutableList<UserDetailsItem> = arrayListOf()
) : Serializable
