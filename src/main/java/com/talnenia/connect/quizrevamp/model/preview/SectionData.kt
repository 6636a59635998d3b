package com.talnenia.connect.quizrevamp.model.preview

import java.io.Serializable

/** The section a row of a quiz being built stands for. */
class SectionData : Serializable {
    var name: String? = null
}
