/*
 * Sends meeting and licence calls with a bearer header and the stored organisation id. Most calls
 * reuse the general ReqAdminQuery, whose fields carry different things per call: id is a
 * credential, a meeting or nothing, and flag carries the active switch.
 */
package com.talnenia.connect.admin.repository

import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.main.ReqAdminQuery
import com.talnenia.connect.admin.model.zoom.ReqScheduleZoomMeeting
import com.talnenia.connect.retrofit.ApiUtils

/** Live classes: the institute's meeting licences, scheduled meetings and who attended them. */
class AdminLiveClassRepository {
    private val service get() = ApiUtils.getUserService()
    private val auth get() = "Bearer " + Prefs.getString("token", " ")
    private val orgId get() = Prefs.getString("my_organization", "")

    fun getAllZoomLicense() = service.fetchZoomLicenses(auth, ReqAdminQuery(orgId))

    fun getZoomMeetingList() = service.fetchZoomMeetings(auth, ReqAdminQuery(orgId))

    fun scheduleZoomMeeting(email: String?, batchIds: List<String>?) =
        service.scheduleZoomMeeting(auth, ReqScheduleZoomMeeting(orgId, email, batchIds))

    fun finishZoomMeeting() = service.finishZoomMeetings(auth, ReqAdminQuery(orgId))

    fun updateZoomCredential(id: String?, active: Boolean) =
        service.updateZoomCredential(auth, ReqAdminQuery(orgId, id = id, flag = active))

    /**
     * The chosen date travels as startDate and the credential as id.
     */
    fun getZoomMeetingHistoryList(credentialId: String?, date: String?) =
        service.fetchZoomMeetingHistory(auth, ReqAdminQuery(orgId, startDate = date, id = credentialId))

    fun getZoomAttendanceList(meetingId: String?) = service.fetchZoomAttendance(auth, ReqAdminQuery(orgId, id = meetingId))

    /**
     * This reuses the meeting request type with only the organisation and the email set.
     */
    fun initLicensePurchase(email: String?) = service.initLicensePurchase(auth, ReqScheduleZoomMeeting(orgId, email))
}
