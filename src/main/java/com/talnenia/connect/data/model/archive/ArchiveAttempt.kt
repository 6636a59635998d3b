package com.talnenia.connect.data.model.archive

/** A past attempt of a quiz. */
class ArchiveAttempt {
    var _id: String = ""
    var quizId: String = ""
    var createdAt: String = ""
}
