package com.talnenia.connect.utils

import android.text.format.DateUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Dates as the server sends them (ISO-8601 in UTC, e.g. "2020-10-21T11:07:21.937Z") turned into
 * device-local text, epoch milliseconds and comparisons with the device clock.
 */
object TimeUtility {

    private const val ISO = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
    private val ISO_INPUTS = arrayOf(ISO, "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")

    private fun utcFormat(pattern: String) =
        SimpleDateFormat(pattern, Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }

    private fun localFormat(pattern: String) = SimpleDateFormat(pattern, Locale.ENGLISH)

    /** The instant of an ISO-8601 UTC text, or null when it cannot be read. */
    private fun parseUtc(iso: String?): Date? {
        if (iso.isNullOrBlank()) return null
        for (pattern in ISO_INPUTS) {
            try {
                return utcFormat(pattern).parse(iso.trim())
            } catch (e: ParseException) {
                // try the next form
            }
        }
        return null
    }

    private fun formatLocal(iso: String?, pattern: String): String =
        parseUtc(iso)?.let { localFormat(pattern).format(it) } ?: ""

    /** Now, as ISO-8601 UTC text. */
    val currentDeviceTime: String @JvmName("currentDeviceTimeValue") get() = getCurrentDeviceTime()
    fun getCurrentDeviceTime(): String = utcFormat(ISO).format(Date())

    /** Epoch milliseconds of the ISO text (0 when it cannot be read). */
    fun convertTimeToMillisec(iso: String?): Long = parseUtc(iso)?.time ?: 0L

    /** True when the date has come: the device clock is at or after it. */
    fun dateComparison(iso: String): Boolean = System.currentTimeMillis() >= convertTimeToMillisec(iso)

    /** True when [end] is later than [start]. */
    fun compareDates(start: String, end: String): Boolean =
        convertTimeToMillisec(end) > convertTimeToMillisec(start)

    /** Each local day from [startIso] up to (not including) the day of [endIso]. */
    fun getDates(startIso: String, endIso: String): List<Date> {
        val dates = ArrayList<Date>()
        val end = startOfDay(parseUtc(endIso) ?: return dates)
        val day = startOfDay(parseUtc(startIso) ?: return dates)
        while (day.before(end)) {
            dates.add(day.time)
            day.add(Calendar.DATE, 1)
        }
        return dates
    }

    private fun startOfDay(date: Date): Calendar = Calendar.getInstance().apply {
        time = date
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }

    /** "21 Oct 2020, 04:37 PM" in device time. */
    fun getLocalFromUTC(iso: String): String = formatLocal(iso, "dd MMM yyyy, hh:mm a")

    fun getDateTimeFromISO(iso: String): String = formatLocal(iso, "dd MMM yyyy, hh:mm a")

    /** "21 Oct 2020" in device time. */
    fun getDate(iso: String): String = formatLocal(iso, "dd MMM yyyy")

    fun getDateText(iso: String?): String = formatLocal(iso, "dd MMM yyyy")

    fun getDateMonthYear(iso: String): String = formatLocal(iso, "dd MMM yyyy")

    /** "04:37 PM" in device time. */
    fun getTime(iso: String?): String = formatLocal(iso, "hh:mm a")

    /** The day of the month, e.g. "21". */
    fun getDateFromUTC(iso: String): String = formatLocal(iso, "dd")

    fun getOnlyDateFromUtc(iso: String): String = formatLocal(iso, "dd")

    /** The short day name, e.g. "Wed". */
    fun getDayNameFromUTC(iso: String): String = formatLocal(iso, "EEE")

    /** The short month name, e.g. "Oct". */
    fun getMonthNameFromUTC(iso: String): String = formatLocal(iso, "MMM")

    fun getOnlyMonthFromUtc(iso: String): String = formatLocal(iso, "MMM")

    /** How far the time is from now, e.g. "2 hours ago" or "In 3 days". */
    fun getPrettyTime(iso: String?): CharSequence =
        DateUtils.getRelativeTimeSpanString(convertTimeToMillisec(iso), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)

    /** "2021-03-09" gives "9-03-2021". */
    fun get_d_mm_yyyy_from_yyyy_mm_dd(date: String): String = try {
        localFormat("d-MM-yyyy").format(localFormat("yyyy-MM-dd").parse(date)!!)
    } catch (e: ParseException) {
        date
    }

    /** The date [days] days before [date], both in [pattern]. */
    fun getDateFewDaysAgo(date: String, pattern: String, days: Int): String {
        val format = localFormat(pattern)
        val calendar = Calendar.getInstance()
        calendar.time = try { format.parse(date) } catch (e: ParseException) { null } ?: return date
        calendar.add(Calendar.DATE, -days)
        return format.format(calendar.time)
    }

    /** Seconds as "m min s sec", e.g. 125 gives "2 min 5 sec". */
    fun getMinSec(seconds: Number): String {
        val total = seconds.toLong()
        return "${TimeUnit.SECONDS.toMinutes(total)} min ${total % 60} sec"
    }
}
