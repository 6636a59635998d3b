package com.talnenia.connect.utils.events

/** The batch picked for the practice and assignment lists. */
class CourseBatchEvent(val id: String)
