/*
 * Reply listing a quiz's finished attempts, null when the key is absent.
 */
package com.talnenia.connect.quizrevamp.model.analysis

class RespListOfAttempts {
    var data: List<DataItem>? = null
}
