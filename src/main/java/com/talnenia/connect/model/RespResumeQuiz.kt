/*
 * Gson model of a quiz to resume: the saved responses, plus a top-level jeePatternVersion,
 * questionId and options. Each response ties a questionId to its options, an answer and a
 * SubjectId object.
 */
package com.talnenia.connect.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespResumeQuiz(
    @SerializedName("responses")
    var responses: List<ResponsesItem>? = null,
    @SerializedName("jeePatternVersion")
    var jeePatternVersion: String? = null,
    @SerializedName("questionId")
    var questionId: String? = null,
    @SerializedName("options")
    var options: List<String>? = null
) : Serializable {
    /**
     * questionId starts as an empty string when the JSON lacks it, while every other field here
     * defaults to null. options is a mutable ArrayList, unlike the read-only List at the top
     * level.
     */
    class ResponsesItem(
        @SerializedName("questionId")
        var questionId: String = "",
        @SerializedName("options")
        var options: ArrayList<String>? = null,
        @SerializedName("answer")
        var answer: String? = null,
        @SerializedName("subjectId")
        var subjectId: SubjectId? = null
    ) : Serializable

    class SubjectId(
        @SerializedName("_id")
        var _id: String? = null,
        @SerializedName("sectionType")
        var sectionType: String? = null,
        @SerializedName("sectionId")
        var sectionId: String? = null,
        @SerializedName("questionType")
        var questionType: String? = null
    ) : Serializable

}
