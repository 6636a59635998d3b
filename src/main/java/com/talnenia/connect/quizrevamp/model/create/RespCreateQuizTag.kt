/*
 * The server's reply to creating a tag: a message and tag items.
 */
package com.talnenia.connect.quizrevamp.model.create

class RespCreateQuizTag {
    var message: String? = null
    var data: List<DataItem>? = null
}
