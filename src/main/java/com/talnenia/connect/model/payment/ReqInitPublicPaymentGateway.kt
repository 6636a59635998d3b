/*
 * Request body with orgId, amountNotes and paymentAmount; the amount is a nullable Int, so it
 * cannot carry fractional values.
 */
package com.talnenia.connect.model.payment

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReqInitPublicPaymentGateway(
    @SerializedName("amountNotes")
    var amountNotes: String? = null,
    @SerializedName("orgId")
    var orgId: String? = null,
    @SerializedName("paymentAmount")
    var paymentAmount: Int? = null
) : Serializable
