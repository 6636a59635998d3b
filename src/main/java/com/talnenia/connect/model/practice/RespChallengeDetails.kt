/*
 * Challenge details response: a nullable list of QuestionsItem, which is null when the key is
 * absent.
 */
package com.talnenia.connect.model.practice

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespChallengeDetails(
    @SerializedName("questions")
    var questions: List<QuestionsItem>? = null
) : Serializable
