package com.talnenia.connect.data.model.bookmark

/** A bookmarked item of one category. */
class Bookmark {
    var _id: String = ""
    var bookmarkId: String = ""
    var category: String = ""
    var title: String = ""
}
