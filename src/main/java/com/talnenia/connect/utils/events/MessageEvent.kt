package com.talnenia.connect.utils.events

/** Moves the quiz to the question at position. */
class MessageEvent(val position: Int)
