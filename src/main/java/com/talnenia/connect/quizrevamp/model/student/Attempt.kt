/*
 * Who starts an attempt of which quiz in which batch, with the attemptResumed flag.
 */
package com.talnenia.connect.quizrevamp.model.student

class Attempt {
    var userId: String? = null
    var quizId: Long? = null
    var batchId: String? = null
    var attemptResumed: Boolean = false
}
