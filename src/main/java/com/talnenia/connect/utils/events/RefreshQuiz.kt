package com.talnenia.connect.utils.events

/** Asks the quiz lists to reload. */
class RefreshQuiz
