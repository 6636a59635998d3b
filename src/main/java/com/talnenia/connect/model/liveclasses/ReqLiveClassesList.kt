package com.talnenia.connect.model.liveclasses

import com.google.gson.annotations.SerializedName

class ReqLiveClassesList(
    @SerializedName("orgId")
    var orgId: String? = null
)
