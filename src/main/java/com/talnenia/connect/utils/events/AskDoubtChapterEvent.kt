package com.talnenia.connect.utils.events

/** The chapter picked for a new doubt. */
class AskDoubtChapterEvent(val id: String)
