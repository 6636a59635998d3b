package com.talnenia.connect.utils.events

/** Asks the doubts screens to show all doubts again. */
class AllDoubtsEvent
