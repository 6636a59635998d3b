package com.talnenia.connect.views.quiz

/**
 * Quiz screen settings: whether the question grid shows a header row per subject.
 */
object Const {
    var isStickyHeaderVisible = false
}
