package com.talnenia.connect.utils.events

/** Asks the challenge screen to load its questions. */
class ChallengeQuestionsEvents
