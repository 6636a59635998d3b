/*
 * Request body carrying one userId, left null unless set.
 */
package com.talnenia.connect.model.complain

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReqFetchUserComplains(
    @SerializedName("userId")
    var userId: String? = null
) : Serializable
