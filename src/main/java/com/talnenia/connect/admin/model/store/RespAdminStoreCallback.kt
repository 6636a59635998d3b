/*
 * Holds only the server's message after a store payment is reported.
 */
package com.talnenia.connect.admin.model.store

data class RespAdminStoreCallback(
    val message: String? = null
)
