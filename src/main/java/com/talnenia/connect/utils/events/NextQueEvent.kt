package com.talnenia.connect.utils.events

/** Moves the quiz to the next question. */
class NextQueEvent
