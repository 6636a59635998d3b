package com.talnenia.connect.views.content.mycontentfiles.interfaces

/** Taps on a content file row: open it, or download it. */
interface ContentInterface {
    fun open(pos: Int)
    fun download(pos: Int)
}
