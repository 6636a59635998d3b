package com.talnenia.connect.quizrevamp.model.create

import com.talnenia.connect.quizrevamp.model.preview.QuestionData

/** Questions of the question bank that match the filters. */
class RespQuestionsFromBank(val message: String? = null, val data: List<QuestionData>? = null)
