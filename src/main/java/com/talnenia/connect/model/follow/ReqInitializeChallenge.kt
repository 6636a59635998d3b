package com.talnenia.connect.model.follow

import com.google.gson.annotations.SerializedName

class ReqInitializeChallenge(
    @SerializedName("challengeId")
    var challengeId: String? = null,
    @SerializedName("practicableType")
    var practicableType: String? = null,
    @SerializedName("practicableId")
    var practicableId: String? = null,
    @SerializedName("orgId")
    var orgId: String? = null
)
