package com.talnenia.connect.utils.events

/** Another course picked in the course dialog. */
class CoursesSelectionEvent(val id: String)
