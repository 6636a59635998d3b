package com.talnenia.connect.utils.events

/** Asks to delete this lecture. */
class LectureDeleteEvent(val lectureId: String)
