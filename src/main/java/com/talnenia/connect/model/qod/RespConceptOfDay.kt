/*
 * Concept-of-the-day content: the course, subject, chapter and subtopic each arrive as an object
 * reduced here to its name, followed by theory, notes and examples. examples defaults to an empty
 * ArrayList, so a response without that key gives an empty list. The name wrappers stay null when
 * their keys are missing.
 */
package com.talnenia.connect.model.qod

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespConceptOfDay(
    @SerializedName("courseId")
    var courseId: CourseId? = null,
    @SerializedName("subjectId")
    var subjectId: SubjectId? = null,
    @SerializedName("chapterId")
    var chapterId: ChapterId? = null,
    @SerializedName("subtopicId")
    var subtopicId: SubtopicId? = null,
    @SerializedName("examples")
    var examples: ArrayList<ExamplesItem> = arrayListOf(),
    @SerializedName("theory")
    var theory: String? = null,
    @SerializedName("notes")
    var notes: String? = null
) : Serializable {
    /**
     * These wrappers are separate types from the same-named ones in RespQuestionOfDay and cannot
     * be passed in their place.
     */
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

    class SubtopicId(
        @SerializedName("name")
        var name: String? = null
    ) : Serializable

}
