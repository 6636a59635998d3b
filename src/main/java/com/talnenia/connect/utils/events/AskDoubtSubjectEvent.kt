package com.talnenia.connect.utils.events

/** The subject picked for a new doubt. */
class AskDoubtSubjectEvent(val id: String)
