package com.talnenia.connect.data.model.user

import com.google.gson.annotations.SerializedName

/** An organisation the user belongs to, with the amount the user owes it. */
class Organisation(
    @SerializedName("_id")
    var id: String = "",
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("logo")
    var logo: String? = null,
    @SerializedName("amount")
    var amount: Int = 0
)
