package com.talnenia.connect.model.qod

import com.google.gson.annotations.SerializedName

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
    var examples: String? = null,
    @SerializedName("theory")
    var theory: String? = null,
    @SerializedName("notes")
    var notes: String? = null
) {
    class CourseId(
        @SerializedName("name")
        var name: String? = null
    )

    class SubjectId(
        @SerializedName("name")
        var name: String? = null
    )

    class ChapterId(
        @SerializedName("name")
        var name: String? = null
    )

    class SubtopicId(
        @SerializedName("name")
        var name: String? = null
    )

}
