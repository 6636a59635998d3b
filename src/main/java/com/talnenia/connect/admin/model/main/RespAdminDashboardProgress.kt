package com.talnenia.connect.admin.model.main

/** Which setup steps the institute has done: a batch, a student, a live-class account. */
data class RespAdminDashboardProgress(
    val batches: Boolean? = null,
    val students: Boolean? = null,
    val zoom: Boolean? = null,
    val jitsi: Boolean? = null
)
