package com.talnenia.connect.model.otheruser

import com.google.gson.annotations.SerializedName

class ReqOtherUser(
    @SerializedName("orgId")
    var orgId: String? = null,
    @SerializedName("userId")
    var userId: String? = null
)
