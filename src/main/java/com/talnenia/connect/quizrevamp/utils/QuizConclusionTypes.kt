package com.talnenia.connect.quizrevamp.utils

/** The step an attempt request belongs to: starting, storing one answer, finishing, or finishing when time is up. */
enum class QuizConclusionTypes { BEGIN, STORE, FINISH, TIMEOUT }
