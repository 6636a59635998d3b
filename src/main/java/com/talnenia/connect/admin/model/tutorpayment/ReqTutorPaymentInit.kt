/*
 * Starts payment of the tutor fee named by tutorFeeId for the institute.
 */
package com.talnenia.connect.admin.model.tutorpayment

data class ReqTutorPaymentInit(
    var orgId: String? = null,
    var tutorFeeId: String? = null
)
