package com.talnenia.connect.utils.events

/** Pauses the quiz timer. */
class PauseTimer
