package com.talnenia.connect.utils.events

/** Asks to rename this lecture. */
class LectureEditEvent(val lectureId: String, val newName: String)
