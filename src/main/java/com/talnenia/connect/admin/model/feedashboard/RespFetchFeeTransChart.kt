package com.talnenia.connect.admin.model.feedashboard

data class RespFetchFeeTransChart(
    val rangedData: List<RangedData?>? = null
) {
    /** One bar: x is the label of the range, y the amount collected in it. */
    data class RangedData(
        val x: String? = null,
        val y: Double? = null
    )
}
