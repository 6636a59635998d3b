/*
 * Declares the Retrofit endpoints the parent side of the app calls, so a Retrofit instance can
 * generate an implementation whose methods each return an RxJava Single. Every method takes a
 * token that Retrofit sends unchanged as the Authorization header, so the caller must supply it in
 * whatever form the server expects. Paths are relative to the base URL the Retrofit instance was
 * built with; most sit under parent-relation, while a few use other roots such as user/ and zoom/.
 * A request runs when its Single is subscribed, and HTTP or transport failures arrive through
 * onError rather than as a value. Kotlin default arguments fill several query parameters at the
 * call site, so those queries are still sent unless the caller overrides them.
 */
package com.talnenia.parentmodule.remote

import com.talnenia.connect.admin.model.batch.ReqChangePassword
import com.talnenia.connect.admin.model.batch.RespChangePassword
import com.talnenia.connect.admin.model.notification.RespReceivedNotification
import com.talnenia.connect.admin.model.parent.ParentRights
import com.talnenia.connect.admin.model.parent.ReqCreateNewParentMessage
import com.talnenia.connect.admin.model.parent.ReqFetchAllParentsOfStudent
import com.talnenia.connect.admin.model.parent.ReqFetchParentFeatureRights
import com.talnenia.connect.admin.model.parent.ReqFetchQuizSubjectAnalysis
import com.talnenia.connect.admin.model.parent.ReqFetchQuizTopper
import com.talnenia.connect.admin.model.parent.ReqReplyToMessage
import com.talnenia.connect.admin.model.parent.RespCreateNewParentMessage
import com.talnenia.connect.admin.model.parent.RespFetchAllParentMessages
import com.talnenia.connect.admin.model.parent.RespFetchAllParentsOfStudent
import com.talnenia.connect.admin.model.parent.RespFetchAllScheduledMeetings
import com.talnenia.connect.admin.model.parent.RespFetchParentMessageThread
import com.talnenia.connect.admin.model.parent.RespFetchQuizSubjectAnalysis
import com.talnenia.connect.admin.model.parent.RespFetchQuizTopper
import com.talnenia.connect.admin.model.parent.RespFetchStudentAttemptedQuizzes
import com.talnenia.connect.admin.model.parent.RespReplyToMessage
import com.talnenia.connect.data.model.user.Profile
import com.talnenia.connect.model.fees.RespStudentFees
import com.talnenia.connect.model.zoom.ReqZoomKey
import com.talnenia.connect.model.zoom.RespZoomKey
import com.talnenia.parentmodule.model.announcement.RespFetchAllAnnouncements
import com.talnenia.parentmodule.model.attendance.RespFetchAllAttendance
import com.talnenia.parentmodule.model.call.ReqParentScheduleCall
import com.talnenia.parentmodule.model.call.ReqRespondToMeeting
import com.talnenia.parentmodule.model.call.RespParentScheduleCall
import com.talnenia.parentmodule.model.dashboard.ReqEditParentDetails
import com.talnenia.parentmodule.model.dashboard.RespEditParentDetails
import com.talnenia.parentmodule.model.dashboard.RespGetStudentsForParent
import com.talnenia.parentmodule.model.fee.ReqInitStudentFee
import com.talnenia.parentmodule.model.fee.RespFetchFeePaymentStatus
import com.talnenia.parentmodule.model.fee.RespFetchStudentFee
import com.talnenia.parentmodule.model.fee.RespInitStudentFee
import com.talnenia.parentmodule.model.homework.RespFetchAllHomework
import com.talnenia.parentmodule.model.homework.RespFetchHomeworkSubmissions
import com.talnenia.parentmodule.model.interestingreads.RespFetchInterestingReads
import com.talnenia.parentmodule.model.products.RespFetchRecommendedProducts
import com.talnenia.parentmodule.model.quiz.RespFetchAllQuizzes
import com.talnenia.parentmodule.model.quiz.RespFetchAttemptedQuizzes
import com.talnenia.parentmodule.model.tutor.AdminFacultyDetails
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface ParentApiInterface {
    /**
     * Only the token identifies whose profile is returned; no orgId or other query is sent.
     */
    @GET("user/profile")
    fun getUserProfile(@Header("Authorization") userToken: String): Single<Profile>

    /**
     * The whole ReqEditParentDetails object becomes the request body, serialised by whatever
     * converter the Retrofit instance has.
     */
    @POST("parent-relation/parentDetails/update")
    fun editParentDetails(
        @Header("Authorization") token : String, @Body reqEditParentDetails: ReqEditParentDetails
    ): Single<RespEditParentDetails>

    @GET("parent-relation/fetch/all/student")
    fun getStudentsForParent(@Header("Authorization") userToken: String, @Query("orgId") orgId: String?): Single<List<RespGetStudentsForParent>>

    /**
     * Unlike the nullable orgId calls, orgId here is non-null, so a missing organisation must be
     * handled before calling.
     */
    @GET("kabootar/v1/receivedNotifications")
    fun fetchReceivedNotifications(@Header("Authorization") userToken: String, @Query("orgId") orgId: String): Single<List<RespReceivedNotification>>

    /**
     * The reply type RespParentScheduleCall is shared with the accept and reject meeting calls
     * below.
     */
    @POST("parent-relation/request/call")
    fun requestCall(@Header("Authorization") userToken: String, @Body reqParentScheduleCall: ReqParentScheduleCall): Single<RespParentScheduleCall>

    /**
     * Shares its path and body type with rejectScheduledMeeting; the two differ only in that this
     * one sends no rejected query parameter.
     */
    @POST("parent-relation/meetings/update")
    fun acceptScheduledMeeting(@Header("Authorization") userToken: String, @Body reqRespondToMeeting: ReqRespondToMeeting): Single<RespParentScheduleCall>

    /**
     * showAll defaults to true, so showAll=true is sent unless the caller passes another value.
     */
    @GET("parent-relation/announcement/fetch/organisation")
    fun fetchAllAnnouncements(@Header("Authorization") userToken: String, @Query("orgId") orgId: String?,
                              @Query("showAll") showAll: Boolean = true): Single<RespFetchAllAnnouncements>

    /**
     * Returns the meetings as a list; a null orgId drops the orgId query, as with
     * getStudentsForParent.
     */
    @GET("parent-relation/fetch/all/meetings")
    fun getParentCalls(@Header("Authorization") userToken: String, @Query("orgId") orgId: String?): Single<List<RespFetchAllScheduledMeetings>>

    /**
     * Same endpoint and body as acceptScheduledMeeting with rejected appended; passing false would
     * produce a request that differs from an accept only by an explicit rejected=false.
     */
    @POST("parent-relation/meetings/update")
    fun rejectScheduledMeeting(@Header("Authorization") userToken: String, @Body reqRespondToMeeting: ReqRespondToMeeting,
                                @Query("rejected") rejected: Boolean = true): Single<RespParentScheduleCall>

    /**
     * A null orgId is omitted from the URL while studentId is always sent.
     */
    @GET("parent-relation/fetch/fees/student")
    fun fetchAllFeesOfStudent(@Header("Authorization") userToken: String, @Query("orgId") orgId: String?,
                              @Query("studentId") studentId: String): Single<List<RespFetchStudentFee>>

    /**
     * Starts a payment from the request body alone; fetchFeePaymentStatus is the separate status
     * query, keyed by studentFeeId instead of studentId.
     */
    @POST("parent-relation/initiate/studentFee")
    fun initiateStudentFeePayment(@Header("Authorization") userToken: String, @Body reqInitStudentFee: ReqInitStudentFee): Single<RespInitStudentFee>

    /**
     * Uses POST so the rights query travels in the body, returning a single ParentRights object
     * rather than a list.
     */
    @POST("parent-relation/fetch/rights")
    fun fetchParentFeatureRights(@Header("Authorization") userToken: String, @Body reqParentFeatureRights: ReqFetchParentFeatureRights): Single<ParentRights>

    /**
     * Sends only orgId and studentId; fetchAllAttendanceOfDate hits the same path and adds
     * startDate.
     */
    @GET("parent-relation/fetch/attendance/all")
    fun fetchAllAttendance(@Header("Authorization") userToken: String, @Query("orgId") orgId: String,
                           @Query("studentId") studentId: String): Single<RespFetchAllAttendance>

    /**
     * startDate is passed as a raw string, so its format must match what the server parses; no
     * conversion happens here.
     */
    @GET("parent-relation/fetch/attendance/all")
    fun fetchAllAttendanceOfDate(@Header("Authorization") userToken: String, @Query("orgId") orgId: String, @Query("studentId") studentId: String,
                                 @Query("startDate") startDate: String): Single<RespFetchAllAttendance>

    /**
     * filter defaults to Parent and is always sent; fetchReceivedReports uses the same default and
     * returns the same list type from a different path.
     */
    @GET("parent-relation/admin/fetchOverallParentsQueries")
    fun fetchAllParentMessages(
        @Header("Authorization") userToken: String,
        @Query("orgId") orgId:String,
        @Query("filter")filter : String = "Parent"
    ):Single<List<RespFetchAllParentMessages>>

    /**
     * Looks up a student's parents through POST, with the criteria carried in the body rather than
     * the URL.
     */
    @POST("parent-relation/fetch/student/parent/all")
    fun fetchAllParentsOfStudent(
        @Header("Authorization")token:String,
        @Body reqFetchAllParentsOfChildren: ReqFetchAllParentsOfStudent
    ) : Single<List<RespFetchAllParentsOfStudent>>

    /**
     * Loads one thread by messageId; fetchReportThreadDetails returns the same thread type for
     * reports but also requires studentId.
     */
    @GET("parent-relation/admin/fetchParentQueriesDetails")
    fun fetchParentMessageThread(
        @Header("Authorization") userToken : String,
        @Query("orgId") orgId : String,
        @Query("messageId") messageId: String
    ) : Single<RespFetchParentMessageThread>

    /**
     * The reply is described entirely by the ReqReplyToMessage body; no orgId or messageId appears
     * in the URL.
     */
    @POST("parent-relation/admin-parent/store/solution")
    fun replyToMessage(
        @Header("Authorization") userToken : String,
        @Body replyToMessage: ReqReplyToMessage
    ): Single<RespReplyToMessage>

    /**
     * Creates a message whose details are carried only in the request body.
     */
    @POST("parent-relation/parent/askQueries")
    fun createNewParentMessage(@Header("Authorization") userToken : String,
                               @Body createNewParentMessage: ReqCreateNewParentMessage?) :Single<RespCreateNewParentMessage>

    /**
     * Both orgId and studentId are required non-null queries, so the homework list is always
     * scoped to one student.
     */
    @GET("parent-relation/fetch/students/homework")
    fun fetchAllHomework(@Header("Authorization") token:String,
                         @Query("orgId") orgId : String,
                         @Query("studentId") studentId : String) : Single<List<RespFetchAllHomework>>

    /**
     * Every field of each AdminFacultyDetails entry allows null, so callers must handle missing
     * values per entry.
     */
    @GET("parent-relation/fetch/all/admin-faculty")
    fun fetchAllTutors(@Header("Authorization") token:String,
                       @Query("orgId") orgId : String,
                       @Query("studentId") studentId : String) : Single<List<AdminFacultyDetails>>

    /**
     * platform defaults to mobile and is sent on every call unless overridden; no studentId is
     * sent, only orgId.
     */
    @GET("parent-relation/reads/fetch/all")
    fun fetchInterestingReads(@Header("Authorization") token:String,
                              @Query("orgId")orgId:String,
                              @Query("platform")platform : String = "mobile") : Single<List<RespFetchInterestingReads>>

    /**
     * Needs all three ids; submissionId selects one submission, and the response is a single
     * object, not a list.
     */
    @GET("parent-relation/fetch/submission/details")
    fun fetchSubmissionDetails(@Header("Authorization") token:String,
                               @Query("orgId")orgId: String,
                               @Query("studentId")studentId: String,
                               @Query("submissionId")submissionId: String) : Single<RespFetchHomeworkSubmissions>

    /**
     * Returns one object for the student; fetchAttemptedQuizzes hits a different, datewise path
     * with the same three parameters.
     */
    @GET("parent-relation/fetch/attempt/all")
    fun fetchStudentAttemptedQuizzes(@Header("Authorization") token:String,
                                     @Query("orgId")orgId: String,
                                     @Query("studentId")studentId: String) : Single<RespFetchStudentAttemptedQuizzes>

    /**
     * Uses the same filter default as fetchAllParentMessages, but is scoped to a student through
     * studentId.
     */
    @GET("parent-relation/remarks/fetch/all")
    fun fetchReceivedReports(@Header("Authorization") token:String,
                             @Query("orgId")orgId: String,
                             @Query("studentId")studentId: String,
                             @Query("filter")filter : String = "Parent") : Single<List<RespFetchAllParentMessages>>

    @GET("parent-relation/remarks/fetch/details")
    fun fetchReportThreadDetails(@Header("Authorization") token:String,
                                 @Query("orgId")orgId: String,
                                 @Query("studentId")studentId: String,
                                 @Query("messageId")messageId:String) : Single<RespFetchParentMessageThread>

    /**
     * Topper criteria go in the POST body; fetchQuizSubjectAnalysis likewise posts its own request
     * type but returns a list.
     */
    @POST("parent-relation/fetch/quiz/topper")
    fun fetchQuizTopper(@Header("Authorization") token:String,
                        @Body reqTopper : ReqFetchQuizTopper): Single<RespFetchQuizTopper>

    @GET("parent-relation/fetch/students/quiz")
    fun fetchAllQuizzes(@Header("Authorization") token:String,
                        @Query("orgId")orgId:String,
                        @Query("studentId")studentId:String) : Single<RespFetchAllQuizzes>

    @POST("parent-relation/fetch/subject/analysis")
    fun fetchQuizSubjectAnalysis(@Header("Authorization") token:String,
                                 @Body reqSubjectAnalysis : ReqFetchQuizSubjectAnalysis
                                 ) : Single<List<RespFetchQuizSubjectAnalysis>>

    /**
     * Same parameters as fetchStudentAttemptedQuizzes, but a datewise path and a
     * RespFetchAttemptedQuizzes response.
     */
    @GET("parent-relation/fetch/all/attempted/quiz/datewise")
    fun fetchAttemptedQuizzes(@Header("Authorization") token: String,
                              @Query("orgId")orgId: String,
                              @Query("studentId")studentId: String) : Single<RespFetchAttemptedQuizzes>

    /**
     * Keyed by studentFeeId rather than studentId, so the caller needs the id of one specific fee
     * record.
     */
    @GET("parent-relation/student/payment/status")
    fun fetchFeePaymentStatus(@Header("Authorization") token:String,
                              @Query("orgId")orgId: String,
                              @Query("studentFeeId")studentFeeId: String) : Single<RespFetchFeePaymentStatus>

    /**
     * Returns RespStudentFees from the connect fee model, unlike fetchAllFeesOfStudent, which
     * returns the parent-module RespFetchStudentFee type.
     */
    @GET("parent-relation/student/fetch/pendingPayments")
    fun fetchPendingFees(@Header("Authorization") token:String,
                         @Query("orgId")orgId: String,
                         @Query("studentId")studentId: String) : Single<List<RespStudentFees>>

    /**
     * Defaults ask for page 1 with limit 20 and published=true, so later pages need an explicit
     * page argument.
     */
    @GET("mkt/v1/packages")
    fun fetchRecommendedProducts(@Header("Authorization") token:String,
                                 @Query("orgId")orgId: String,
                                 @Query("page")page: Int = 1,
                                 @Query("limit")limit: Int = 20,
                                 @Query("published")published: Boolean = true) : Single<RespFetchRecommendedProducts>

    /**
     * Posts to a user/ path outside parent-relation, with the change described entirely by the
     * body.
     */
    @POST("user/update/password")
    fun changePassword(@Header("Authorization") token: String, @Body changePass: ReqChangePassword): Single<RespChangePassword>

    /**
     * parent defaults to true, so parent=true is sent unless the caller passes false.
     */
    @POST("zoom/fetch/mobile")
    fun fetchZoomTokens(@Header("Authorization") token: String, @Body reqZoomKey: ReqZoomKey, @Query("parent") parent :Boolean = true)
            : Single<RespZoomKey>
}
