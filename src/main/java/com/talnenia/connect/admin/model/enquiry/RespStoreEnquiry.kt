/*
 * Holds an _id and a message, both optional strings.
 */
package com.talnenia.connect.admin.model.enquiry

data class RespStoreEnquiry(
    val _id: String? = null,
    val message: String? = null
)
