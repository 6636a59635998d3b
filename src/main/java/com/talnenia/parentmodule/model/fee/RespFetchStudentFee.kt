/*
 * Student fee record in which every property is nullable; amount defaults to 0.0, the flags to
 * false and the text fields to empty strings.
 */
package com.talnenia.parentmodule.model.fee

data class RespFetchStudentFee(
   var _id: String? = "",
   var amount: Double? = 0.0,
   var description: String? = "",
   var isStudentPayable: Boolean? = false,
   var orgId: String? = "",
   var paymentDate: String? = "",
   var reminderDate: String? = "",
   var status: Boolean? = false
)
