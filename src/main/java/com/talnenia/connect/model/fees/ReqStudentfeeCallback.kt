/*
 * Request body reporting a Razorpay payment: order id, payment id and signature, plus tutorFeeId,
 * studentFeeId, email and orgId.
 */
package com.talnenia.connect.model.fees

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * These keys are camelCase (razorpayOrderId), unlike the snake_case razorpay_order_id keys of
 * ReqStoreCallback and ReqTransactionCallback.
 */
class ReqStudentfeeCallback(
    @SerializedName("orgId")
    var orgId: String? = null,
    @SerializedName("razorpayOrderId")
    var razorpayOrderId: String? = null,
    @SerializedName("razorpayPaymentId")
    var razorpayPaymentId: String? = null,
    @SerializedName("razorpaySignature")
    var razorpaySignature: String? = null,
    @SerializedName("tutorFeeId")
    var tutorFeeId: String? = null,
    @SerializedName("studentFeeId")
    var studentFeeId: String? = null,
    @SerializedName("email")
    var email: String? = null
) : Serializable
