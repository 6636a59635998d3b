package com.talnenia.connect.model.payment

import com.google.gson.annotations.SerializedName

class ReqTransactionCallback(
    @SerializedName("razorpay_order_id")
    var razorpay_order_id: String? = null,
    @SerializedName("razorpay_payment_id")
    var razorpay_payment_id: String? = null,
    @SerializedName("razorpay_signature")
    var razorpay_signature: String? = null,
    @SerializedName("orgId")
    var orgId: String? = null
)
