package com.talnenia.connect.model.follow

import com.google.gson.annotations.SerializedName

class ReqAccept(
    @SerializedName("followRequestId")
    var followRequestId: String? = null
)
