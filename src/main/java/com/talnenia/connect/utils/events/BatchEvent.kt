package com.talnenia.connect.utils.events

/** The batch picked in the batch dialog. */
class BatchEvent(val id: String)
