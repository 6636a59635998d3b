package com.talnenia.connect.model.notification

import com.google.gson.annotations.SerializedName

class RespUserNotification(
    @SerializedName("title")
    var title: String? = null,
    @SerializedName("createdAt")
    var createdAt: String? = null,
    @SerializedName("messageBody")
    var messageBody: String? = null
)
