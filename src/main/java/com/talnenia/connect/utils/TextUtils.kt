package com.talnenia.connect.utils

import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/** Text formatting shared by the screens: amounts, initials, sizes and one-time codes. */
object TextUtils {

    /** Indian digit grouping with the rupee sign and two decimals, e.g. 123456.5 gives "₹1,23,456.50". */
    fun getIndianCurrencyFormat(amount: Number): String {
        val value = BigDecimal(amount.toString()).setScale(2, RoundingMode.HALF_UP)
        val sign = if (value.signum() < 0) "-" else ""
        val plain = value.abs().toPlainString()
        val whole = plain.substringBefore('.')
        val fraction = plain.substringAfter('.')
        val grouped = if (whole.length <= 3) whole else {
            val head = whole.dropLast(3)
            head.reversed().chunked(2).joinToString(",").reversed() + "," + whole.takeLast(3)
        }
        return "$sign₹$grouped.$fraction"
    }

    /** Puts the drawable, sized to [sizeDp] dp, left of the text. */
    fun leftDrawable(textView: TextView, @DrawableRes drawable: Int, sizeDp: Int) {
        val icon = ContextCompat.getDrawable(textView.context, drawable) ?: return
        val px = (sizeDp * textView.resources.displayMetrics.density).toInt()
        icon.setBounds(0, 0, px, px)
        textView.setCompoundDrawables(icon, null, null, null)
    }

    /** The first letters of the first two words, upper case: "asha rao kumar" gives "AR". */
    fun getInitials(name: String): String =
        name.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.take(2)
            .joinToString("") { it.first().uppercase() }

    /** The first letter of the name, upper case ("" for a blank name). */
    fun getSingleInitial(name: String): String =
        name.trim().firstOrNull()?.uppercase() ?: ""

    /** 75.0 gives "75", 62.50 gives "62.5". */
    fun removeTrailingZerosAfterDecimal(value: Number): String {
        val number = value.toDouble()
        if (number.isNaN() || number.isInfinite()) return number.toString()
        val stripped = BigDecimal(number.toString()).stripTrailingZeros()
        return if (stripped.signum() == 0) "0" else stripped.toPlainString()
    }

    /** Rounded to two decimals (half up). */
    fun roundOffDecimal(value: Double): Double =
        BigDecimal(value.toString()).setScale(2, RoundingMode.HALF_UP).toDouble()

    /** Rounded to two decimals (half up), for currency totals. */
    fun currencyRoundOffDecimal(value: Double): Double = roundOffDecimal(value)

    /** Bytes as "<number> <unit>" with one decimal, e.g. 1536 gives "1.5 KB". */
    fun getFileSize(bytes: Long): String {
        if (bytes < 1024) return "$bytes B"
        val units = arrayOf("KB", "MB", "GB", "TB")
        var size = bytes / 1024.0
        var unit = 0
        while (size >= 1024 && unit < units.size - 1) {
            size /= 1024
            unit++
        }
        val format = DecimalFormat("0.#", DecimalFormatSymbols(Locale.US))
        return "${format.format(size)} ${units[unit]}"
    }

    fun getFileSize(bytes: Int): String = getFileSize(bytes.toLong())

    /** The first run of four to eight digits in the message ("" when it has none). */
    fun parseOneTimeCode(message: String?): String =
        Regex("\\b\\d{4,8}\\b").find(message ?: "")?.value ?: ""
}
