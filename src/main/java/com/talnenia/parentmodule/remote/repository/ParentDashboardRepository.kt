/*
 * The data layer for the parent screens. Each method forwards to ParentApiInterface with the
 * session token, plus, where the endpoint needs them, the organisation and the currently selected
 * student. Those three values are computed properties, read from Prefs and Hawk on every call.
 * Because of that, switching the selected student or organisation affects the next request without
 * rebuilding the repository, which Koin holds as a single. The methods return the API's own call
 * types unchanged, so callers decide how to run them. Some methods pick between two endpoints
 * based on an argument.
 */
package com.talnenia.parentmodule.remote.repository

import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.batch.ReqChangePassword
import com.talnenia.connect.admin.model.parent.ReqCreateNewParentMessage
import com.talnenia.connect.admin.model.parent.ReqFetchAllParentsOfStudent
import com.talnenia.connect.admin.model.parent.ReqFetchParentFeatureRights
import com.talnenia.connect.admin.model.parent.ReqFetchQuizSubjectAnalysis
import com.talnenia.connect.admin.model.parent.ReqFetchQuizTopper
import com.talnenia.connect.admin.model.parent.ReqReplyToMessage
import com.talnenia.connect.model.zoom.ReqZoomKey
import com.talnenia.parentmodule.model.call.ReqParentScheduleCall
import com.talnenia.parentmodule.model.call.ReqRespondToMeeting
import com.talnenia.parentmodule.model.dashboard.RespGetStudentsForParent
import com.talnenia.parentmodule.model.fee.ReqInitStudentFee
import com.talnenia.parentmodule.remote.ParentApiInterface

/**
 * The parent module's calls: adds the session token, the organisation and the selected student (the one marked
 * isSelected in Hawk "students_list") to each request of ParentApiInterface.
 */
class ParentDashboardRepository(private val api: ParentApiInterface) {

    /**
     * A getter, not a stored value, so a refreshed token is used by the next request.
     */
    private val token get() = "Bearer " + Prefs.getString("token", "")
    private val orgId: String get() = Prefs.getString("my_organization", "")
    /**
     * The first student marked isSelected in the stored list. With no list, or nothing selected,
     * it falls back to an empty string. If several are marked, the earliest one wins.
     */
    private val studentId: String
        get() = Hawk.get<List<RespGetStudentsForParent>>("students_list", listOf())
            .firstOrNull { it.isSelected }?.userId ?: ""

    /**
     * Lists the parent's students, so it cannot depend on a selected student.
     */
    fun getStudentsForParent() = api.getStudentsForParent(token, orgId)

    /**
     * A blank date, including whitespace only, fetches all attendance. Any other date uses the
     * date-specific endpoint.
     */
    fun fetchAllAttendance(searchDate: String) =
        if (searchDate.isBlank()) api.fetchAllAttendance(token, orgId, studentId)
        else api.fetchAllAttendanceOfDate(token, orgId, studentId, searchDate)

    fun fetchAllQuizzes() = api.fetchAllQuizzes(token, orgId, studentId)

    fun fetchStudentAttemptedQuizzes() = api.fetchStudentAttemptedQuizzes(token, orgId, studentId)

    fun fetchAttemptedQuizzes() = api.fetchAttemptedQuizzes(token, orgId, studentId)

    fun fetchAllHomework() = api.fetchAllHomework(token, orgId, studentId)

    /**
     * The paging values pass through unchanged and are scoped to the organisation only.
     */
    fun fetchRecommendedProducts(page: Int, limit: Int) = api.fetchRecommendedProducts(token, orgId, page, limit)

    fun fetchAllTutors() = api.fetchAllTutors(token, orgId, studentId)

    /**
     * Announcements, notifications and reads are fetched for the whole organisation, not per
     * student.
     */
    fun fetchAllAnnouncements() = api.fetchAllAnnouncements(token, orgId)

    fun fetchReceivedNotifications() = api.fetchReceivedNotifications(token, orgId)

