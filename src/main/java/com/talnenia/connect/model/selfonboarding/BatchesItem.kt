package com.talnenia.connect.model.selfonboarding

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class BatchesItem(
    @SerializedName("isSelected")
    var isSelected: Boolean = false
) : Serializable
