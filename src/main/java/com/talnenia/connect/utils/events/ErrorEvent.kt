package com.talnenia.connect.utils.events

/** An error to show, tagged with the flag of the step that failed. */
class ErrorEvent(val flag: Int, val msg: String?)
