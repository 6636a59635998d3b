package com.talnenia.connect.utils

/** The callback of lists whose rows are picked by position (chapters, courses, followers ...). */
interface ChapterSelectListner {
    fun click(pos: Int)
}
