package com.talnenia.connect.utils

/** Tells HTML text (anything holding a tag or an entity) from plain text. */
class DetectHtml {

    fun isHtml(text: String?): Boolean {
        if (text.isNullOrBlank()) return false
        return TAG.containsMatchIn(text) || ENTITY.containsMatchIn(text)
    }

    private companion object {
        val TAG = Regex("</?[a-zA-Z][a-zA-Z0-9]*(\\s[^<>]*)?/?>")
        val ENTITY = Regex("&(#\\d+|#x[0-9a-fA-F]+|[a-zA-Z]+);")
    }
}
