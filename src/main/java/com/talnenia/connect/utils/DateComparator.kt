package com.talnenia.connect.utils

import com.talnenia.connect.model.dashboard.LiveClasses

/** Orders live classes by start time, earliest first. */
object DateComparator : Comparator<LiveClasses> {
    override fun compare(first: LiveClasses, second: LiveClasses): Int =
        TimeUtility.convertTimeToMillisec(first.start_time).compareTo(TimeUtility.convertTimeToMillisec(second.start_time))
}
