package com.talnenia.connect.model.market

import com.google.gson.annotations.SerializedName

class Gallery(
    @SerializedName("imageURL")
    var imageURL: String? = null
)
