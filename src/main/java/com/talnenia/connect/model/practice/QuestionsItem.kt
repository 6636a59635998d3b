/*
 * Question entry nested as the JSON nests it: the item holds a questionId object carrying body,
 * solution and an options list, and each option carries its value, _id and a correct flag. Every
 * level implements Serializable, because Java serialization needs each reachable field type to be
 * serializable.
 */
package com.talnenia.connect.model.practice

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class QuestionsItem(
    @SerializedName("questionId")
    var questionId: QuestionId? = null
) : Serializable {
    class QuestionId(
        @SerializedName("_id")
        var _id: String? = null,
        @SerializedName("options")
        var options: List<OptionsItem>? = null,
        @SerializedName("body")
        var body: String? = null,
        @SerializedName("solution")
        var solution: String? = null
    ) : Serializable {
        /**
         * correct is a boxed Boolean, null when the key is missing, so compare it with true
         * instead of unboxing it.
         */
        class OptionsItem(
            @SerializedName("value")
            var value: String? = null,
            @SerializedName("_id")
            var _id: String? = null,
            @SerializedName("correct")
            var correct: Boolean? = null
        ) : Serializable

    }

}
