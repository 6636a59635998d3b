package com.talnenia.parentmodule.model.fee

/*fee module*/
data class ReqInitStudentFee(
   var orgId: String? = "",
   var studentFeeId: String? = "",
   var studentId: String? = ""
)