    fun fetchInterestingReads() = api.fetchInterestingReads(token, orgId)

    fun fetchPendingFees() = api.fetchPendingFees(token, orgId, studentId)

    /**
     * Here the organisation travels in the request body instead of as a parameter.
     */
    fun fetchParentFeatureRights() = api.fetchParentFeatureRights(token, ReqFetchParentFeatureRights(orgId = orgId))

    fun fetchAllFeesOfStudent() = api.fetchAllFeesOfStudent(token, orgId, studentId)

    /**
     * The fee id is tied to the selected student in the body.
     */
    fun initiateStudentFeePayment(studentFeeId: String) =
        api.initiateStudentFeePayment(token, ReqInitStudentFee(orgId, studentFeeId, studentId))

    /**
     * The status is looked up by organisation and fee id only.
     */
    fun fetchFeePaymentStatus(studentFeeId: String) = api.fetchFeePaymentStatus(token, orgId, studentFeeId)

    fun getParentCalls() = api.getParentCalls(token, orgId)

    /**
     * Both endpoints take the same body. Only the verb chosen by accept differs.
     */
    fun respondToMeeting(meetingId: String, accept: Boolean) =
        if (accept) api.acceptScheduledMeeting(token, ReqRespondToMeeting(meetingId, orgId))
        else api.rejectScheduledMeeting(token, ReqRespondToMeeting(meetingId, orgId))

    /**
     * The meeting keys need only the token and the meeting id.
     */
    fun fetchZoomTokens(meetingId: String) = api.fetchZoomTokens(token, ReqZoomKey(zoomMeetingId = meetingId))

    /**
     * The call request names the tutor and the selected student.
     */
    fun requestCall(message: String, tutorId: String) =
        api.requestCall(token, ReqParentScheduleCall(message, orgId, tutorId, studentId))

    fun fetchAllMessages() = api.fetchAllParentMessages(token, orgId)

    /**
     * Report threads are scoped to the selected student. Ordinary parent threads need only the
     * organisation and the message id.
     */
    fun fetchMessageThread(messageId: String, isReport: Boolean) =
        if (isReport) api.fetchReportThreadDetails(token, orgId, studentId, messageId)
        else api.fetchParentMessageThread(token, orgId, messageId)

    fun fetchReceivedReports() = api.fetchReceivedReports(token, orgId, studentId)

    fun replyToMessage(messageId: String, reply: String) =
        api.replyToMessage(token, ReqReplyToMessage(orgId = orgId, messageId = messageId, text = reply))

    /**
     * The receiver becomes the request's askedTo, and the selected student is attached.
     */
    fun createNewMessage(message: String, receiverId: String) =
        api.createNewParentMessage(token, ReqCreateNewParentMessage(orgId = orgId, message = message, askedTo = receiverId, studentId = studentId))

    fun fetchAllParentsOfStudent() =
        api.fetchAllParentsOfStudent(token, ReqFetchAllParentsOfStudent(orgId = orgId, studentId = studentId))

    fun fetchSubmissionDetails(submissionId: String) = api.fetchSubmissionDetails(token, orgId, studentId, submissionId)

    /**
     * The profile is identified by the token alone.
     */
    fun getUserProfile() = api.getUserProfile(token)

    /**
     * The new password is the first argument, and the named parameters keep the two from being
     * swapped.
     */
    fun changePassword(newPassword: String, oldPassword: String) =
        api.changePassword(token, ReqChangePassword(newPassword = newPassword, oldPassword = oldPassword))

    fun fetchQuizTopper(attemptId: String) =
        api.fetchQuizTopper(token, ReqFetchQuizTopper(attemptId = attemptId, orgId = orgId))

    /**
     * The analysis needs both the attempt and its quiz within the organisation.
     */
    fun fetchQuizSubjectAnalysis(attemptId: String, quizId: String) =
        api.fetchQuizSubjectAnalysis(token, ReqFetchQuizSubjectAnalysis(attemptId = attemptId, quizId = quizId, orgId = orgId))
}
