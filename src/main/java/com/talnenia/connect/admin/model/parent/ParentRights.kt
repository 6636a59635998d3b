package com.talnenia.connect.admin.model.parent

/** The features an institute opens to parents; a null right was never set. */
data class ParentRights(
    var orgId: String? = null,
    var announcements: Boolean? = null,
    var attendanceAnalytics: Boolean? = null,
    var feesPayment: Boolean? = null,
    var homeworkDetails: Boolean? = null,
    var oneOnOneCallWithAdminOrFaculty: Boolean? = null,
    var performanceEnhancementTips: Boolean? = null,
    var purchaseProducts: Boolean? = null,
    var quizAnalytics: Boolean? = null,
    var isPhone: Boolean? = null,
    var isWhatsapp: Boolean? = null
)
