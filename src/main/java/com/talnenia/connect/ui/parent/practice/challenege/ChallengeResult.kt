package com.talnenia.connect.ui.parent.practice.challenege

/** One participant's result in a challenge: answers right and wrong, seconds taken, and whether they finished. */
class ChallengeResult {
    var name: String = ""
    var correct: Int = 0
    var incorrect: Int = 0
    var time: Int = 0
    var finished: Boolean = false
}
