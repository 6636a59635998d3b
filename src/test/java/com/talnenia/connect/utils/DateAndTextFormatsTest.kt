/*
 * Pins the date, amount, name and size helpers to exact strings. The device zone is forced to
 * Asia/Kolkata for every test and put back afterwards, so the expected local times hold on any
 * machine. The server strings are UTC ISO-8601, and local readings follow the zone's fixed +5:30
 * offset. Comparisons against the device clock use dates far in the past or far in the future, so
 * their results do not depend on when the test runs.
 */
package com.talnenia.connect.utils

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class DateAndTextFormatsTest {

    private lateinit var saved: TimeZone

    @Before
    fun indiaTime() {
        saved = TimeZone.getDefault()
        // Kolkata has a fixed +5:30 offset, so 11:07 UTC reads as 16:37, shown as 04:37 PM.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"))
    }

    @After
    fun restore() = TimeZone.setDefault(saved)

    @Test
    fun serverTimesAreShownInDeviceTime() {
        val iso = "2020-10-21T11:07:21.937Z"
        // Epoch milliseconds keep the fraction (.937). Without one, the value ends in 000, and
        // null gives 0.
        assertEquals(1603278441937L, TimeUtility.convertTimeToMillisec(iso))
        assertEquals(1603278441000L, TimeUtility.convertTimeToMillisec("2020-10-21T11:07:21Z"))
        assertEquals(0L, TimeUtility.convertTimeToMillisec(null))
        assertEquals("21 Oct 2020, 04:37 PM", TimeUtility.getLocalFromUTC(iso))
        assertEquals("21 Oct 2020", TimeUtility.getDate(iso))
        assertEquals("04:37 PM", TimeUtility.getTime(iso))
        assertEquals("Wed", TimeUtility.getDayNameFromUTC(iso))
        // The day loses its leading zero (09 becomes 9), but the month keeps it (03).
        assertEquals("9-03-2021", TimeUtility.get_d_mm_yyyy_from_yyyy_mm_dd("2021-03-09"))
        // 125 s is 2 × 60 + 5.
        assertEquals("2 min 5 sec", TimeUtility.getMinSec(125))
    }

    @Test
    fun datesCompareWithTheDeviceClock() {
        // True for a moment before now and false for one after it, judged by the device clock.
        assertTrue(TimeUtility.dateComparison("2001-01-01T00:00:00.000Z"))
        assertFalse(TimeUtility.dateComparison("2999-01-01T00:00:00.000Z"))
        // Strictly earlier: equal times give false.
        assertTrue(TimeUtility.compareDates("2021-01-01T10:00:00.000Z", "2021-01-01T10:30:00.000Z"))
        assertFalse(TimeUtility.compareDates("2021-01-01T10:30:00.000Z", "2021-01-01T10:30:00.000Z"))
        // Three days back from 1 March 2021 crosses February's 28 days and lands on the 26th.
        assertEquals("2021-02-26", TimeUtility.getDateFewDaysAgo("2021-03-01", "yyyy-MM-dd", 3))
        assertEquals(3, TimeUtility.getDates("2021-03-01T06:00:00.000Z", "2021-03-04T06:00:00.000Z").size)
    }

    @Test
    fun millisecondHelpersServeBothCallForms() {
        val millis = 1603278441937L
        assertEquals("21 Oct 2020", millis.getFormattedDate())
        // The extension form and the plain-function form give the same text.
        assertEquals(millis.getFormattedDate(), getFormattedDate(millis))
        assertEquals("2020-10-21T11:07:21.937Z", getUTCdate(millis))
        assertEquals("2020-10-21", millis.getDate_yyyy_MM_dd())
        // A 24-hour local clock: 11:07 UTC becomes 16:37.
        assertEquals("16:37", getHHmm(millis))
        assertEquals("Oct", getMonthName(millis))
        assertEquals("2020", millis.getYear())
        // 19,800,000 ms is 5 h 30 min, the zone's offset, so the expected text is the same UTC
        // string that getUTCdate gives for the unshifted value.
        assertEquals("2020-10-21T11:07:21.937Z", (millis - 19800000).getUTCdateWithTimeZone())
    }

    @Test
    fun amountsNamesAndSizesAreFormatted() {
        // Indian grouping keeps the last three digits together and then groups in pairs
        // (1,23,456), with two decimals.
        assertEquals("₹1,23,456.50", TextUtils.getIndianCurrencyFormat(123456.5))
        assertEquals("₹999.00", TextUtils.getIndianCurrencyFormat(999))
        // For a negative amount the minus sign comes before the rupee sign.
        assertEquals("-₹12,34,567.00", TextUtils.getIndianCurrencyFormat(-1234567))
        // Extra spaces are skipped and only the first two words count, upper-cased; three words
        // still give two letters.
        assertEquals("AR", TextUtils.getInitials("  asha   rao kumar"))
        assertEquals("", TextUtils.getInitials(""))
        assertEquals("B", TextUtils.getSingleInitial("batch A"))
        // Trailing zeros are dropped, and so is the point when nothing remains after it: 75.0
        // gives 75, 62.50 gives 62.5.
        assertEquals("75", TextUtils.removeTrailingZerosAfterDecimal(75.0))
        assertEquals("62.5", TextUtils.removeTrailingZerosAfterDecimal(62.50))
        // 1536 / 1024 = 1.5. Whole results such as 2 GB show no decimal, and sizes under 1024 stay
        // in bytes.
        assertEquals("1.5 KB", TextUtils.getFileSize(1536L))
        assertEquals("2 GB", TextUtils.getFileSize(2L * 1024 * 1024 * 1024))
        assertEquals("512 B", TextUtils.getFileSize(512))
        // The run of digits is taken out of the message text; null gives an empty string.
        assertEquals("482913", TextUtils.parseOneTimeCode("Your code is 482913. Do not share it."))
        assertEquals("", TextUtils.parseOneTimeCode(null))
        assertTrue(DetectHtml().isHtml("<p>x</p>"))
        // Angle brackets that form no tag are not taken as HTML.
        assertFalse(DetectHtml().isHtml("a < b and c > d"))
    }
}
