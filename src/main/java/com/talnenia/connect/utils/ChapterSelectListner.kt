package com.talnenia.connect.utils

/**
 * Reports a tapped row of a list (a chapter, batch, package, question ...) by its position.
 */
fun interface ChapterSelectListner {
    fun click(pos: Int)
}
