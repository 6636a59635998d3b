package com.talnenia.connect.data.model.user

/** The user's current run of active days, as text. */
class StreakData {
    var days: String? = null
}
