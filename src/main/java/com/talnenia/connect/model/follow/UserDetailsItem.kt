package com.talnenia.connect.model.follow

import com.google.gson.annotations.SerializedName

class UserDetailsItem(
    @SerializedName("userId")
    var userId: String? = null
)
