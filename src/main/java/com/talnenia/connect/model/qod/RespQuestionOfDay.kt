/*
 * Question-of-the-day content: body and solution text, the course, subject and chapter each
 * reduced to a name, a list of subtopic names, and the answer options. Each option pairs its value
 * with a boxed correct flag; a null flag means the key was absent, so compare with true rather
 * than unboxing. Lists are null, not empty, when missing.
 */
package com.talnenia.connect.model.qod

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespQuestionOfDay(
    @SerializedName("body")
    var body: String? = null,
    @SerializedName("courseId")
    var courseId: CourseId? = null,
    @SerializedName("subjectId")
    var subjectId: SubjectId? = null,
    @SerializedName("chapterId")
    var chapterId: ChapterId? = null,
    @SerializedName("subtopic")
    var subtopic: List<SubtopicItem>? = null,
    @SerializedName("options")
    var options: List<OptionsItem>? = null,
    @SerializedName("solution")
    var solution: String? = null
) : Serializable {
    class CourseId(
        @SerializedName("name")
        var name: String? = null
    ) : Serializable

    class SubjectId(
        @SerializedName("name")
        var name: String? = null
    ) : Serializable

    class ChapterId(
        @SerializedName("name")
        var name: String? = null
    ) : Serializable

    class OptionsItem(
        @SerializedName("value")
        var value: String? = null,
        @SerializedName("correct")
        var correct: Boolean? = null
    ) : Serializable

    class SubtopicItem(
        @SerializedName("name")
        var name: String? = null
    ) : Serializable

}
