/*
 * Holds only a pdfUrl string, which defaults to null.
 */
package com.talnenia.connect.admin.model.download

data class RespCollectedFeeReport(
    val pdfUrl: String? = null
)
