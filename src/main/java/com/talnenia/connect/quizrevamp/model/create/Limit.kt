package com.talnenia.connect.quizrevamp.model.create

import java.io.Serializable

/**
 * How many questions (totalLimit, -1 for any) of a section or type a student may answer, and the ids answered so far;
 * a passage counts once, its answered questions kept in passagesMap under the passage.
 */
class Limit : Serializable {
    var totalLimit: Int? = null
    var currentCount: Int? = null
    var answerList: ArrayList<Long>? = arrayListOf()
    var passagesMap: HashMap<Long, ArrayList<Long>>? = hashMapOf()
}
