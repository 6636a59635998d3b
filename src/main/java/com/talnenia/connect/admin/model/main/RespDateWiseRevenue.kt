/*
 * Keeps one separate list per granularity, so a screen reads only the list for its period.
 */
package com.talnenia.connect.admin.model.main

/** Revenue per period, each entry an amount with the label of its slot. */
data class RespDateWiseRevenue(
    val yearlyCount: List<YearlyCount>? = null,
    val monthlyCount: List<MonthlyCount>? = null,
    val weeklyCount: List<WeeklyCount>? = null,
    val dailyCount: List<DailyCount>? = null
) {
    /**
     * An entry of the yearly series is labelled by month.
     */
    data class YearlyCount(
        val month: String? = null,
        val amount: Int? = null
    )

    /**
     * An entry of the monthly series is labelled by day.
     */
    data class MonthlyCount(
        val day: String? = null,
        val amount: Int? = null
    )

    /**
     * An entry of the weekly series is labelled by week.
     */
    data class WeeklyCount(
        val week: String? = null,
        val amount: Int? = null
    )

    /**
     * An entry of the daily series is labelled by hour.
     */
    data class DailyCount(
        val hour: String? = null,
        val amount: Int? = null
    )
}
