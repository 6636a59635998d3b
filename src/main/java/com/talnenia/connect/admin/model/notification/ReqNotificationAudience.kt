package com.talnenia.connect.admin.model.notification

/** How many students the chosen batches or courses hold. */
data class ReqNotificationAudience(
    val orgId: String? = null,
    val productType: String? = null,
    val productIds: List<String>? = null
)
