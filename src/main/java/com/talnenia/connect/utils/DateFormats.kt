package com.talnenia.connect.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

// Epoch milliseconds as text. Each helper is a value of extension-function type, so it is called
// both as time.getX() and as getX(time).

private fun format(pattern: String, millis: Long, utc: Boolean = false): String {
    val format = SimpleDateFormat(pattern, Locale.ENGLISH)
    if (utc) format.timeZone = TimeZone.getTimeZone("UTC")
    return format.format(Date(millis))
}

/** "21 Oct 2020" in device time. */
val getFormattedDate: Long.() -> String = { format("dd MMM yyyy", this) }

/** ISO-8601 in UTC, e.g. "2020-10-21T11:07:21.937Z". */
val getUTCdate: Long.() -> String = { format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", this, utc = true) }

/** The device-time fields written in ISO-8601 form (callers shift the time to UTC themselves). */
val getUTCdateWithTimeZone: Long.() -> String = { format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", this) }

/** "2020-10-21" in device time. */
val getDate_yyyy_MM_dd: Long.() -> String = { format("yyyy-MM-dd", this) }

/** "21-10-2020" in device time. */
val getDate_dd_MM_YYYY: Long.() -> String = { format("dd-MM-yyyy", this) }

/** "16:37" in device time. */
val getHHmm: Long.() -> String = { format("HH:mm", this) }

/** "2020" in device time. */
val getYear: Long.() -> String = { format("yyyy", this) }

/** The short month name in device time, e.g. "Oct". */
val getMonthName: Long.() -> String = { format("MMM", this) }
