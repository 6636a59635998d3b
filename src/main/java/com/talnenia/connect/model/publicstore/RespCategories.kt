package com.talnenia.connect.model.publicstore

import com.google.gson.annotations.SerializedName

class RespCategories(
    @SerializedName("name")
    var name: String? = null
)
