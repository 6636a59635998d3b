package com.talnenia.connect.admin.model.main

/**
 * The body of the admin reads and actions that name no model of their own: the institute, and what
 * the call is about (a named period such as "thisWeek", a date window, a row limit, an item id).
 */
data class ReqAdminQuery @JvmOverloads constructor(
    val orgId: String,
    val dateRange: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val limit: Int? = null,
    val id: String? = null,
    val flag: Boolean? = null
)
