/*
 * Holds only the server's message after a product is added.
 */
package com.talnenia.connect.admin.model.store

data class RespAddStoreProduct(
    val message: String? = null
)
