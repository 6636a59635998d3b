package com.talnenia.connect.utils.events

/** Asks the quiz screen to finish. */
class FinishEvent
