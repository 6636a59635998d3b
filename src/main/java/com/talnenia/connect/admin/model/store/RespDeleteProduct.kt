/*
 * Holds only the server's message after a product is deleted.
 */
package com.talnenia.connect.admin.model.store

data class RespDeleteProduct(
    val message: String? = null
)
