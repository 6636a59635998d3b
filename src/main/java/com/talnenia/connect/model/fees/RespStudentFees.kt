package com.talnenia.connect.model.fees

import com.google.gson.annotations.SerializedName

class RespStudentFees(
    @SerializedName("status")
    var status: String? = null,
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("amount")
    var amount: Double? = null,
    @SerializedName("paymentDate")
    var paymentDate: String? = null,
    @SerializedName("description")
    var description: String? = null,
    @SerializedName("reminderDate")
    var reminderDate: String? = null,
    @SerializedName("isStudentPayable")
    var isStudentPayable: Boolean = false,
    @SerializedName("percentage")
    var percentage: String? = null,
    @SerializedName("redirectTo")
    var redirectTo: String? = null
)
