/*
 * Returns the gateway order id for the store payment, along with a message.
 */
package com.talnenia.connect.admin.model.store

data class RespAdminStoreInit(
    val message: String? = null,
    val razorpayOrderId: String? = null
)
