package com.talnenia.connect.views.doubt

/** Tap on a filter chip of FilterDoubtsBottomSheet: the chip's id and its row position. */
interface DoubtsFilterListner {
    fun click(id: String, pos: Int)
}
