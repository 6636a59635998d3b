package com.talsano.surveys.utils

import com.talsano.surveys.entities.Survey
import java.util.Date

/** A seen survey comes back once its recurring period has passed since its last presentation. */
fun ifRecurringApplies(survey: Survey, lastPresentationTime: Date?): Boolean {
    if (survey.recurringPeriod <= 0 || lastPresentationTime == null) return false
    return System.currentTimeMillis() - lastPresentationTime.time >= survey.recurringPeriod * 1000
}
