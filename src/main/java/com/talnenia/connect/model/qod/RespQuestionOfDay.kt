package com.talnenia.connect.model.qod

import com.google.gson.annotations.SerializedName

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
    var options: List<String>? = null,
    @SerializedName("solution")
    var solution: String? = null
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

    class SubtopicItem(
        @SerializedName("name")
        var name: String? = null
    )

}
