package com.talnenia.connect.utils

/** A row callback with two values: the action and the row's position. */
fun interface VideoClickListner {
    fun click(firstPosition: Int, secondPosition: Int)
}
