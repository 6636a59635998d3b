package com.talnenia.connect.data.model.bookmark

/** A bookmark category and how many items it holds. */
class BookmarkCount {
    var id: String = ""
    var count: Int = 0
}
