/*
 * Holds overall attended and total class counts with a percentage, plus a nested list of per-batch
 * entries.
 */
package com.talnenia.parentmodule.model.attendance

data class RespFetchAllAttendance(
    var attendance: List<Attendance>? = listOf(),
    var attendedClasses: Int? = 0,
    var percentage: Double? = 0.0,
    var totalClasses: Int? = 0
) {
    /**
     * Counts and percentage for one batch on a given date.
     */
    data class Attendance(
        var attendedClasses: Int? = 0,
        var batchId: String? = "",
        var batchName: String? = "",
        var date: String? = "",
        var percentage: Double? = 0.0,
        var totalClasses: Int? = 0
    )
}
