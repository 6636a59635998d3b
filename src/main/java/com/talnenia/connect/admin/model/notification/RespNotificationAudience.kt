package com.talnenia.connect.admin.model.notification

/** What a notification can be aimed at: the institute's batches, courses and banner images, and the app's name. */
data class RespNotificationAudience(
    val batches: List<ProductModel>? = null,
    val courses: List<ProductModel>? = null,
    val imageBanners: List<String>? = null,
    val appName: String? = null
)
