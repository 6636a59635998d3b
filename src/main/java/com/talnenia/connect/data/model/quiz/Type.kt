package com.talnenia.connect.data.model.quiz

import java.io.Serializable

/** What a passage's sub-question page shows of its passage: the running number and the passage body. */
class Type : Serializable {
    var pCount: String = ""
    var pBody: String = ""
}
