/*
 * Wraps a single nullable status flag that defaults to false.
 */
package com.talnenia.parentmodule.model.fee

data class RespFetchFeePaymentStatus(
   var status: Boolean? = false
)
