package com.talnenia.connect.utils.events

/** The last challenge question was answered. */
class FinishChallengeQuestionEvents
