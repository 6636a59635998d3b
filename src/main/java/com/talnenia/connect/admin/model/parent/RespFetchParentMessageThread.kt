/*
 * A thread's opening message and its author, followed by the full list of replies.
 */
package com.talnenia.connect.admin.model.parent

data class RespFetchParentMessageThread(
    val _id: String? = null,
    val message: String? = null,
    val askedBy: Reply.RepliedBy? = null,
    val replies: List<Reply>? = null
) {
    data class Reply(
        val _id: String? = null,
        val repliedBy: RepliedBy? = null,
        val text: String? = null
    ) {
        /**
         * Shared by each reply and by the thread's askedBy, so any change to it affects both.
         */
        data class RepliedBy(
            val _id: String? = null,
            val name: String? = null,
            val phone: String? = null
        )
    }
}
