/*
 * A serializable passage sub-question: its options, the option ids chosen, whether it was seen and
 * correct, fractional marks and seconds spent.
 */
package com.talnenia.connect.data.model.analysis

import com.talnenia.connect.data.model.quiz.Option
import java.io.Serializable

/** A passage's sub-question in a detailed analysis. */
class PassageQuestion : Serializable {
    var id: String = ""
    var body: String = ""
    var options: List<Option> = emptyList()
    var responses: List<String> = emptyList()
    var isVisit: Boolean = false
    var isCorrect: Boolean = false
    var marks: Float = 0f
    var responseTime: Int = 0
}
