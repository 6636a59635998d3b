/*
 * Holds only the server's message after products are recommended to batches.
 */
package com.talnenia.connect.admin.model.store

data class RespRecommendProducts(
    val message: String? = null
)
