package com.talnenia.connect.quizrevamp.model.create

import java.util.Calendar

/** A picked moment: as sent (utc), as shown (displayTime) and as picked (calendar). */
class TimingMetaData {
    var utc: String? = null
    var displayTime: String? = null
    var calendar: Calendar? = null
}
