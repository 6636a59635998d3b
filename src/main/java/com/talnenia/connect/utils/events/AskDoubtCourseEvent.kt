package com.talnenia.connect.utils.events

/** The course picked for a new doubt. */
class AskDoubtCourseEvent(val id: String)
