/*
 * Forwards each attendance request unchanged to the shared API service and adds a bearer header
 * built from the stored token. It keeps no state of its own.
 */
package com.talnenia.connect.admin.repository

import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.attendance.ReqFetchBatchAttendance
import com.talnenia.connect.admin.model.attendance.ReqStoreBatchAttendance
import com.talnenia.connect.admin.model.attendance.ReqUpdateBatchAttendance
import com.talnenia.connect.admin.model.batch.ReqBatchesInOrganisation
import com.talnenia.connect.retrofit.ApiUtils

/** A batch's attendance by date: read, mark for the first time, and correct. */
class AdminAttendanceRepository {
    private val service get() = ApiUtils.getUserService()
    /**
     * Rebuilt on every access, so a token saved or replaced after this object is made is still
     * sent.
     */
    private val auth get() = "Bearer " + Prefs.getString("token", " ")

    fun fetchBatchesInOrganisation(req: ReqBatchesInOrganisation) = service.fetchBatchesInOrganisation(auth, req)

    fun fetchBatchAttendance(req: ReqFetchBatchAttendance) = service.fetchBatchAttendance(auth, req)

    /**
     * Use this for a date that has no attendance yet, and updateBatchAttendance once the date has
     * a record.
     */
    fun storeBatchAttendance(req: ReqStoreBatchAttendance) = service.storeBatchAttendance(auth, req)

    fun updateBatchAttendance(req: ReqUpdateBatchAttendance) = service.updateBatchAttendance(auth, req)
}
