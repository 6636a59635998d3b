package com.talnenia.connect.quizrevamp.model.analysis

/** Where the solutions of a quiz can be downloaded from (message is the file's address). */
class RespQuizSolution(val message: String = "")
