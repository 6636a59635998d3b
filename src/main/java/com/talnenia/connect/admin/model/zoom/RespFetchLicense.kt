package com.talnenia.connect.admin.model.zoom

/** A meeting licence of the institute. */
data class RespFetchLicense(
    val _id: String? = null,
    val email: String? = null,
    val active: Boolean? = null,
    val licenseType: String? = null
)
