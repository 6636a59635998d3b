/*
 * One entry of the quiz questions list. Its questions field holds child items of this same type,
 * so entries can nest, and isPassage is a boxed flag. id defaults to "" when absent, while the
 * other fields stay null. subject and subjectId have different shapes: the first has name and _id,
 * the second only subjectName. Each option pairs a value with its id.
 */
package com.talnenia.connect.model.quiz

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class DataItem(
    @SerializedName("questionType")
    var questionType: String? = null,
    @SerializedName("subject")
    var subject: Subject? = null,
    @SerializedName("subjectId")
    var subjectId: SubjectId? = null,
    @SerializedName("id")
    var id: String = "",
    @SerializedName("sectionType")
    var sectionType: SectionType? = null,
    @SerializedName("body")
    var body: String? = null,
    @SerializedName("isLatex")
    var isLatex: Boolean? = null,
    @SerializedName("isPassage")
    var isPassage: Boolean? = null,
    @SerializedName("options")
    var options: List<OptionsItem>? = null,
    @SerializedName("questions")
    var questions: List<DataItem>? = null
) : Serializable {
    class Subject(
        @SerializedName("name")
        var name: String? = null,
        @SerializedName("_id")
        var _id: String? = null
    ) : Serializable

    class SubjectId(
        @SerializedName("subjectName")
        var subjectName: String? = null
    ) : Serializable

    class SectionType(
        @SerializedName("_id")
        var _id: String? = null
    ) : Serializable

    class OptionsItem(
        @SerializedName("value")
        var value: String? = null,
        @SerializedName("id")
        var id: String? = null
    ) : Serializable

}
