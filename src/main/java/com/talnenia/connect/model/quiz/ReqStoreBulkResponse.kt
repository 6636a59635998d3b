/*
 * Sends many answers for one attempt in a single body. storeResponse starts as an empty list, so
 * it serializes as [] rather than being omitted.
 */
package com.talnenia.connect.model.quiz

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReqStoreBulkResponse(
    @SerializedName("attemptId")
    var attemptId: String? = null,
    @SerializedName("quizId")
    var quizId: String? = null,
    @SerializedName("storeResponse")
    var storeResponse: ArrayList<StoreResponseItem> = arrayListOf()
) : Serializable
