package com.talnenia.connect.utils.events

/** Asks to play the lecture at this address. */
class LecturePlayEvent(val lectureUrl: String)
