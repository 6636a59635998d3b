/*
 * Sends the admin's parent-portal calls to the user service, each with a bearer header and the
 * organisation id read from preferences at call time. Requests take four forms: bare ids in the
 * call, small maps built here, typed request objects, and a multipart CSV upload of parents. Where
 * a caller's map or object is given, orgId is set on a new copy and the caller's value stays
 * unchanged. Batch and student lists come from the fee endpoints, and licences from the live-class
 * endpoint.
 */
package com.talnenia.connect.admin.repository

import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.batch.ReqStudentsInBatch
import com.talnenia.connect.admin.model.main.ReqAdminQuery
import com.talnenia.connect.admin.model.parent.ParentRights
import com.talnenia.connect.admin.model.parent.ReqCreateNewParentMessage
import com.talnenia.connect.admin.model.parent.ReqFetchAllParentsOfStudent
import com.talnenia.connect.admin.model.parent.ReqFetchQuizSubjectAnalysis
import com.talnenia.connect.admin.model.parent.ReqFetchQuizTopper
import com.talnenia.connect.admin.model.parent.ReqReplyToMessage
import com.talnenia.connect.admin.model.pendingrequest.ReqPendingRequest
import com.talnenia.connect.retrofit.ApiUtils

/** The admin side of the parent portal: announcements, parents, calls, messages, rights and reports. */
class AdminParentRepository {
    private val service get() = ApiUtils.getUserService()
    private val auth get() = "Bearer " + Prefs.getString("token", " ")
    private val orgId: String get() = Prefs.getString("my_organization", "")

    fun updateOrgDetails(data: HashMap<String, Any>) = service.updateParentOrgDetails(auth, data)
    fun fetchAllAnnouncements() = service.fetchAdminParentAnnouncements(auth, orgId)
    fun createAnnouncement(text: String) = service.createParentAnnouncement(auth, mapOf("orgId" to orgId, "text" to text))

    fun fetchActiveBatches() = service.fetchFeeBatches(auth, ReqAdminQuery(orgId))
    fun fetchActiveStudents(batchId: String) = service.fetchFeeBatchStudents(auth, ReqStudentsInBatch(batchId))
    fun fetchOrgParents() = service.fetchOrgParents(auth, orgId)
    /**
     * Both ids are nullable, so the map may hold null values; they are sent as they come.
     */
    fun deleteParent(studentId: String?, parentId: String?) =
        service.deleteParent(auth, mapOf("orgId" to orgId, "studentId" to studentId, "parentId" to parentId))

    /**
     * Builds a multipart body. orgId and batchId become parts with no media type, and the bytes
     * become part "file", typed text/csv, under the given file name.
     */
    fun bulkUploadParents(batchId: String, fileName: String, bytes: ByteArray) = service.bulkUploadParents(auth,
        okhttp3.RequestBody.create(null, orgId), okhttp3.RequestBody.create(null, batchId),
        okhttp3.MultipartBody.Part.createFormData("file", fileName, okhttp3.RequestBody.create(okhttp3.MediaType.parse("text/csv"), bytes)))

    fun fetchRequestedMeetings() = service.fetchParentRequestedMeetings(auth, orgId)
    fun fetchScheduledMeetings() = service.fetchParentScheduledMeetings(auth, orgId)
    /**
     * For example, {studentId=s1} is sent as {studentId=s1, orgId=<stored org>}, and an orgId
     * already in body is overridden.
     */
    fun scheduleCall(body: Map<String, Any?>) = service.scheduleParentCall(auth, body + ("orgId" to orgId))
    fun rescheduleCall(meetingId: String?, startTime: String?, endTime: String?) = service.rescheduleParentCall(
        auth, mapOf("orgId" to orgId, "meetingId" to meetingId, "startTime" to startTime, "endTime" to endTime))
    fun cancelCall(meetingId: String?) = service.cancelParentCall(auth, mapOf("orgId" to orgId, "meetingId" to meetingId))
    fun deleteCall(meetingId: String?) = service.deleteParentCall(auth, mapOf("orgId" to orgId, "meetingId" to meetingId))
    fun fetchZoomLicenses() = service.fetchZoomLicenses(auth, ReqAdminQuery(orgId))

    fun fetchAllMessages() = service.fetchAdminParentMessages(auth, orgId, "Admin")
    /**
     * Report threads and plain message threads come from different endpoints. isReport alone picks
     * which one, with the same orgId and messageId.
     */
    fun fetchMessageThread(messageId: String, isReport: Boolean) =
        if (isReport) service.fetchAdminReportThread(auth, orgId, messageId)
        else service.fetchAdminParentMessageThread(auth, orgId, messageId)
    fun replyToMessage(messageId: String, text: String) = service.replyToParentMessage(auth, ReqReplyToMessage(orgId, messageId, text))
    fun createNewMessage(message: String, receiverId: String) =
        service.createAdminParentMessage(auth, ReqCreateNewParentMessage(orgId, message, receiverId))

    fun fetchParentRights() = service.fetchAdminParentRights(auth, mapOf("orgId" to orgId))
    /**
     * copy gives a new ParentRights whose orgId is the stored organisation, whatever the caller
     * set.
     */
    fun updateParentRights(rights: ParentRights) = service.updateParentRights(auth, rights.copy(orgId = orgId))

    fun searchStudents(name: String) = service.searchStudentByName(auth, orgId, name)
    fun fetchParents(studentId: String) = service.fetchParentsOfStudent(auth, ReqFetchAllParentsOfStudent(orgId, studentId))
    fun fetchQuizToppers(attemptId: String) = service.fetchAdminQuizTopper(auth, ReqFetchQuizTopper(orgId, attemptId = attemptId))
    fun fetchQuizSubjectAnalysis(attemptId: String, quizId: String) =
        service.fetchAdminQuizSubjectAnalysis(auth, ReqFetchQuizSubjectAnalysis(orgId, quizId, attemptId))
    fun fetchStudentAttemptedQuizzes(studentId: String) = service.fetchAdminStudentAttemptedQuizzes(auth, orgId, studentId)
    fun fetchReports() = service.fetchAdminSentReports(auth, orgId)
    fun sendStudentReport(body: Map<String, Any?>) = service.sendStudentReport(auth, body + ("orgId" to orgId))

    fun fetchParentPendingRequests() = service.fetchParentPendingRequests(auth, ReqPendingRequest(orgId, pending = true))
}
