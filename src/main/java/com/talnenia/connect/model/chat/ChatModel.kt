package com.talnenia.connect.model.chat

/** One chat message as kept in the chat database. */
class ChatModel {
    var from: String? = null
    var to: String? = null
    var message: String? = null
}
