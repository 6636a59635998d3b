/*
 * Wraps a single Data doubt, which defaults to an empty Data().
 */
package com.talnenia.connect.admin.model.doubts

data class DoubtDetails(
    val data: Data = Data()
)
