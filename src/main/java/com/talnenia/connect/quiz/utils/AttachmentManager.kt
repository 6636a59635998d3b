package com.talnenia.connect.quiz.utils

/** The quiz-creation screens import the picker under this package; it is the one in utils. */
typealias AttachmentManager = com.talnenia.connect.utils.AttachmentManager
