package com.talnenia.connect.data.model.courses

/** A subject the user studies, as the doubt pages list them. */
class Subjects {
    var id: String = ""
    var name: String = ""
}
