package com.talnenia.connect.model.selfonboarding

import com.google.gson.annotations.SerializedName

class BatchesItem(
    @SerializedName("isSelected")
    var isSelected: Boolean = false
)
