/*
 * Carries one optional chapter id, which Gson writes under the key chapterId.
 */
package com.talnenia.connect.model.practice.subtopic

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReqSubtopic(
    @SerializedName("chapterId")
    var chapterId: String? = null
) : Serializable
