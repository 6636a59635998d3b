/*
 * Declares, through Retrofit annotations, the HTTP calls to the institute server; Retrofit turns
 * each abstract method into a request built from its annotations, and ApiUtils supplies the
 * instance whose base URL, Gson converter and RxJava2 adapter every method here relies on. No path
 * starts with "/", so each is appended to the base URL's own path, which ApiUtils always ends with
 * "/". Call<T> methods send nothing until execute or enqueue, and enqueued callbacks land on the
 * main thread; Single<T> methods send a fresh request on each subscription and turn any non-2xx
 * status into an HttpException error. The Retrofit is built without eager validation, so a
 * malformed annotation here fails only when that method is first called, not at startup.
 */
package com.talnenia.connect.retrofit;

import com.talnenia.connect.admin.model.attendance.ReqFetchBatchAttendance;
import com.talnenia.connect.admin.model.attendance.ReqStoreBatchAttendance;
import com.talnenia.connect.admin.model.attendance.ReqUpdateBatchAttendance;
import com.talnenia.connect.admin.model.attendance.RespFetchBatchAttendance;
import com.talnenia.connect.admin.model.assignment.ReqFetchStudentSubmission;
import com.talnenia.connect.admin.model.assignment.RespAssignmentDetails;
import com.talnenia.connect.admin.model.assignment.RespFetchAssignmentDetails;
import com.talnenia.connect.admin.model.assignment.RespSubmissionAttachments;
import com.talnenia.connect.admin.model.assignment.RespShowAssignment;
import com.talnenia.connect.admin.model.batch.ReqAddBatch;
import com.talnenia.connect.admin.model.batch.ReqAddFaculty;
import com.talnenia.connect.admin.model.batch.ReqAddStudent;
import com.talnenia.connect.admin.model.batch.ReqApprovePendingStudents;
import com.talnenia.connect.admin.model.batch.ReqBatchUpdate;
import com.talnenia.connect.admin.model.batch.ReqBatchesInOrganisation;
import com.talnenia.connect.admin.model.batch.ReqBatchesInOrganisationV2;
import com.talnenia.connect.admin.model.batch.ReqChangeStudentPassword;
import com.talnenia.connect.admin.model.batch.ReqCloneBatch;
import com.talnenia.connect.admin.model.batch.ReqDeleteBatch;
import com.talnenia.connect.admin.model.batch.ReqNotifyStudent;
import com.talnenia.connect.admin.model.batch.ReqRestoreBatch;
import com.talnenia.connect.admin.model.batch.ReqSendMessage;
import com.talnenia.connect.admin.model.batch.ReqStudentsInBatch;
import com.talnenia.connect.admin.model.batch.ReqUpdateStudentBatch;
import com.talnenia.connect.admin.model.batch.ReqUserDelete;
import com.talnenia.connect.admin.model.batch.ReqUserProfileDetail;
import com.talnenia.connect.admin.model.batch.RespAddStudent;
import com.talnenia.connect.admin.model.batch.RespApprovePendingStudents;
import com.talnenia.connect.admin.model.batch.RespBatchAction;
import com.talnenia.connect.admin.model.batch.RespBatchesInOrganisation;
import com.talnenia.connect.admin.model.batch.RespBatchesInOrganisationV2;
import com.talnenia.connect.admin.model.batch.RespFacultyBatch;
import com.talnenia.connect.admin.model.batch.RespAdminBatches;
import com.talnenia.connect.admin.model.batch.RespStudentsInBatch;
import com.talnenia.connect.admin.model.batch.RespUserProfileDetail;
import com.talnenia.connect.admin.model.complaint.RespOrgComplaints;
import com.talnenia.connect.admin.model.content.ReqAddLecture;
import com.talnenia.connect.admin.model.content.ReqCreateVideoClass;
import com.talnenia.connect.admin.model.content.ReqCreateVideoSection;
import com.talnenia.connect.admin.model.content.ReqDeleteClass;
import com.talnenia.connect.admin.model.content.ReqDeleteSection;
import com.talnenia.connect.admin.model.content.ReqFetchLectureLog;
import com.talnenia.connect.admin.model.content.ReqFetchVideoBatch;
import com.talnenia.connect.admin.model.content.ReqFolderDelete;
import com.talnenia.connect.admin.model.content.ReqFolderUpdate;
import com.talnenia.connect.admin.model.content.ReqLectureDelete;
import com.talnenia.connect.admin.model.content.ReqLecturesList;
import com.talnenia.connect.admin.model.content.ReqStoreFolder;
import com.talnenia.connect.admin.model.content.ReqUpdateLecture;
import com.talnenia.connect.admin.model.content.ReqUpdateVideoClass;
import com.talnenia.connect.admin.model.content.ReqUpdateVideoSection;
import com.talnenia.connect.admin.model.content.RespAddLecture;
import com.talnenia.connect.admin.model.content.RespFetchLectureLogNew;
import com.talnenia.connect.admin.model.content.RespFetchVideoBatch;
import com.talnenia.connect.admin.model.content.RespLecturesList;
import com.talnenia.connect.admin.model.doubts.DoubtDetails;
import com.talnenia.connect.admin.model.doubts.DoubtPostResponse;
import com.talnenia.connect.admin.model.doubts.FilterItem;
import com.talnenia.connect.admin.model.doubts.RespAdminDoubt;
import com.talnenia.connect.admin.model.enquiry.ReqDeleteEnquiry;
import com.talnenia.connect.admin.model.enquiry.ReqFetchEnquiry;
import com.talnenia.connect.admin.model.enquiry.ReqFetchOrgCourses;
import com.talnenia.connect.admin.model.enquiry.ReqSendSms;
import com.talnenia.connect.admin.model.enquiry.ReqStoreEnquiry;
import com.talnenia.connect.admin.model.enquiry.RespFetchEnquiry;
import com.talnenia.connect.admin.model.enquiry.RespFetchOrgCourses;
import com.talnenia.connect.admin.model.enquiry.RespStoreEnquiry;
import com.talnenia.connect.admin.model.event.ReqEventCreate;
import com.talnenia.connect.admin.model.event.RespViewEvents;
import com.talnenia.connect.admin.model.feedback.ReqAdminFeedback;
import com.talnenia.connect.admin.model.feedback.RespFeedbackMessage;
import com.talnenia.connect.admin.model.feedback.RespFetchAdminFeedbackV2;
import com.talnenia.connect.data.model.analysis.UploadResponse;
import com.talnenia.connect.model.content.FilesItem;
import com.talnenia.connect.model.content.ReqBatchWiseContent;
import com.talnenia.connect.model.content.RespBatchWiseContent;
import com.talnenia.connect.model.liveclasses.ReqVideoDetails;
import com.talnenia.connect.model.liveclasses.RespVideoDetails;
import com.talnenia.connect.model.chat.RespChatUsers;
import com.talnenia.connect.admin.model.assignment.ReqSendIndividualNotifications;
import com.talnenia.connect.admin.model.assignment.ReqSendMultipleNotification;
import com.talnenia.connect.admin.model.assignment.RespSendIndividualNotification;
import com.talnenia.connect.admin.model.assignment.RespSendMultipleNotifications;
import com.talnenia.connect.admin.model.batch.RespChangePassword;
import com.talnenia.connect.admin.model.download.ReqCollectedFeeReport;
import com.talnenia.connect.admin.model.download.RespCollectedFeeReport;
import com.talnenia.connect.admin.model.event.ReqViewEvents;
import com.talnenia.connect.admin.model.main.ReqCarousel;
import com.talnenia.connect.admin.model.main.RespNewCarousel;
import com.talnenia.connect.admin.model.payment.RespTutorCallback;
import com.talnenia.connect.admin.model.search.ReqStudentDetailByPh;
import com.talnenia.connect.admin.model.search.RespStudentDetailByPh;
import com.talnenia.connect.admin.model.store.ReqAddStoreProduct;
import com.talnenia.connect.admin.model.store.ReqAdminProducts;
import com.talnenia.connect.admin.model.store.ReqAdminStoreCallback;
import com.talnenia.connect.admin.model.store.ReqAdminStoreInit;
import com.talnenia.connect.admin.model.store.ReqDeleteProduct;
import com.talnenia.connect.admin.model.store.ReqProductCategory;
import com.talnenia.connect.admin.model.store.ReqRecommendProducts;
import com.talnenia.connect.admin.model.store.ReqRecommendedProducts;
import com.talnenia.connect.admin.model.store.RespAddStoreProduct;
import com.talnenia.connect.admin.model.store.RespAdminProducts;
import com.talnenia.connect.admin.model.store.RespAdminStoreCallback;
import com.talnenia.connect.admin.model.store.RespAdminStoreInit;
import com.talnenia.connect.admin.model.store.RespDeleteProduct;
import com.talnenia.connect.admin.model.store.RespProductCategory;
import com.talnenia.connect.admin.model.store.RespRecommendProducts;
import com.talnenia.connect.admin.model.store.RespRecommendedProducts;
import com.talnenia.connect.admin.model.tutorpayment.ReqTutorPaymentInit;
import com.talnenia.connect.admin.model.tutorpayment.ReqTutorPaymentcallBack;
import com.talnenia.connect.admin.model.tutorpayment.RespTutorPaymentCallBack;
import com.talnenia.connect.admin.model.tutorpayment.RespTutorPaymentInit;
import com.talnenia.connect.admin.model.zoom.ReqLicensePurchaseCallback;
import com.talnenia.connect.admin.model.zoom.ReqUpdateZoomMeeting;
import com.talnenia.connect.admin.model.zoom.RespUpdateZoomMeeting;
import com.talnenia.connect.data.model.analysis.RespResetPassword;
import com.talnenia.connect.data.model.analysis.UserResponse;
import com.talnenia.connect.model.ReqDasboardDetails;
import com.talnenia.connect.model.ReqDashboardEvents;
import com.talnenia.connect.model.RespDashboardDetails;
import com.talnenia.connect.model.RespResumeQuiz;
import com.talnenia.connect.model.ResponseMessage;
import com.talnenia.connect.model.analysis.ReqSubjectAnalysis;
import com.talnenia.connect.model.analysis.RespSubjectAnalysis;
import com.talnenia.connect.model.attendance.ReqAttendanceBatch;
import com.talnenia.connect.model.attendance.RespAttendanceBatch;
import com.talnenia.connect.model.batch.ReqUserBatches;
import com.talnenia.connect.model.batch.RespUserBatches;
import com.talnenia.connect.model.chapteranalysismodel.ReqChapterAnalysis;
import com.talnenia.connect.model.chapteranalysismodel.RespChapterAnalysis;
import com.talnenia.connect.model.complain.ReqFetchUserComplains;
import com.talnenia.connect.model.complain.ReqStoreComplain;
import com.talnenia.connect.model.complain.RespFetchUserComplains;
import com.talnenia.connect.model.complain.RespStoreComplain;
import com.talnenia.connect.model.content.ReqExtractUrl;
import com.talnenia.connect.model.content.RespExtractUrlItem;
import com.talnenia.connect.model.dashboard.ReqAllContent;
import com.talnenia.connect.model.dashboard.ReqAllVideos;
import com.talnenia.connect.model.dashboard.RespResendEmailOtp;
import com.talnenia.connect.model.dashboard.RespVerifyEmailExistence;
import com.talnenia.connect.model.doubts.ReqMyDoubts;
import com.talnenia.connect.model.events.RespEvents;
import com.talnenia.connect.model.feedback.ReqFeedback;
import com.talnenia.connect.model.feedback.RespFeedback;
import com.talnenia.connect.model.fees.ReqStudentFees;
import com.talnenia.connect.model.fees.ReqStudentfeeCallback;
import com.talnenia.connect.model.fees.ReqStudentfeeInit;
import com.talnenia.connect.model.fees.RespStudentFeeInit;
import com.talnenia.connect.model.fees.RespStudentFees;
import com.talnenia.connect.model.flagquestion.ReqFlagQuestion;
import com.talnenia.connect.model.flagquestion.RespFlagQuestion;
import com.talnenia.connect.model.follow.ReqAccept;
import com.talnenia.connect.model.follow.ReqFollowUser;
import com.talnenia.connect.model.follow.ReqInitializeChallenge;
import com.talnenia.connect.model.follow.ReqMyFollower;
import com.talnenia.connect.model.follow.ReqMyFollowers;
import com.talnenia.connect.model.follow.ReqMyFollowing;
import com.talnenia.connect.model.follow.ReqPending;
import com.talnenia.connect.model.follow.ReqStoreChallenge;
import com.talnenia.connect.model.follow.RespAccept;
import com.talnenia.connect.model.follow.RespFollowuser;
import com.talnenia.connect.model.follow.RespInitializeChallenge;
import com.talnenia.connect.model.follow.RespMyFollower;
import com.talnenia.connect.model.follow.RespMyFollowers;
import com.talnenia.connect.model.follow.RespMyFollowing;
import com.talnenia.connect.model.follow.RespPending;
import com.talnenia.connect.model.follow.RespStoreChallenge;
import com.talnenia.connect.model.friends.ReqUserList;
import com.talnenia.connect.model.friends.RespUserSearch;
import com.talnenia.connect.model.leave.ReqMyLeave;
import com.talnenia.connect.model.leave.ReqRequestLeave;
import com.talnenia.connect.model.leave.RespMyLeave;
import com.talnenia.connect.model.leave.RespRequestLeave;
import com.talnenia.connect.model.liveclasses.ReqLiveClassesList;
import com.talnenia.connect.model.market.ReqCartRemove;
import com.talnenia.connect.model.market.ReqFetchCart;
import com.talnenia.connect.model.market.ReqInitCheckout;
import com.talnenia.connect.model.market.ReqRecomendedProd;
import com.talnenia.connect.model.market.ReqStoreCallback;
import com.talnenia.connect.model.market.ReqStoreCart;
import com.talnenia.connect.model.market.RespCartRemove;
import com.talnenia.connect.model.market.RespFetchCart;
import com.talnenia.connect.model.market.RespInitCheckout;
import com.talnenia.connect.model.market.RespRecomendedProd;
import com.talnenia.connect.model.market.RespStoreCallback;
import com.talnenia.connect.model.market.RespStoreCart;
import com.talnenia.connect.model.myinstitute.ReqMyInstituteDetail;
import com.talnenia.connect.model.myinstitute.RespMyinstituteDetails;
import com.talnenia.connect.model.notification.ReqNotification;
import com.talnenia.connect.model.notification.RespUserNotification;
import com.talnenia.connect.model.otheruser.ReqOtherUser;
import com.talnenia.connect.model.otheruser.RespOtherUser;
import com.talnenia.connect.model.payment.ReqInitPublicPaymentGateway;
import com.talnenia.connect.model.payment.ReqPaymentValidity;
import com.talnenia.connect.model.payment.ReqSubscriptionPkg;
import com.talnenia.connect.model.payment.ReqTransactionCallback;
import com.talnenia.connect.model.payment.ReqTransactionInit;
import com.talnenia.connect.model.payment.RespInitPublicPaymentGateway;
import com.talnenia.connect.model.payment.RespPaymentValidity;
import com.talnenia.connect.model.payment.RespTransactionCallback;
import com.talnenia.connect.model.payment.RespTransactionInit;
import com.talnenia.connect.model.practice.ReqChallengeDetails;
import com.talnenia.connect.model.practice.ReqFetchChallenges;
import com.talnenia.connect.model.practice.ReqPracticeScore;
import com.talnenia.connect.model.practice.ReqStoreChallengeAnswer;
import com.talnenia.connect.model.practice.ReqStorePractice;
import com.talnenia.connect.model.practice.RespChallengeDetails;
import com.talnenia.connect.model.practice.RespFetchChallenges;
import com.talnenia.connect.model.practice.RespPrcaticeScore;
import com.talnenia.connect.model.practice.chapter.ReqChapter;
import com.talnenia.connect.model.practice.chapter.RespChapter;
import com.talnenia.connect.model.practice.subtopic.ReqSubtopic;
import com.talnenia.connect.model.practice.subtopic.RespSubTopic;
import com.talnenia.connect.model.profile.ReqFetchProfile;
import com.talnenia.connect.model.profile.ReqModifyEmailPassword;
import com.talnenia.connect.model.profile.ReqUpdateProfile;
import com.talnenia.connect.model.profile.RespFetchprofile;
import com.talnenia.connect.model.profile.RespUpdateProfile;
import com.talnenia.connect.model.publicstore.RespCategories;
import com.talnenia.connect.model.qod.ReqConceptOfDay;
import com.talnenia.connect.model.qod.ReqQod;
import com.talnenia.connect.model.qod.ReqQuestionOfDay;
import com.talnenia.connect.model.qod.ReqStoreDailyActivity;
import com.talnenia.connect.model.qod.RespConceptOfDay;
import com.talnenia.connect.model.qod.RespDailyActivity;
import com.talnenia.connect.model.qod.RespQod;
import com.talnenia.connect.model.qod.RespQuestionOfDay;
import com.talnenia.connect.model.qod.RespStoreDailyActivity;
import com.talnenia.connect.model.quiz.ReqFinishQuiz;
import com.talnenia.connect.model.quiz.ReqQuizQuestion;
import com.talnenia.connect.model.quiz.ReqStoreBulkResponse;
import com.talnenia.connect.model.quiz.ReqStoreQuizAnswer;
import com.talnenia.connect.model.quiz.RespFinishQuiz;
import com.talnenia.connect.model.quiz.RespQuizQuestions;
import com.talnenia.connect.model.quiz.RespStoreBulkResponse;
import com.talnenia.connect.model.quiz.RespStoreQuizAnswer;
import com.talnenia.connect.model.quizmodel.ReqQuizStatus;
import com.talnenia.connect.model.quizmodel.ReqResumeQuiz;
import com.talnenia.connect.model.quizmodel.RespQuizStatus;
import com.talnenia.connect.model.score.ReqQuizList;
import com.talnenia.connect.model.score.ReqQuizScoreList;
import com.talnenia.connect.model.selfonboarding.ReqCodeValidity;
import com.talnenia.connect.model.selfonboarding.ReqOrgBatches;
import com.talnenia.connect.model.selfonboarding.ReqOrgId;
import com.talnenia.connect.model.selfonboarding.ReqSelfRegister;
import com.talnenia.connect.model.selfonboarding.ReqVerifyOtp;
import com.talnenia.connect.model.selfonboarding.RespCodeValidity;
import com.talnenia.connect.model.selfonboarding.RespOrgBatches;
import com.talnenia.connect.model.selfonboarding.RespOrgId;
import com.talnenia.connect.model.selfonboarding.RespOrgIdV2;
import com.talnenia.connect.model.selfonboarding.RespSelfRegister;
import com.talnenia.connect.model.selfonboarding.RespVerifyOtp;
import com.talnenia.connect.model.selfonboarding.RespVerifyUser;
import com.talnenia.connect.model.stats.combinedchart.RespCombinedChart;
import com.talnenia.connect.model.stats.webchartstats.RespWebChart;
import com.talnenia.connect.model.stats.webchartstats.RespWebChartStats;
import com.talnenia.connect.model.userrights.ReqUserRights;
import com.talnenia.connect.model.userrights.RespUserRights;
import com.talnenia.connect.model.zoom.ReqZoomKey;
import com.talnenia.connect.model.zoom.RespZoomKey;

import com.talnenia.connect.admin.model.attendance.BatchesItem;
import com.talnenia.connect.quizrevamp.model.manage.DataItem;
import com.talnenia.connect.admin.model.quiz.OngoingItem;
import com.talnenia.connect.admin.model.leads.ReqAddMultipleLeads;
import com.talnenia.connect.admin.model.main.ReqAdminQuery;
import com.talnenia.connect.admin.model.fees.ReqBankAccount;
import com.talnenia.connect.admin.model.leads.ReqLeads;
import com.talnenia.connect.admin.model.fees.ReqModifyFeesDate;
import com.talnenia.connect.admin.model.notification.ReqNotificationAudience;
import com.talnenia.connect.admin.model.fees.ReqPendingFees;
import com.talnenia.connect.admin.model.fees.ReqPendingFeesTotal;
import com.talnenia.connect.admin.model.pendingrequest.ReqPendingRequest;
import com.talnenia.connect.admin.model.quiz.ReqQuizPublish;
import com.talnenia.connect.admin.model.zoom.ReqScheduleZoomMeeting;
import com.talnenia.connect.admin.model.notification.ReqSendNotification;
import com.talnenia.connect.admin.model.fees.ReqStoreFees;
import com.talnenia.connect.admin.model.batch.ReqStudentsInBatch;
import com.talnenia.connect.admin.model.leads.ReqUpdateLead;
import com.talnenia.connect.admin.model.quiz.ResQuizByBatch;
import com.talnenia.connect.admin.model.main.RespAdminDashboardProgress;
import com.talnenia.connect.admin.model.main.RespAdminMessage;
import com.talnenia.connect.admin.model.main.RespAppCarousel;
import com.talnenia.connect.admin.model.notification.RespBannerUpload;
import com.talnenia.connect.admin.model.batch.RespBatchesInOrganisation;
import com.talnenia.connect.admin.model.csm.RespCsmDetails;
import com.talnenia.connect.admin.model.main.RespDateWiseRevenue;
import com.talnenia.connect.admin.model.main.RespFeeTotals;
import com.talnenia.connect.admin.model.feedashboard.RespFetchFeeTransChart;
import com.talnenia.connect.admin.model.feedashboard.RespFetchFeeTransactions;
import com.talnenia.connect.admin.model.leads.RespFetchLeads;
import com.talnenia.connect.admin.model.zoom.RespFetchLicense;
import com.talnenia.connect.admin.model.parent.RespFetchParentPendingRequests;
import com.talnenia.connect.admin.model.pendingrequest.RespFetchStudentPendingRequests;
import com.talnenia.connect.admin.model.main.RespFetchStudentTransactionHistory;
import com.talnenia.connect.admin.model.zoom.RespGoZoomMeeting;
import com.talnenia.connect.admin.model.fees.RespIndividualFees;
import com.talnenia.connect.admin.model.notification.RespNotificationAudience;
import com.talnenia.connect.admin.model.notification.RespNotificationUsers;
import com.talnenia.connect.admin.model.fees.RespPendingFees;
import com.talnenia.connect.admin.model.main.RespProductPurchaseTotals;
import com.talnenia.connect.admin.model.quiz.RespQuizReportItem;
import com.talnenia.connect.admin.model.notification.RespReceivedNotification;
import com.talnenia.connect.admin.model.main.RespRevenueComparison;
import com.talnenia.connect.admin.model.revenue.RespRevenueMetrics;
import com.talnenia.connect.admin.model.revenue.RespRevenueProductInfo;
import com.talnenia.connect.admin.model.revenue.RespRevenueProducts;
import com.talnenia.connect.admin.model.revenue.RespRevenueTop;
import com.talnenia.connect.admin.model.notification.RespScheduledNotifications;
import com.talnenia.connect.admin.model.notification.RespSendNotification;
import com.talnenia.connect.admin.model.notification.RespSentNotifications;
import com.talnenia.connect.admin.model.revenue.RespStudentFeesTransaction;
import com.talnenia.connect.admin.model.zoom.RespStudentsAttendanceList;
import com.talnenia.connect.admin.model.batch.RespStudentsInBatch;
import com.talnenia.connect.admin.model.notification.RespTemplateNotifications;
import com.talnenia.connect.admin.model.main.RespTutorFees;
import com.talnenia.connect.admin.model.quiz.RespUnattemptedQuizItem;
import com.talnenia.connect.admin.model.leads.RespUpdateLead;
import com.talnenia.connect.admin.model.zoom.RespZoomMeetingList;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Multipart;
import retrofit2.http.Part;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.Single;
import okhttp3.ResponseBody;
import okhttp3.RequestBody;
import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Part;
import retrofit2.http.Multipart;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.PUT;
import retrofit2.http.Url;

/**
 * The institute server's REST API, one method per call the app makes (see ApiUtils). Paths are "api/v1/<area>/<action>",
 * grouped below by area. The Authorization header, where taken, is what the caller passes ("Bearer " + token).
 * Screens enqueue Call<T>; view models and repositories subscribe to the Single<T> ones.
 */
public interface UserService {
    // ---- Organisation and onboarding (no sign-in needed)
    @POST("api/v1/org/package/{packageName}")
    Call<RespOrgId> fetchOrgFromPkg(@Path("packageName") String packageName, @Body ReqOrgId request);

    /**
     * Differs from fetchOrgFromPkg only by the trailing "/v2" segment and its RespOrgIdV2 answer;
     * a package name a.b.c resolves to api/v1/org/package/a.b.c/v2 under the base URL. Retrofit
     * percent-encodes the value, so a "/" inside it travels as %2F within the one segment, and a
     * null package name fails the call before anything is sent.
     */
    @POST("api/v1/org/package/{packageName}/v2")
    Call<RespOrgIdV2> fetchOrgFromPkgV2(@Path("packageName") String packageName, @Body ReqOrgId request);

    /**
     * Unauthenticated overload of fetchOrgBatches; the other overload, taking a token and a
     * ReqBatchesInOrganisation, posts to api/v1/admin/batch/list and returns a Single. Java
     * chooses by argument list, so a call with only a ReqOrgBatches reaches this endpoint and
     * returns a Call.
     */
    @POST("api/v1/org/batches")
    Call<RespOrgBatches> fetchOrgBatches(@Body ReqOrgBatches request);


    // ---- Auth: login, OTP, registration, passwords, session. Bodies of the HashMap calls: loginUser
    // {email | phone, password} with loginType "loginviaemail" / "loginviaphoneno" (404 "Not Registered", 401 on a wrong
    // password, the reason in "message"); sendOtp {mobile | phone | email}; verifyUserExistence {mobile, orgId};
    // verifyUserByEmail {email, orgId}; sendForgotPasswordOtp {value, type "email" | "phone"} answers {message, token};
    // verifyForgotPasswordOtp {token, otp}; resetPassword {token, password}; changePassword {oldPassword, newPassword};
    // storeFcmToken {token}.
    @POST("api/v1/auth/login/{loginType}")
    Single<UserResponse> loginUser(@Path("loginType") String loginType, @Body HashMap<String, String> credentials);

    /**
     * Lazy and repeatable: the request goes out only when the Single is subscribed, and each new
     * subscription, including one made by a retry operator, sends another OTP request. Gson writes
     * the HashMap as a flat JSON object and drops entries whose value is null, since the default
     * Gson from GsonConverterFactory.create() does not serialize nulls.
     */
    @POST("api/v1/auth/otp/send")
    Single<ResponseMessage> sendOtp(@Body HashMap<String, String> request);

    /**
     * A null token makes Retrofit leave the Authorization header out altogether instead of sending
     * an empty one, so the server receives a request without credentials rather than a blank
     * header.
     */
    @POST("api/v1/auth/otp/verify")
    Call<RespVerifyOtp> verifyOtp(@Header("Authorization") String token, @Body ReqVerifyOtp request);

    /**
     * On a non-2xx status the Single fails with retrofit2.HttpException; its response() still
     * holds the raw error body, the only place the server's reason survives, because the converter
     * parses only successful bodies into RespVerifyUser.
     */
    @POST("api/v1/auth/verify/phone")
    Single<RespVerifyUser> verifyUserExistence(@Body HashMap<String, String> request);

    /**
     * Same response type as verifyUserExistence, so one handler can serve both lookups; only the
     * path and the keys the caller puts into the map differ.
     */
    @POST("api/v1/auth/verify/email")
    Single<RespVerifyUser> verifyUserByEmail(@Body HashMap<String, String> request);

    /**
     * Declared as a List, so the server must answer with a JSON array; a JSON object there makes
     * Gson conversion fail, which a Call reports through onFailure even though the HTTP exchange
     * itself completed.
     */
    @POST("api/v1/auth/register/code")
    Call<List<RespCodeValidity>> registerCodeVaidity(@Header("Authorization") String token, @Body ReqCodeValidity request);

    /**
     * Shares endpoint, request type and response type with selfRegister; through Call, enqueue
     * delivers onResponse and onFailure on the main thread because ApiUtils installs a main-looper
     * callback executor.
     */
    @POST("api/v1/auth/register")
    Call<RespSelfRegister> registerNewUser(@Header("Authorization") String token, @Body ReqSelfRegister request);

    /**
     * Reactive twin of registerNewUser. RxJava2CallAdapterFactory.create() runs the request
     * synchronously on the subscribing thread, so subscribing on the Android main thread raises
     * NetworkOnMainThreadException; callers need subscribeOn with a background scheduler.
     * Disposing the subscription cancels the HTTP call in flight.
     */
    @POST("api/v1/auth/register")
    Single<RespSelfRegister> selfRegister(@Header("Authorization") String token, @Body ReqSelfRegister request);

    /**
     * Hits the same v2 registration endpoint as both registerStudentV2 overloads, but with the
     * typed ReqSelfRegister body and a Call return; there is no Authorization parameter, so no
     * such header is sent.
     */
    @POST("api/v1/auth/register/v2")
    Call<UserResponse> registerNewUserV2(@Body ReqSelfRegister request);

    /**
     * Shares the e-mail registration endpoint with registerViaEmail yet parses the reply as
     * RespSelfRegister. Gson ignores JSON fields a class lacks and leaves absent ones at Java
     * defaults (null, 0, false), so both types can read one reply, each seeing only its own
     * fields.
     */
    @POST("api/v1/auth/register/email")
    Call<RespSelfRegister> registerNewUserViaEmail(@Body ReqSelfRegister request);

    /**
     * Single form of the e-mail registration, parsed as UserResponse, the same type loginUser and
     * registerNewUserV2 produce, so the same downstream handling can follow any of the three.
     */
    @POST("api/v1/auth/register/email")
    Single<UserResponse> registerViaEmail(@Body ReqSelfRegister request);

    /** Registration with a password, by phone or e-mail (name, phone | email, password, orgId, batchId). */
    @POST("api/v1/auth/register/v2")
    Single<UserResponse> registerStudentV2(@Body HashMap<String, String> request);

    /** The same with a profile photo: the fields as text parts and the photo as part "file". */
    @Multipart
    @POST("api/v1/auth/register/v2")
    Single<UserResponse> registerStudentV2(@retrofit2.http.PartMap java.util.Map<String, RequestBody> fields, @Part MultipartBody.Part file);

    /** A registering parent's child, by phone in the organisation {orgId, phone}. */
    @POST("api/v1/auth/parent/student")
    Single<com.talnenia.connect.model.selfonboarding.RespStudentOfParent> fetchStudentOfParent(@Body HashMap<String, String> request);

    /** A parent's self-registration {orgId, name, phone, relation, studentId}: a request the institute approves. */
    @POST("api/v1/auth/parent/register")
    Single<ResponseMessage> registerParent(@Body HashMap<String, Object> request);

    /**
     * No Authorization parameter, so the request carries only the JSON body; as with every Single
     * here, each subscription sends the request again, which for this path means another code
     * request.
     */
    @POST("api/v1/auth/password/forgot")
    Single<ResponseMessage> sendForgotPasswordOtp(@Body HashMap<String, String> request);

    /**
     * Also sent without an Authorization header; the Single emits the parsed ResponseMessage on a
     * 2xx status and errors with HttpException on any other status.
     */
    @POST("api/v1/auth/password/forgot/verify")
    Single<ResponseMessage> verifyForgotPasswordOtp(@Body HashMap<String, String> request);

    /**
     * Parsed as RespResetPassword rather than the ResponseMessage of the two forgot-password calls
     * before it; it too sends no Authorization header.
     */
    @POST("api/v1/auth/password/reset")
    Single<RespResetPassword> resetPassword(@Body HashMap<String, String> request);

    /**
     * The body is HashMap<String, Object>, so Gson writes each value by its runtime class: a
     * String becomes a JSON string, an Integer 5 the number 5, a Boolean true the literal true,
     * and a null value is left out of the object.
     */
    @POST("api/v1/auth/password/change")
    Single<RespChangePassword> changePassword(@Header("Authorization") String token, @Body HashMap<String, Object> request);

    /**
     * Two separate tokens travel here: the session credential in the Authorization header and the
     * device push token inside the JSON body; swapping them still produces a well-formed request,
     * so the mix-up would only show in the server's reply.
     */
    @POST("api/v1/auth/push-token")
    Single<ResponseMessage> storeFcmToken(@Header("Authorization") String token, @Body HashMap<String, String> request);

    /**
     * Call-based, so nothing is sent until execute or enqueue, and one Call instance runs only
     * once; sending it again needs clone() or a fresh call to this method.
     */
    @POST("api/v1/auth/logout")
    Call<RespAddStoreProduct> expireUserTokenApi(@Header("Authorization") String token, @Body ReqRecommendedProducts request);


    // ---- User: profile, rights, institute
    @POST("api/v1/user/rights")
    Call<List<RespUserRights>> fetchUserRights(@Header("Authorization") String token, @Body ReqUserRights request);

    /**
     * Reads data yet uses POST, so the ReqFetchProfile goes out as a JSON body with the content
     * type application/json; charset=UTF-8 that GsonConverterFactory sets.
     */
    @POST("api/v1/user/profile")
    Call<RespFetchprofile> fetchProfileDetails(@Header("Authorization") String token, @Body ReqFetchProfile request);

    /**
     * With Call, an HTTP error status still arrives in onResponse; body() is then null and the
     * server's reply sits in errorBody(), so callers check isSuccessful() before reading the
     * result.
     */
    @POST("api/v1/user/profile/update")
    Call<RespUpdateProfile> updateUserInfo(@Header("Authorization") String token, @Body ReqUpdateProfile request);

    /**
     * Answers the generic ResponseMessage also used by the OTP, parent-registration, doubt and
     * review calls, so one message-reading routine can handle all of them.
     */
    @POST("api/v1/user/contact/update")
    Call<ResponseMessage> updateEmailAndPhone(@Header("Authorization") String token, @Body ReqModifyEmailPassword request);

    /**
     * The path has no parameter, so everything that identifies the other user must travel in the
     * ReqOtherUser body, while the header carries the caller's own token.
     */
    @POST("api/v1/user/other")
    Call<RespOtherUser> fetchOtherUserData(@Header("Authorization") String token, @Body ReqOtherUser request);

    /**
     * A GET without body: userId fills the path, so user 42 gives api/v1/user/42/email/resend, and
     * a null userId fails the call with IllegalArgumentException before any request is made.
     */
    @GET("api/v1/user/{userId}/email/resend")
    Call<RespResendEmailOtp> resendEmailOtp(@Header("Authorization") String token, @Path("userId") String userId);

    /**
     * Same path shape as resendEmailOtp with a different last segment; as a GET it carries no
     * body, so all input is the path value and the header.
     */
    @GET("api/v1/user/{userId}/email/verified")
    Call<RespVerifyEmailExistence> verifyEmailExistence(@Header("Authorization") String token, @Path("userId") String userId);

    /**
     * Answer parsed into RespMyinstituteDetails; JSON fields with no matching field in that class
     * are ignored by Gson rather than failing the call.
     */
    @POST("api/v1/user/institute")
    Call<RespMyinstituteDetails> getMyInstituteData(@Header("Authorization") String token, @Body ReqMyInstituteDetail request);

    /**
     * Through Call, a network failure or an unparsable body arrives in onFailure, while any HTTP
     * status, 4xx and 5xx included, arrives in onResponse.
     */
    @POST("api/v1/user/payment/validity")
    Call<RespPaymentValidity> checkPaymentValidity(@Header("Authorization") String token, @Body ReqPaymentValidity request);


    // ---- Batches and attendance
    @POST("api/v1/batch/user")
    Call<List<RespUserBatches>> fetchBatchByOrgId(@Header("Authorization") String token, @Body ReqUserBatches request);

    /**
     * The reply must be a JSON array; an empty array yields an empty list, whereas a 204 or 205
     * status skips the converter entirely and leaves body() null.
     */
    @POST("api/v1/batch/attendance")
    Call<List<RespAttendanceBatch>> fetchAttendanceBatches(@Header("Authorization") String token, @Body ReqAttendanceBatch request);


    // ---- Student dashboard, carousel, events
    @POST("api/v1/dashboard/details")
    Call<RespDashboardDetails> getDashboardDetails(@Header("Authorization") String token, @Body ReqDasboardDetails request);

    /**
     * Same endpoint and request as getDashboardDetails but typed Object: Gson then builds
     * LinkedTreeMap for JSON objects, ArrayList for arrays and Double for every number, so a count
     * of 3 reads back as 3.0.
     */
    @POST("api/v1/dashboard/details")
    Call<Object> fetchDashBoardDetails(@Header("Authorization") String token, @Body ReqDasboardDetails request);

    /**
     * Untyped Object answer; the caller casts what Gson built, a LinkedTreeMap or an ArrayList,
     * and a cast to the wrong shape fails at run time in the caller, not during conversion.
     */
    @POST("api/v1/dashboard/contents")
    Call<Object> fetchAllContents(@Header("Authorization") String token, @Body ReqAllContent request);

    /**
     * Another untyped dashboard call; integer ids inside come back as Double values such as 12.0
     * and need intValue() or a similar conversion before use as ints.
     */
    @POST("api/v1/dashboard/videos")
    Call<Object> fetchAllVideos(@Header("Authorization") String token, @Body ReqAllVideos request);

    /**
     * Untyped like the other dashboard list calls, with its own request class ReqLiveClassesList
     * from the liveclasses model package.
     */
    @POST("api/v1/dashboard/live-classes")
    Call<Object> fetchAllLiveClasses(@Header("Authorization") String token, @Body ReqLiveClassesList request);

    /**
     * Untyped answer again; a literal JSON null at the top level converts to a null body even on a
     * 2xx status, so callers guard for null.
     */
    @POST("api/v1/dashboard/events")
    Call<Object> fetchDashboardEvents(@Header("Authorization") String token, @Body ReqDashboardEvents request);

    /**
     * Identical endpoint, parameter types and response type to getStudentAppCarousel, so either
     * method sends exactly the same request.
     */
    @POST("api/v1/dashboard/carousel")
    Call<RespNewCarousel> fetchStudentAppCarousel(@Header("Authorization") String token, @Body ReqCarousel request);

    /**
     * Twin of fetchStudentAppCarousel; the admin fetchAppCarousel also takes a ReqCarousel but
     * posts to admin/carousel/app and returns a Single list of RespAppCarousel.
     */
    @POST("api/v1/dashboard/carousel")
    Call<RespNewCarousel> getStudentAppCarousel(@Header("Authorization") String token, @Body ReqCarousel request);

    /**
     * Mixes a path value and a query: packageId 7 with orgId 3 gives
     * api/v1/dashboard/package/7?orgId=3. A null orgId simply drops the query parameter, while a
     * null packageId fails the call.
     */
    @GET("api/v1/dashboard/package/{packageId}")
    Call<Object> getPackageContent(@Header("Authorization") String token, @Path("packageId") String packageId, @Query("orgId") String orgId);

    /**
     * Returns a list of RespEvents; the admin-side fetchAdminEvents takes the same ReqViewEvents
     * body but parses RespViewEvents items.
     */
    @POST("api/v1/events/list")
    Call<List<RespEvents>> viewEvents(@Header("Authorization") String token, @Body ReqViewEvents request);


    // ---- Notifications
    @GET("api/v1/notifications/user")
    Call<List<RespUserNotification>> fetchUserNotifications(@Header("Authorization") String token, @Query("orgId") String orgId, @Query("limit") int limit);

    @POST("api/v1/notifications/push")
    Call<ResponseBody> sendPushNotifications(@Header("Authorization") String token, @Body ReqNotification request);

    /**
     * Typed request and response for one recipient; sendNotificationToAll uses the Multiple
     * request and response classes at the all path instead.
     */
    @POST("api/v1/notifications/individual")
    Call<RespSendIndividualNotification> sendIndividualNotifications(@Header("Authorization") String token, @Body ReqSendIndividualNotifications request);

    /**
     * Broadcast counterpart of sendIndividualNotifications, with its own
     * ReqSendMultipleNotification body and RespSendMultipleNotifications reply.
     */
    @POST("api/v1/notifications/all")
    Call<RespSendMultipleNotifications> sendNotificationToAll(@Header("Authorization") String token, @Body ReqSendMultipleNotification request);


    // ---- Quizzes and attempts
    @POST("api/v1/quiz/questions")
    Call<RespQuizQuestions> fetchQuizQuestions(@Header("Authorization") String token, @Body ReqQuizQuestion request);

    /**
     * The request class ReqQuizStatus comes from the quizmodel package, not the quiz package the
     * neighbouring attempt calls use, so the two packages must not be mixed up when building
     * bodies.
     */
    @POST("api/v1/quiz/status")
    Call<RespQuizStatus> getQuizStatus(@Header("Authorization") String token, @Body ReqQuizStatus request);

    /**
     * Declared as a List, so the server must answer with a JSON array; an empty array means an
     * empty list, not a failed call.
     */
    @POST("api/v1/quiz/attempt/resume")
    Call<List<RespResumeQuiz>> getResumeAttemptResponse(@Header("Authorization") String token, @Body ReqResumeQuiz request);

    /**
     * Stores one answer per request; bulkStoreQuizResponse posts many in one ReqStoreBulkResponse
     * to the plural path attempt/answers.
     */
    @POST("api/v1/quiz/attempt/answer")
    Call<RespStoreQuizAnswer> storeQuizAnswer(@Header("Authorization") String token, @Body ReqStoreQuizAnswer request);

    /**
     * Plural attempt/answers against the singular attempt/answer of storeQuizAnswer; a batch costs
     * one HTTP round trip instead of one per answer.
     */
    @POST("api/v1/quiz/attempt/answers")
    Call<RespStoreBulkResponse> bulkStoreQuizResponse(@Header("Authorization") String token, @Body ReqStoreBulkResponse request);

    /**
     * Like any Call it can be cancelled with cancel(); an enqueued call then gets onFailure with
     * an IOException instead of onResponse.
     */
    @POST("api/v1/quiz/attempt/finish")
    Call<RespFinishQuiz> finishQuiz(@Header("Authorization") String token, @Body ReqFinishQuiz request);

    /**
     * Typed on both sides, unlike the two score calls that follow, which return untyped Object.
     */
    @POST("api/v1/quiz/question/flag")
    Call<RespFlagQuestion> flagQuestions(@Header("Authorization") String token, @Body ReqFlagQuestion request);

    /**
     * Untyped Object answer; getQuizDetailsList posts to the attempts sub-path with a different
     * request class, ReqQuizScoreList.
     */
    @POST("api/v1/quiz/scores")
    Call<Object> getQuizList(@Header("Authorization") String token, @Body ReqQuizList request);

    /**
     * Also untyped; numbers inside, such as scores or counts, arrive as Double because Gson reads
     * every JSON number into Double when the target is Object.
     */
    @POST("api/v1/quiz/scores/attempts")
    Call<Object> getQuizDetailsList(@Header("Authorization") String token, @Body ReqQuizScoreList request);


    // ---- Daily dose: quiz, question and concept of the day
    @POST("api/v1/daily/quiz")
    Call<RespQod> fetchQod(@Header("Authorization") String token, @Body ReqQod request);

    /**
     * GET and POST share api/v1/daily/activity; the HTTP verb alone separates reading the list
     * here from storing one entry through storeDailyActivity. No body is sent, only the
     * Authorization header.
     */
    @GET("api/v1/daily/activity")
    Call<List<RespDailyActivity>> fetchDailyActivity(@Header("Authorization") String token);

    /**
     * POST twin of fetchDailyActivity on the same path, sending ReqStoreDailyActivity as JSON and
     * parsing a single RespStoreDailyActivity.
     */
    @POST("api/v1/daily/activity")
    Call<RespStoreDailyActivity> storeDailyActivity(@Header("Authorization") String token, @Body ReqStoreDailyActivity request);

    /**
     * fetchQod and fetchQuestionOfDay beside it post to daily/quiz and daily/question, each with
     * its own request and response classes.
     */
    @POST("api/v1/daily/concept")
    Call<RespConceptOfDay> fetchConceptOfDay(@Header("Authorization") String token, @Body ReqConceptOfDay request);

    /**
     * Single-object answer, not a list; a JSON array from the server would fail conversion and
     * reach onFailure.
     */
    @POST("api/v1/daily/question")
    Call<RespQuestionOfDay> fetchQuestionOfDay(@Header("Authorization") String token, @Body ReqQuestionOfDay request);


    // ---- Analysis and statistics
    @POST("api/v1/analysis/subject")
    Call<List<RespSubjectAnalysis>> getSubjectAnalysis(@Header("Authorization") String token, @Body ReqSubjectAnalysis request);

    /**
     * List answer mirroring getSubjectAnalysis one level down, with chapter request and response
     * classes from the chapteranalysismodel package.
     */
    @POST("api/v1/analysis/chapter")
    Call<List<RespChapterAnalysis>> getChapterAnalysis(@Header("Authorization") String token, @Body ReqChapterAnalysis request);

    /**
     * GET with only the header; the stats calls before fetchPracticeScore take no body, so the
     * request's only input is the Authorization token.
     */
    @GET("api/v1/stats/web")
    Call<List<RespWebChartStats>> fetchWebChartValues(@Header("Authorization") String token);

    /**
     * Same shape as fetchWebChartValues: a header-only GET whose answer must be a JSON array, here
     * of RespCombinedChart.
     */
    @GET("api/v1/stats/combined")
    Call<List<RespCombinedChart>> fetchCombinedChartData(@Header("Authorization") String token);

    /**
     * Declared as ArrayList rather than List; Gson's collection adapter builds an ArrayList for
     * both, so only the Java type the caller sees differs.
     */
    @GET("api/v1/stats/scatter")
    Call<ArrayList<RespWebChart>> fetchWebChart(@Header("Authorization") String token);

    /**
     * Unlike the three stats GETs before it, this is a POST with a ReqPracticeScore body, and it
     * parses a list of RespPrcaticeScore.
     */
    @POST("api/v1/stats/practice")
    Call<List<RespPrcaticeScore>> fetchPracticeScore(@Header("Authorization") String token, @Body ReqPracticeScore request);


    // ---- Practice and challenges
    @POST("api/v1/practice/chapters")
    Call<RespChapter> getChapter(@Header("Authorization") String token, @Body ReqChapter request);

    /**
     * One RespSubTopic object per reply, just as getChapter returns one RespChapter rather than a
     * list.
     */
    @POST("api/v1/practice/subtopics")
    Call<RespSubTopic> getSubtopic(@Header("Authorization") String token, @Body ReqSubtopic request);

    /**
     * Raw ResponseBody answer: Retrofit skips Gson, so the reply is not checked against any class
     * and the caller reads or ignores the bytes.
     */
    @POST("api/v1/practice/response")
    Call<ResponseBody> storePracticeResponse(@Header("Authorization") String token, @Body ReqStorePractice request);

    /**
     * Lives under the challenge path yet uses the follow package's plural ReqMyFollowers and
     * RespMyFollowers; getFollowUsers uses the singular ReqMyFollower at api/v1/follow/followers.
     */
    @POST("api/v1/challenge/followers")
    Call<RespMyFollowers> getFollowersList(@Header("Authorization") String token, @Body ReqMyFollowers request);

    /**
     * Request and response classes come from the follow package rather than the practice one,
     * though the path is challenge/store.
     */
    @POST("api/v1/challenge/store")
    Call<RespStoreChallenge> storeChallenge(@Header("Authorization") String token, @Body ReqStoreChallenge request);

    /**
     * Same package split as storeChallenge: ReqInitializeChallenge and RespInitializeChallenge are
     * follow-package classes posted under challenge/init.
     */
    @POST("api/v1/challenge/init")
    Call<RespInitializeChallenge> initChallenge(@Header("Authorization") String token, @Body ReqInitializeChallenge request);

    /**
     * The method name says practice while the path is challenge/questions; the bodies are the
     * practice package's challenge-detail classes.
     */
    @POST("api/v1/challenge/questions")
    Call<RespChallengeDetails> getPracticeQuestions(@Header("Authorization") String token, @Body ReqChallengeDetails request);

    /**
     * A 204 reply would leave body() null, so callers guard for null as well as for an empty list
     * of RespFetchChallenges.
     */
    @POST("api/v1/challenge/mine")
    Call<List<RespFetchChallenges>> fetchMyChallenges(@Header("Authorization") String token, @Body ReqFetchChallenges request);

    /**
     * Raw ResponseBody again, so an empty or non-JSON 2xx reply is accepted without a conversion
     * error.
     */
    @POST("api/v1/challenge/answers")
    Call<ResponseBody> setChallengeAnswers(@Header("Authorization") String token, @Body ReqStoreChallengeAnswer request);
    // ---- Legacy quiz engine, legacy analysis and practice (student-legacy)
    @POST("api/v1/legacy/quiz/fetch")
    Call<com.talnenia.connect.data.model.quiz.QuizDetails> fetchLegacyQuiz(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * Parsed into a Gson JsonObject tree, read by field name with calls such as get or
     * getAsJsonPrimitive; a top-level JSON array in the reply fails to convert.
     */
    @POST("api/v1/legacy/quiz/attempt")
    Call<com.google.gson.JsonObject> startLegacyAttempt(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * The path has no api/v1 prefix, so it resolves straight under the base URL: with a base path
     * ending in /svc/, the request goes to /svc/attempt/response/submit.
     */
    @POST("attempt/response/submit")
    Call<com.talnenia.connect.data.model.user.SuccessResponse> storeLegacyResponse(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * Returns a raw JsonObject like startLegacyAttempt; the Map body is written by Gson using each
     * value's runtime class.
     */
    @POST("api/v1/legacy/quiz/finish")
    Call<com.google.gson.JsonObject> finishLegacyAttempt(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * Map<String, Object> body: Gson writes a nested Map as a nested JSON object and a List as a
     * JSON array, so structured input can be sent without a request class, and any key mistake
     * goes unnoticed until the server answers.
     */
    @POST("api/v1/legacy/analysis/chapters")
    Call<List<com.talnenia.connect.data.model.analysis.ChapterAnalysis>> getLegacyChapterAnalysis(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * Same Map-in, list-out pattern as getLegacyChapterAnalysis, one level down with
     * SubtopicAnalysis items.
     */
    @POST("api/v1/legacy/analysis/subtopics")
    Call<List<com.talnenia.connect.data.model.analysis.SubtopicAnalysis>> getLegacySubtopicAnalysis(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * A single DetailedAnalysis object, not a list, unlike the two legacy analysis calls before
     * it.
     */
    @POST("api/v1/legacy/analysis/detailed")
    Call<com.talnenia.connect.data.model.analysis.DetailedAnalysis> getLegacyDetailedAnalysis(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * Answer class PracticeQuestions sits under data.model.quiz beside the QuizDetails that
     * fetchLegacyQuiz returns.
     */
    @POST("api/v1/practice/questions")
    Call<com.talnenia.connect.data.model.quiz.PracticeQuestions> getPracticeSet(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * Answer items are ReferenceItem from the parent UI's practice package, and the reply must be
     * a JSON array.
     */
    @POST("api/v1/practice/reference")
    Call<List<com.talnenia.connect.ui.parent.practice.referencefragment.ReferenceItem>> getReferenceMaterial(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * A list of ChallengeResult, posted under challenge/analysis in the same path family as the
     * typed challenge calls above.
     */
    @POST("api/v1/challenge/analysis")
    Call<List<com.talnenia.connect.ui.parent.practice.challenege.ChallengeResult>> getChallengeAnalysis(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * One Comparison object from the parent analysis package; with a Map request the keys sent are
     * whatever the caller puts in, checked by nothing at compile time.
     */
    @POST("api/v1/legacy/analysis/comparison")
    Call<com.talnenia.connect.ui.parent.analysis.Comparison> getLegacyComparison(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    // ---- end student-legacy


    // ---- Follow
    @POST("api/v1/follow/search")
    Call<List<RespUserSearch>> searchUser(@Header("Authorization") String token, @Body ReqUserList request);

    /**
     * The reply class is spelled RespFollowuser, with a lowercase u, and Java callers must
     * reference it exactly so.
     */
    @POST("api/v1/follow/follow")
    Call<RespFollowuser> followUser(@Header("Authorization") String token, @Body ReqFollowUser request);

    /**
     * Singular ReqMyFollower and RespMyFollower at follow/followers, distinct from the plural
     * classes of getFollowersList under challenge/followers.
     */
    @POST("api/v1/follow/followers")
    Call<RespMyFollower> getFollowUsers(@Header("Authorization") String token, @Body ReqMyFollower request);

    /**
     * Counterpart of getFollowUsers for the other direction of the relation, with its own
     * ReqMyFollowing and RespMyFollowing.
     */
    @POST("api/v1/follow/following")
    Call<RespMyFollowing> getFollowingUsers(@Header("Authorization") String token, @Body ReqMyFollowing request);

    /**
     * Returns RespPending; acceptUser beside it posts ReqAccept to follow/accept.
     */
    @POST("api/v1/follow/pending")
    Call<RespPending> getPendingUser(@Header("Authorization") String token, @Body ReqPending request);

    /**
     * Call semantics apply: an HTTP error status still lands in onResponse with a null body, so
     * success is checked before RespAccept is read.
     */
    @POST("api/v1/follow/accept")
    Call<RespAccept> acceptUser(@Header("Authorization") String token, @Body ReqAccept request);


    // ---- Doubts
    @POST("api/v1/doubts/mine")
    Call<Object> fetchMyDoubts(@Header("Authorization") String token, @Body ReqMyDoubts request);


    // ---- Leave, complaints, feedback
    @POST("api/v1/leave/request")
    Call<RespRequestLeave> requestLeave(@Header("Authorization") String token, @Body ReqRequestLeave request);

    /**
     * A JSON array of RespMyLeave; requestLeave above posts one new request and parses a single
     * RespRequestLeave.
     */
    @POST("api/v1/leave/mine")
    Call<List<RespMyLeave>> fetchMyLeaveRequest(@Header("Authorization") String token, @Body ReqMyLeave request);

    /**
     * Typed store call for complaints; the admin side reads complaints through fetchOrgComplaints
     * with a HashMap body.
     */
    @POST("api/v1/complaints/store")
    Call<RespStoreComplain> storeComplain(@Header("Authorization") String token, @Body ReqStoreComplain request);

    /**
     * One RespFetchUserComplains object wraps the result rather than a bare JSON array.
     */
    @POST("api/v1/complaints/mine")
    Call<RespFetchUserComplains> fetchUserComplains(@Header("Authorization") String token, @Body ReqFetchUserComplains request);

    /**
     * The path api/v1/feedback has no action segment, unlike the other areas in this interface.
     */
    @POST("api/v1/feedback")
    Call<RespFeedback> postFeedback(@Header("Authorization") String token, @Body ReqFeedback request);


    // ---- Fees and payments
    @POST("api/v1/fees/student")
    Call<List<RespStudentFees>> fetchStudentFeesDetails(@Header("Authorization") String token, @Body ReqStudentFees request);

    /**
     * Same request and response classes as fetchStudentFeesDetails, at the pending sub-path, so
     * one list display can serve both results.
     */
    @POST("api/v1/fees/student/pending")
    Call<List<RespStudentFees>> fetchStudentPayment(@Header("Authorization") String token, @Body ReqStudentFees request);

    /**
     * Init half of the student fee payment, parsed as RespStudentFeeInit; studentPaymentCallback
     * is the call that posts the outcome.
     */
    @POST("api/v1/fees/student/init")
    Call<RespStudentFeeInit> studentPaymentInit(@Header("Authorization") String token, @Body ReqStudentfeeInit request);

    /**
     * The student-side callback parses its reply as RespTutorPaymentCallBack, the class
     * tutorPaymentCallback also uses, so both callbacks are read by one class.
     */
    @POST("api/v1/fees/student/callback")
    Call<RespTutorPaymentCallBack> studentPaymentCallback(@Header("Authorization") String token, @Body ReqStudentfeeCallback request);

    /**
     * getPendingFeeReport takes the same ReqCollectedFeeReport and parses the same
     * RespCollectedFeeReport, differing only in the last path segment.
     */
    @POST("api/v1/fees/report/collected")
    Call<RespCollectedFeeReport> getFeeReport(@Header("Authorization") String token, @Body ReqCollectedFeeReport request);

    /**
     * Pending twin of getFeeReport; since the classes are shared, a field the server fills in only
     * one report comes back null or zero in the other.
     */
    @POST("api/v1/fees/report/pending")
    Call<RespCollectedFeeReport> getPendingFeeReport(@Header("Authorization") String token, @Body ReqCollectedFeeReport request);

    /**
     * Untyped Object answer; packages arrive as LinkedTreeMap and ArrayList values, with prices
     * and ids as Double.
     */
    @POST("api/v1/payment/packages")
    Call<Object> fetchSubscriptionPackage(@Header("Authorization") String token, @Body ReqSubscriptionPkg request);

    /**
     * Init call of the general payment flow, parsed as RespTransactionInit; getTransactionCallback
     * posts the outcome to payment/callback.
     */
    @POST("api/v1/payment/init")
    Call<RespTransactionInit> getTransactionInit(@Header("Authorization") String token, @Body ReqTransactionInit request);

    /**
     * Callback half of the general payment flow; ReqTransactionCallback is sent as JSON with its
     * null fields omitted.
     */
    @POST("api/v1/payment/callback")
    Call<RespTransactionCallback> getTransactionCallback(@Header("Authorization") String token, @Body ReqTransactionCallback request);

    /**
     * Takes an Authorization header even though the path says public; a null token makes Retrofit
     * send the request without that header.
     */
    @POST("api/v1/payment/public/init")
    Call<RespInitPublicPaymentGateway> initPublicPaymentGateway(@Header("Authorization") String token, @Body ReqInitPublicPaymentGateway request);

    /**
     * Tutor payment init, parsed as RespTutorPaymentInit, the same class initLicensePurchase
     * returns from admin/zoom/license/order.
     */
    @POST("api/v1/payment/tutor/init")
    Call<RespTutorPaymentInit> initTutorPayment(@Header("Authorization") String token, @Body ReqTutorPaymentInit request);

    /**
     * Tutor callback, sharing its RespTutorPaymentCallBack reply class with
     * studentPaymentCallback.
     */
    @POST("api/v1/payment/tutor/callback")
    Call<RespTutorPaymentCallBack> tutorPaymentCallback(@Header("Authorization") String token, @Body ReqTutorPaymentcallBack request);

    /**
     * License purchase callback; its reply class RespTutorCallback is distinct from
     * RespTutorPaymentCallBack despite the similar name.
     */
    @POST("api/v1/payment/license/callback")
    Call<RespTutorCallback> licensePurchaseCallback(@Header("Authorization") String token, @Body ReqLicensePurchaseCallback request);


    // ---- Store (student side): products, cart, checkout, course content
    @POST("api/v1/store/recommended")
    Call<RespRecomendedProd> fetchRecomendedProducts(@Header("Authorization") String token, @Body ReqRecomendedProd request);

    /**
     * A JSON array of RespFetchCart; this api/v1/store cart is separate from the
     * api/v1/marketplace cart calls further down, which return a RespCart object.
     */
    @POST("api/v1/store/cart")
    Call<List<RespFetchCart>> fetchCart(@Header("Authorization") String token, @Body ReqFetchCart request);

    /**
     * Adds through ReqStoreCart; fetchCart and removeItem use their own request classes for the
     * same store cart.
     */
    @POST("api/v1/store/cart/add")
    Call<RespStoreCart> storeCart(@Header("Authorization") String token, @Body ReqStoreCart request);

    /**
     * Parsed as RespCartRemove; removeFromMarketplaceCart removes from the marketplace cart
     * instead.
     */
    @POST("api/v1/store/cart/remove")
    Call<RespCartRemove> removeItem(@Header("Authorization") String token, @Body ReqCartRemove request);

    /**
     * Checkout init for the store cart, returning RespInitCheckout; storeCallback posts the
     * outcome to checkout/callback.
     */
    @POST("api/v1/store/checkout")
    Call<RespInitCheckout> initCheckout(@Header("Authorization") String token, @Body ReqInitCheckout request);

    /**
     * As a Call it runs once; a failed send is repeated with clone(), which reuses the same
     * ReqStoreCallback body.
     */
    @POST("api/v1/store/checkout/callback")
    Call<RespStoreCallback> storeCallback(@Header("Authorization") String token, @Body ReqStoreCallback request);

    /**
     * The only method here with no parameters at all: no Authorization header and no body, so the
     * categories are fetched anonymously.
     */
    @GET("api/v1/store/categories")
    Call<List<RespCategories>> fetchFilterCategories();

    /**
     * A list of RespExtractUrlItem, so one ReqExtractUrl can yield several entries or an empty
     * list.
     */
    @POST("api/v1/store/content/extract-url")
    Call<List<RespExtractUrlItem>> extractDirectUrl(@Header("Authorization") String token, @Body ReqExtractUrl request);


    // ---- Admin store
    @POST("api/v1/admin/store/products")
    Call<RespAdminProducts> getAdminStore(@Header("Authorization") String token, @Body ReqAdminProducts request);

    /**
     * Posts ReqRecommendProducts to recommend; getRecommendedProducts reads the list back from the
     * recommended path.
     */
    @POST("api/v1/admin/store/recommend")
    Call<RespRecommendProducts> recommendProducts(@Header("Authorization") String token, @Body ReqRecommendProducts request);

    /**
     * Parsed as RespDeleteProduct; nothing is sent until the Call is executed or enqueued.
     */
    @POST("api/v1/admin/store/delete")
    Call<RespDeleteProduct> deleteStoreProduct(@Header("Authorization") String token, @Body ReqDeleteProduct request);

    /**
     * Admin-side category list under admin/store/categories, separate from the anonymous GET
     * fetchFilterCategories and typed with RespProductCategory.
     */
    @POST("api/v1/admin/store/categories")
    Call<List<RespProductCategory>> fetchProductCategory(@Header("Authorization") String token, @Body ReqProductCategory request);

    /**
     * The reply class RespAddStoreProduct is also the one expireUserTokenApi parses.
     */
    @POST("api/v1/admin/store/add")
    Call<RespAddStoreProduct> addProductToStore(@Header("Authorization") String token, @Body ReqAddStoreProduct request);

    /**
     * A JSON array of RespRecommendedProducts; the request class ReqRecommendedProducts is also
     * the body class of expireUserTokenApi.
     */
    @POST("api/v1/admin/store/recommended")
    Call<List<RespRecommendedProducts>> getRecommendedProducts(@Header("Authorization") String token, @Body ReqRecommendedProducts request);

    /**
     * Admin purchase init under admin/store/purchase; adminStoreTransactionCallback below shares
     * that prefix.
     */
    @POST("api/v1/admin/store/purchase/init")
    Call<RespAdminStoreInit> adminStoreTransactionInit(@Header("Authorization") String token, @Body ReqAdminStoreInit request);

    /**
     * Posts the purchase outcome as ReqAdminStoreCallback and parses RespAdminStoreCallback.
     */
    @POST("api/v1/admin/store/purchase/callback")
    Call<RespAdminStoreCallback> adminStoreTransactionCallback(@Header("Authorization") String token, @Body ReqAdminStoreCallback request);


    // ---- Admin student search
    @POST("api/v1/admin/search/phone")
    Call<List<RespStudentDetailByPh>> fetchStudentDetailByPh(@Header("Authorization") String token, @Query("phone") String phone, @Body ReqStudentDetailByPh request);

    /**
     * POST with both a query and a body: the name is appended as ?name=..., a space in it sent
     * percent-encoded as %20, while ReqStudentDetailByPh goes in the JSON body; a null name drops
     * the query part.
     */
    @POST("api/v1/admin/search/name")
    Call<List<RespStudentDetailByPh>> fetchStudentDetailByName(@Header("Authorization") String token, @Query("name") String name, @Body ReqStudentDetailByPh request);

    /**
     * Roll variant of the same search; all three searches share ReqStudentDetailByPh and parse a
     * list of RespStudentDetailByPh.
     */
    @POST("api/v1/admin/search/roll")
    Call<List<RespStudentDetailByPh>> fetchStudentDetailByRoll(@Header("Authorization") String token, @Query("roll") String roll, @Body ReqStudentDetailByPh request);


    // ---- Live lectures (zoom)
    @POST("api/v1/zoom/keys")
    Call<RespZoomKey> fetchZoomMeetingKeys(@Header("Authorization") String token, @Body ReqZoomKey request);

    /**
     * The method name starts with a capital U, UpdateGoZoomMeetings, and Java callers must write
     * it that way.
     */
    @POST("api/v1/zoom/meetings/update")
    Call<RespUpdateZoomMeeting> UpdateGoZoomMeetings(@Header("Authorization") String token, @Body ReqUpdateZoomMeeting request);

    // ---- Marketplace: cart, checkout and payment status (CartViewModel), my courses, package details
    @POST("api/v1/marketplace/cart")
    Call<com.talnenia.connect.model.marketplace.RespCart> getMarketplaceCart(@Header("Authorization") String token);

    /**
     * Every marketplace cart call from getMarketplaceCart to commitMarketplaceCart parses
     * RespCart, so the reply to add, remove, coupon or checkout carries the same cart type as a
     * plain fetch.
     */
    @POST("api/v1/marketplace/cart/add")
    Call<com.talnenia.connect.model.marketplace.RespCart> addToMarketplaceCart(@Header("Authorization") String token, @Body com.talnenia.connect.model.marketplace.ReqAddToCart request);

    /**
     * The all flag becomes a query parameter: true gives cart/remove?all=true and false gives
     * ?all=false; as a primitive it is always sent and never dropped.
     */
    @POST("api/v1/marketplace/cart/remove")
    Call<com.talnenia.connect.model.marketplace.RespCart> removeFromMarketplaceCart(@Header("Authorization") String token, @Query("all") boolean all, @Body com.talnenia.connect.model.marketplace.ReqAddToCart request);

    /**
     * Map<String, String> body, written by Gson as a flat JSON object of the caller's keys, with
     * null values left out.
     */
    @POST("api/v1/marketplace/cart/coupon")
    Call<com.talnenia.connect.model.marketplace.RespCart> applyCouponCode(@Header("Authorization") String token, @Body java.util.Map<String, String> request);

    @POST("api/v1/marketplace/cart/coupon/remove")
    Call<com.talnenia.connect.model.marketplace.RespCart> removeCouponCode(@Header("Authorization") String token);

    /**
     * Checkout with a typed ReqCheckoutCart; the reply is the same RespCart as the other cart
     * calls.
     */
    @POST("api/v1/marketplace/cart/checkout")
    Call<com.talnenia.connect.model.marketplace.RespCart> checkoutMarketplaceCart(@Header("Authorization") String token, @Body com.talnenia.connect.model.marketplace.ReqCheckoutCart request);

    /**
     * Commit with ReqCommitCart; getPaymentStatus below reads the payment state by cart id through
     * a GET path.
     */
    @POST("api/v1/marketplace/cart/commit")
    Call<com.talnenia.connect.model.marketplace.RespCart> commitMarketplaceCart(@Header("Authorization") String token, @Body com.talnenia.connect.model.marketplace.ReqCommitCart request);

    @POST("api/v1/marketplace/my-courses")
    Call<com.talnenia.connect.model.marketplace.RespMyCourses> getMyCourses(@Header("Authorization") String token);

    /**
     * GET with the product id in the path, so id 15 gives api/v1/marketplace/products/15; the
     * answer uses RespPackageDetails, as getCourseContent does.
     */
    @GET("api/v1/marketplace/products/{id}")
    Call<com.talnenia.connect.model.marketplace.RespPackageDetails> getPackageDetails(@Header("Authorization") String token, @Path("id") String id);

    /**
     * Same RespPackageDetails class as getPackageDetails, reached through the courses path instead
     * of products.
     */
    @GET("api/v1/marketplace/courses/{id}/content")
    Call<com.talnenia.connect.model.marketplace.RespPackageDetails> getCourseContent(@Header("Authorization") String token, @Path("id") String id);

    /**
     * Path id and Map body together: course 15 with a one-entry map {k: v} posts {"k":"v"} to
     * api/v1/marketplace/courses/15/progress; a null id fails the call.
     */
    @POST("api/v1/marketplace/courses/{id}/progress")
    Call<com.talnenia.connect.model.marketplace.RespContentProgress> updateContentProgress(@Header("Authorization") String token, @Path("id") String id, @Body java.util.Map<String, String> request);

    /**
     * GET by cart id: cart 9 gives api/v1/marketplace/cart/9/payment-status; polling needs a new
     * Call per attempt, since each Call runs once.
     */
    @GET("api/v1/marketplace/cart/{cartId}/payment-status")
    Call<com.talnenia.connect.model.marketplace.RespPaymentStatus> getPaymentStatus(@Header("Authorization") String token, @Path("cartId") String cartId);

    /**
     * Map<String, Object> body, so values keep their runtime JSON type: an Integer 4 is written as
     * 4, not "4".
     */
    @POST("api/v1/marketplace/reviews")
    Call<com.talnenia.connect.model.ResponseMessage> submitCourseReview(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);

    // ---- Admin 1: batches, students, attendance, homework, content and video library, doubts, complaints,
    // ---- enquiries, events, feedback (the admin repositories of these screens)
    @POST("api/v1/admin/batch/organisation")
    Single<RespBatchesInOrganisation> fetchBatchesInOrganisation(@Header("Authorization") String token, @Body ReqBatchesInOrganisation request);
    /**
     * V2 request and response classes for the organisation batch list; fetchBatchesInOrganisation
     * without the suffix posts to the path without /v2.
     */
    @POST("api/v1/admin/batch/organisation/v2")
    Single<RespBatchesInOrganisationV2> fetchBatchesInOrganisationV2(@Header("Authorization") String token, @Body ReqBatchesInOrganisationV2 request);
    /**
     * Single overload of fetchOrgBatches that needs a token; it reuses ReqBatchesInOrganisation as
     * its body but parses RespAdminBatches.
     */
    @POST("api/v1/admin/batch/list")
    Single<RespAdminBatches> fetchOrgBatches(@Header("Authorization") String token, @Body ReqBatchesInOrganisation request);
    /**
     * The reply must be a JSON array; the Single then emits the list, and an empty array emits an
     * empty list rather than completing without a value.
     */
    @POST("api/v1/admin/batch/faculty")
    Single<List<RespFacultyBatch>> fetchFacultyBatches(@Header("Authorization") String token, @Body HashMap<String, String> request);
    /**
     * Returns RespFetchOrgCourses from the enquiry model package, reused here under the batch path
     * with ReqFetchOrgCourses.
     */
    @POST("api/v1/admin/batch/courses")
    Single<RespFetchOrgCourses> fetchLinkedCoursesInOrg(@Header("Authorization") String token, @Body ReqFetchOrgCourses request);
    /**
     * Students and faculty lists share ReqStudentsInBatch and RespStudentsInBatch, and
     * fetchFeeBatchStudents under admin/fees reuses them too.
     */
    @POST("api/v1/admin/batch/students")
    Single<RespStudentsInBatch> fetchStudentsInBatch(@Header("Authorization") String token, @Body ReqStudentsInBatch request);
    /**
     * Same request and response classes as fetchStudentsInBatch, at faculty/members.
     */
    @POST("api/v1/admin/batch/faculty/members")
    Single<RespStudentsInBatch> fetchFacultyInBatch(@Header("Authorization") String token, @Body ReqStudentsInBatch request);
    /**
     * Same RespStudentsInBatch reply as the two lists before it, but with an untyped
     * HashMap<String, Object> body.
     */
    @POST("api/v1/admin/batch/pending")
    Single<RespStudentsInBatch> fetchPendingStudents(@Header("Authorization") String token, @Body HashMap<String, Object> request);
    /**
     * The action path value selects the operation: action v posts the same
     * ReqApprovePendingStudents body to api/v1/admin/batch/pending/v; a null action fails the
     * call.
     */
    @POST("api/v1/admin/batch/pending/{action}")
    Single<RespApprovePendingStudents> updatePendingStudents(@Header("Authorization") String token, @Path("action") String action, @Body ReqApprovePendingStudents request);
    /**
     * Phone and e-mail variants share ReqAddStudent and RespAddStudent, differing only by the
     * /email suffix.
     */
    @POST("api/v1/admin/batch/student/add")
    Single<RespAddStudent> addStudent(@Header("Authorization") String token, @Body ReqAddStudent request);
    /**
     * E-mail twin of addStudent; the server tells them apart by path alone.
     */
    @POST("api/v1/admin/batch/student/add/email")
    Single<RespAddStudent> addStudentWithEmail(@Header("Authorization") String token, @Body ReqAddStudent request);
    /**
     * Faculty add also parses RespAddStudent, the reply class of the student calls, with
     * ReqAddFaculty as body.
     */
    @POST("api/v1/admin/batch/faculty/add")
    Single<RespAddStudent> addFaculty(@Header("Authorization") String token, @Body ReqAddFaculty request);
    /**
     * E-mail twin of addFaculty with the same classes.
     */
    @POST("api/v1/admin/batch/faculty/add/email")
    Single<RespAddStudent> addFacultyWithEmail(@Header("Authorization") String token, @Body ReqAddFaculty request);
    /**
     * Overload pair with the parent-portal addParentRelation(String, Map): Java picks the most
     * specific match, so an argument whose static type is HashMap selects this one
     * (api/v1/admin/batch/parent/add, RespBatchAction), and only a value declared as a plain Map
     * reaches the other.
     */
    @POST("api/v1/admin/batch/parent/add")
    Single<RespBatchAction> addParentRelation(@Header("Authorization") String token, @Body HashMap<String, Object> request);
    /**
     * Sends ReqEventCreate, the event model, as the announcement body; the reply is the shared
     * RespBatchAction.
     */
    @POST("api/v1/admin/batch/announcement")
    Single<RespBatchAction> makeAnnouncement(@Header("Authorization") String token, @Body ReqEventCreate request);
    /**
     * The batch mutations clone, delete, add, update and restore all parse RespBatchAction, so one
     * result handler serves them.
     */
    @POST("api/v1/admin/batch/clone")
    Single<RespBatchAction> cloneBatch(@Header("Authorization") String token, @Body ReqCloneBatch request);
    /**
     * Delete with ReqDeleteBatch; restoreBatch below posts ReqRestoreBatch to the restore path.
     */
    @POST("api/v1/admin/batch/delete")
    Single<RespBatchAction> deleteBatch(@Header("Authorization") String token, @Body ReqDeleteBatch request);
    /**
     * The method is named registerBatch while the path ends in batch/add; the body is ReqAddBatch.
     */
    @POST("api/v1/admin/batch/add")
    Single<RespBatchAction> registerBatch(@Header("Authorization") String token, @Body ReqAddBatch request);
    /**
     * Update with ReqBatchUpdate; Gson omits null fields, so a field left null is absent from the
     * JSON sent rather than sent as null.
     */
    @POST("api/v1/admin/batch/update")
    Single<RespBatchAction> updateBatch(@Header("Authorization") String token, @Body ReqBatchUpdate request);
    /**
     * Restore with ReqRestoreBatch and the same reply class as delete.
     */
    @POST("api/v1/admin/batch/restore")
    Single<RespBatchAction> restoreBatch(@Header("Authorization") String token, @Body ReqRestoreBatch request);
    /**
     * Parsed as RespChangePassword, the class changePassword in the auth group also returns.
     */
    @POST("api/v1/admin/batch/student/password")
    Single<RespChangePassword> changeStudentPassword(@Header("Authorization") String token, @Body ReqChangeStudentPassword request);
    /**
     * Single: the delete request is sent once per subscription, so subscribing twice sends it
     * twice.
     */
    @POST("api/v1/admin/batch/student/delete")
    Single<RespBatchAction> deleteUser(@Header("Authorization") String token, @Body ReqUserDelete request);
    /**
     * notifyStudent and sendMessage differ only in path and body class; both parse
     * RespBatchAction.
     */
    @POST("api/v1/admin/batch/student/notify")
    Single<RespBatchAction> notifyStudent(@Header("Authorization") String token, @Body ReqNotifyStudent request);
    /**
     * Posts ReqSendMessage to student/message; like the other Singles it runs on the subscribing
     * thread.
     */
    @POST("api/v1/admin/batch/student/message")
    Single<RespBatchAction> sendMessage(@Header("Authorization") String token, @Body ReqSendMessage request);
    /**
     * Parsed as RespUserProfileDetail from ReqUserProfileDetail; updateStudentProfile below writes
     * back through a different class.
     */
    @POST("api/v1/admin/batch/student/profile")
    Single<RespUserProfileDetail> fetchUserProfileDetail(@Header("Authorization") String token, @Body ReqUserProfileDetail request);
    /**
     * Uses the batch package's ReqUpdateProfile, written fully qualified because the student
     * profile ReqUpdateProfile is imported under the same simple name.
     */
    @POST("api/v1/admin/batch/student/profile/update")
    Single<RespBatchAction> updateStudentProfile(@Header("Authorization") String token, @Body com.talnenia.connect.admin.model.batch.ReqUpdateProfile request);
    /**
     * Posts ReqUpdateStudentBatch and parses RespBatchAction.
     */
    @POST("api/v1/admin/batch/student/batches")
    Single<RespBatchAction> updateStudentBatches(@Header("Authorization") String token, @Body ReqUpdateStudentBatch request);
    @Multipart
    @POST("api/v1/upload")
    Single<UploadResponse> uploadFile(@Header("Authorization") String token, @Part MultipartBody.Part file);
    /**
     * Mixed parts: file is the caller-built Part, while orgId and batchId become parts named orgId
     * and batchId whose content type comes from each RequestBody, so text/plain values arrive as
     * simple form fields.
     */
    @Multipart
    @POST("api/v1/admin/batch/student/excel")
    Single<RespBatchAction> uploadStudentsExcel(@Header("Authorization") String token, @Part MultipartBody.Part file,
                                                @Part("orgId") RequestBody orgId, @Part("batchId") RequestBody batchId);
    /**
     * A JSON array of RespChatUsers, selected by whatever keys the HashMap<String, String>
     * carries.
     */
    @POST("api/v1/admin/chat/users")
    Single<List<RespChatUsers>> fetchChatUsers(@Header("Authorization") String token, @Body HashMap<String, String> request);
    /**
     * A JSON array of RespFetchBatchAttendance; store and update below take their own request
     * classes and parse RespBatchAction.
     */
    @POST("api/v1/admin/attendance/fetch")
    Single<List<RespFetchBatchAttendance>> fetchBatchAttendance(@Header("Authorization") String token, @Body ReqFetchBatchAttendance request);
    /**
     * Stores with ReqStoreBatchAttendance; updateBatchAttendance uses ReqUpdateBatchAttendance at
     * the update path.
     */
    @POST("api/v1/admin/attendance/store")
    Single<RespBatchAction> storeBatchAttendance(@Header("Authorization") String token, @Body ReqStoreBatchAttendance request);
    /**
     * Update counterpart of storeBatchAttendance with the same reply class.
     */
    @POST("api/v1/admin/attendance/update")
    Single<RespBatchAction> updateBatchAttendance(@Header("Authorization") String token, @Body ReqUpdateBatchAttendance request);
    /**
     * Admin content folders reuse the student-side ReqBatchWiseContent and RespBatchWiseContent
     * from model.content.
     */
    @POST("api/v1/admin/content/folders")
    Single<List<RespBatchWiseContent>> fetchBatchWiseContent(@Header("Authorization") String token, @Body ReqBatchWiseContent request);
    /**
     * Folder store, update and delete each have their own request class and all parse
     * RespBatchAction.
     */
    @POST("api/v1/admin/content/folder/store")
    Single<RespBatchAction> storeFolder(@Header("Authorization") String token, @Body ReqStoreFolder request);
    /**
     * Update with ReqFolderUpdate; null fields are omitted from the JSON.
     */
    @POST("api/v1/admin/content/folder/update")
    Single<RespBatchAction> updateFolder(@Header("Authorization") String token, @Body ReqFolderUpdate request);
    /**
     * Delete with ReqFolderDelete.
     */
    @POST("api/v1/admin/content/folder/delete")
    Single<RespBatchAction> deleteFolder(@Header("Authorization") String token, @Body ReqFolderDelete request);
    /**
     * Action in the path: action v posts to api/v1/admin/content/subfolder/v with a string map
     * body; a null action fails the call.
     */
    @POST("api/v1/admin/content/subfolder/{action}")
    Single<RespBatchAction> saveSubFolder(@Header("Authorization") String token, @Path("action") String action, @Body HashMap<String, String> request);
    /**
     * Returns FilesItem entries, the class fetchSubfolderWiseContent also returns to students.
     */
    @POST("api/v1/admin/content/files")
    Single<List<FilesItem>> fetchFolderFiles(@Header("Authorization") String token, @Body HashMap<String, String> request);
    /**
     * Like saveSubFolder the path carries the action, but this body is HashMap<String, Object>, so
     * non-string values keep their JSON type.
     */
    @POST("api/v1/admin/content/file/{action}")
    Single<RespBatchAction> saveFolderFile(@Header("Authorization") String token, @Path("action") String action, @Body HashMap<String, Object> request);
    /**
     * Video classes come back as RespFetchVideoBatch items; create, update and delete below each
     * have their own request class.
     */
    @POST("api/v1/admin/video/classes")
    Single<List<RespFetchVideoBatch>> fetchVideoBatches(@Header("Authorization") String token, @Body ReqFetchVideoBatch request);
    /**
     * Create with ReqCreateVideoClass, parsed as RespBatchAction.
     */
    @POST("api/v1/admin/video/class/create")
    Single<RespBatchAction> createVideoClass(@Header("Authorization") String token, @Body ReqCreateVideoClass request);
    /**
     * Update with ReqUpdateVideoClass.
     */
    @POST("api/v1/admin/video/class/update")
    Single<RespBatchAction> updateVideoClass(@Header("Authorization") String token, @Body ReqUpdateVideoClass request);
    /**
     * Delete with ReqDeleteClass, named without the Video prefix the other two use.
     */
    @POST("api/v1/admin/video/class/delete")
    Single<RespBatchAction> deleteVideoClass(@Header("Authorization") String token, @Body ReqDeleteClass request);
    /**
     * Video sections reuse ReqVideoDetails and RespVideoDetails from the liveclasses model
     * package.
     */
    @POST("api/v1/admin/video/sections")
    Single<List<RespVideoDetails>> fetchVideoDetails(@Header("Authorization") String token, @Body ReqVideoDetails request);
    /**
     * Section create, update and delete mirror the class calls and parse RespBatchAction.
     */
    @POST("api/v1/admin/video/section/create")
    Single<RespBatchAction> createVideoSection(@Header("Authorization") String token, @Body ReqCreateVideoSection request);
    /**
     * Update with ReqUpdateVideoSection.
     */
    @POST("api/v1/admin/video/section/update")
    Single<RespBatchAction> updateVideoSection(@Header("Authorization") String token, @Body ReqUpdateVideoSection request);
    /**
     * Delete with ReqDeleteSection.
     */
    @POST("api/v1/admin/video/section/delete")
    Single<RespBatchAction> deleteVideoSection(@Header("Authorization") String token, @Body ReqDeleteSection request);
    /**
     * Lectures arrive as a JSON array of RespLecturesList.
     */
    @POST("api/v1/admin/video/lectures")
    Single<List<RespLecturesList>> fetchVideoLectures(@Header("Authorization") String token, @Body ReqLecturesList request);
    /**
     * Lecture create, update and delete all parse RespAddLecture rather than RespBatchAction.
     */
    @POST("api/v1/admin/video/lecture/create")
    Single<RespAddLecture> addVideoLecture(@Header("Authorization") String token, @Body ReqAddLecture request);
    /**
     * Update with ReqUpdateLecture and the same RespAddLecture reply.
     */
    @POST("api/v1/admin/video/lecture/update")
    Single<RespAddLecture> updateVideoLecture(@Header("Authorization") String token, @Body ReqUpdateLecture request);
    /**
     * Delete with ReqLectureDelete, again parsed as RespAddLecture.
     */
    @POST("api/v1/admin/video/lecture/delete")
    Single<RespAddLecture> deleteVideoLecture(@Header("Authorization") String token, @Body ReqLectureDelete request);
    /**
     * Parsed into a list of RespFetchLectureLogNew items from ReqFetchLectureLog.
     */
    @POST("api/v1/admin/video/lecture/log")
    Single<List<RespFetchLectureLogNew>> fetchLectureLog(@Header("Authorization") String token, @Body ReqFetchLectureLog request);
    /**
     * Complaints list keyed by a string map; replyToComplaint next parses RespFeedbackMessage, the
     * feedback reply class.
     */
    @POST("api/v1/admin/complaints")
    Single<List<RespOrgComplaints>> fetchOrgComplaints(@Header("Authorization") String token, @Body HashMap<String, String> request);
    /**
     * Reply posted as a string map, so every value the caller sends is a JSON string.
     */
    @POST("api/v1/admin/complaints/reply")
    Single<RespFeedbackMessage> replyToComplaint(@Header("Authorization") String token, @Body HashMap<String, String> request);
    /**
     * Enquiries as a JSON array of RespFetchEnquiry from ReqFetchEnquiry.
     */
    @POST("api/v1/admin/enquiry/list")
    Single<List<RespFetchEnquiry>> fetchEnquiries(@Header("Authorization") String token, @Body ReqFetchEnquiry request);
    /**
     * Store parses its own RespStoreEnquiry, while delete and SMS below parse RespBatchAction.
     */
    @POST("api/v1/admin/enquiry/store")
    Single<RespStoreEnquiry> storeEnquiry(@Header("Authorization") String token, @Body ReqStoreEnquiry request);
    /**
     * Delete with ReqDeleteEnquiry.
     */
    @POST("api/v1/admin/enquiry/delete")
    Single<RespBatchAction> deleteEnquiry(@Header("Authorization") String token, @Body ReqDeleteEnquiry request);
    /**
     * Posts ReqSendSms to enquiry/sms.
     */
    @POST("api/v1/admin/enquiry/sms")
    Single<RespBatchAction> sendEnquirySms(@Header("Authorization") String token, @Body ReqSendSms request);
    /**
     * Admin events parse RespViewEvents while the student viewEvents parses RespEvents, both from
     * a ReqViewEvents body.
     */
    @POST("api/v1/admin/events/list")
    Single<List<RespViewEvents>> fetchAdminEvents(@Header("Authorization") String token, @Body ReqViewEvents request);
    /**
     * Object-valued map body, so numbers and booleans the caller puts in are written as JSON
     * numbers and booleans, and nested maps as nested objects.
     */
    @POST("api/v1/admin/events/create")
    Single<RespBatchAction> createAdminEvent(@Header("Authorization") String token, @Body HashMap<String, Object> request);
    /**
     * String map body; every value is written as a JSON string.
     */
    @POST("api/v1/admin/events/delete")
    Single<RespBatchAction> deleteAdminEvent(@Header("Authorization") String token, @Body HashMap<String, String> request);
    /**
     * V2 feedback fetch; storeAdminFeedbackV2 and submitAdminFeedback both parse
     * RespFeedbackMessage.
     */
    @POST("api/v1/admin/feedback/v2")
    Single<RespFetchAdminFeedbackV2> fetchAdminFeedbackV2(@Header("Authorization") String token, @Body ReqAdminFeedback request);
    /**
     * Stores through an Object map at the v2 path.
     */
    @POST("api/v1/admin/feedback/v2/store")
    Single<RespFeedbackMessage> storeAdminFeedbackV2(@Header("Authorization") String token, @Body HashMap<String, Object> request);
    /**
     * Unversioned store path with the typed ReqAdminFeedback, the same class fetchAdminFeedbackV2
     * sends.
     */
    @POST("api/v1/admin/feedback/store")
    Single<RespFeedbackMessage> submitAdminFeedback(@Header("Authorization") String token, @Body ReqAdminFeedback request);
    /**
     * Doubts list as a JSON array of RespAdminDoubt.
     */
    @POST("api/v1/admin/doubts")
    Single<List<RespAdminDoubt>> fetchAdminDoubts(@Header("Authorization") String token, @Body HashMap<String, String> request);
    /**
     * One DoubtDetails object per reply.
     */
    @POST("api/v1/admin/doubts/details")
    Single<DoubtDetails> fetchDoubtDetails(@Header("Authorization") String token, @Body HashMap<String, String> request);
    /**
     * Answer posted as a string map and parsed as DoubtPostResponse.
     */
    @POST("api/v1/admin/doubts/answer")
    Single<DoubtPostResponse> postDoubtAnswer(@Header("Authorization") String token, @Body HashMap<String, String> request);
    /**
     * Subject and chapter filters both return FilterItem lists.
     */
    @POST("api/v1/admin/doubts/subjects")
    Single<List<FilterItem>> fetchDoubtSubjects(@Header("Authorization") String token, @Body HashMap<String, String> request);
    /**
     * Chapter filter, same FilterItem class and string map body as the subject one.
     */
    @POST("api/v1/admin/doubts/chapters")
    Single<List<FilterItem>> fetchDoubtChapters(@Header("Authorization") String token, @Body HashMap<String, String> request);
    /**
     * Parsed as one RespShowAssignment object rather than a list.
     */
    @POST("api/v1/admin/assignment/list")
    Single<RespShowAssignment> fetchAdminAssignments(@Header("Authorization") String token, @Body HashMap<String, String> request);
    /**
     * Details parsed as RespFetchAssignmentDetails.
     */
    @POST("api/v1/admin/assignment/details")
    Single<RespFetchAssignmentDetails> fetchAdminAssignmentDetails(@Header("Authorization") String token, @Body HashMap<String, String> request);
    /**
     * Takes the typed ReqFetchStudentSubmission, the class the student fetchMySubmission also
     * sends.
     */
    @POST("api/v1/admin/assignment/submissions")
    Single<List<RespAssignmentDetails>> fetchAssignmentSubmissions(@Header("Authorization") String token, @Body ReqFetchStudentSubmission request);
    /**
     * Attachments as a JSON array of RespSubmissionAttachments.
     */
    @POST("api/v1/admin/assignment/submission")
    Single<List<RespSubmissionAttachments>> fetchStudentSubmission(@Header("Authorization") String token, @Body HashMap<String, String> request);
    /**
     * Evaluation through an Object map, so marks given as numbers stay JSON numbers.
     */
    @POST("api/v1/admin/assignment/evaluate")
    Single<RespBatchAction> evaluateAssignment(@Header("Authorization") String token, @Body HashMap<String, Object> request);
    /**
     * Delete with a string map body.
     */
    @POST("api/v1/admin/assignment/delete")
    Single<RespBatchAction> deleteAssignment(@Header("Authorization") String token, @Body HashMap<String, String> request);
    /**
     * Save with an Object map body.
     */
    @POST("api/v1/admin/assignment/save")
    Single<RespBatchAction> saveAssignment(@Header("Authorization") String token, @Body HashMap<String, Object> request);
    /**
     * Despite the name, the reply is converted from JSON into RespBatchAction, not returned as raw
     * bytes.
     */
    @POST("api/v1/admin/assignment/report")
    Single<RespBatchAction> downloadAssignmentReport(@Header("Authorization") String token, @Body HashMap<String, String> request);
    /**
     * Device lists come from the devicelock model package; this one parses RespAllDevices items.
     */
    @POST("api/v1/admin/devices/batch")
    Single<List<com.talnenia.connect.devicelock.model.RespAllDevices>> fetchBatchDevices(@Header("Authorization") String token, @Body HashMap<String, String> request);
    /**
     * Per-user devices as ResponseItem from devicelock, a different class from the zoom
     * ResponseItem used by fetchCoachingLiveClasses.
     */
    @POST("api/v1/admin/devices/user")
    Single<List<com.talnenia.connect.devicelock.model.ResponseItem>> fetchUserDevices(@Header("Authorization") String token, @Body HashMap<String, String> request);
    /**
     * Removal parsed as RespDeviceMessage, the class updateDeviceLimit also returns.
     */
    @POST("api/v1/admin/devices/remove")
    Single<com.talnenia.connect.devicelock.model.RespDeviceMessage> removeDevice(@Header("Authorization") String token, @Body HashMap<String, String> request);
    /**
     * Limit read as RespOrgDeviceLimit.
     */
    @POST("api/v1/admin/devices/limit")
    Single<com.talnenia.connect.devicelock.model.RespOrgDeviceLimit> fetchDeviceLimit(@Header("Authorization") String token, @Body HashMap<String, String> request);
    /**
     * Object map body, so a numeric limit is sent as a JSON number.
     */
    @POST("api/v1/admin/devices/limit/update")
    Single<com.talnenia.connect.devicelock.model.RespDeviceMessage> updateDeviceLimit(@Header("Authorization") String token, @Body HashMap<String, Object> request);
    // ---- admin-2: admin home, revenue, fees, fee stats, fee dashboard, live classes, leads, notifications,
    // join requests, admin quizzes, support (the view models' repositories) ----
    @POST("admin/carousel/app")
    Single<List<RespAppCarousel>> fetchAppCarousel(@Header("Authorization") String auth, @Body ReqCarousel req);

    /**
     * The path has no api/v1 prefix, like the rest of this group, and the id sits mid-path: id 5
     * gives admin/carousel/app/5/seen under the base URL.
     */
    @POST("admin/carousel/app/{id}/seen")
    Single<RespAdminMessage> updateAppCarousel(@Header("Authorization") String auth, @Path("id") String id, @Body ReqAdminQuery req);

    /**
     * Many calls in this group share ReqAdminQuery as their body, so one class is read differently
     * per endpoint, as the notes on unpublishQuiz and fetchAdminQuizzes show.
     */
    @POST("admin/tutor-fees")
    Single<List<RespTutorFees>> getTutorFees(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * Parsed as one RespAdminDashboardProgress object.
     */
    @POST("admin/dashboard/progress")
    Single<RespAdminDashboardProgress> getAdminDashboardProgress(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * Purchase totals as RespProductPurchaseTotals.
     */
    @POST("admin/revenue/purchase-totals")
    Single<RespProductPurchaseTotals> fetchProductPurchaseTotals(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * Transaction history as RespFetchStudentTransactionHistory.
     */
    @POST("admin/revenue/student-history")
    Single<RespFetchStudentTransactionHistory> fetchStudentTransactionHistory(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * Date-wise revenue as RespDateWiseRevenue.
     */
    @POST("admin/revenue/date-wise")
    Single<RespDateWiseRevenue> fetchDateWiseRevenue(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * Comparison as RespRevenueComparison.
     */
    @POST("admin/revenue/comparison")
    Single<RespRevenueComparison> fetchRevenueComparison(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * Parsed as RespFeeTotals, the class both pending-fee total calls also return.
     */
    @POST("admin/fees/revenue-total")
    Single<RespFeeTotals> fetchTotalFeeRevenue(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * admin/fees/pending-total and admin/fees/pending/total are different paths: this one takes
     * ReqAdminQuery, while fetchPendingFeesTotal takes ReqPendingFeesTotal, and both parse
     * RespFeeTotals.
     */
    @POST("admin/fees/pending-total")
    Single<RespFeeTotals> fetchTotalPendingFees(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * Chart data as RespFetchFeeTransChart.
     */
    @POST("admin/fees/transactions/chart")
    Single<RespFetchFeeTransChart> fetchFeeTransactionChart(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * Shares admin/fees/student-transactions with fetchFeeDashboardTransactions but parses
     * RespStudentFeesTransaction; the same reply is read into whichever class the caller picks.
     */
    @POST("admin/fees/student-transactions")
    Single<RespStudentFeesTransaction> fetchStudentFeesTransactions(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * Parsed as RespAdminMessage, the plain message class most mutations in this group return.
     */
    @POST("admin/store/cart/notify")
    Single<RespAdminMessage> notifyCartStudents(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * One RespCsmDetails object.
     */
    @POST("admin/csm")
    Single<RespCsmDetails> fetchCsmDetails(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * Revenue metrics as RespRevenueMetrics.
     */
    @POST("admin/revenue/metrics")
    Single<RespRevenueMetrics> getRevenueMetrics(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * Product revenue as RespRevenueProducts; getRevenueProductInfo further down reads one product
     * from the singular path.
     */
    @POST("admin/revenue/products")
    Single<RespRevenueProducts> getRevenueProducts(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * Top revenue as RespRevenueTop.
     */
    @POST("admin/revenue/top")
    Single<RespRevenueTop> getTopRevenueInfo(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * Parsed only as RespAdminMessage.
     */
    @POST("admin/fees/account/approval")
    Single<RespAdminMessage> fetchAccountApproval(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * Validity also read as RespAdminMessage.
     */
    @POST("admin/fees/account/validity")
    Single<RespAdminMessage> fetchBankAccountValidity(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * Typed ReqBankAccount body, one of the few calls in this group that does not send
     * ReqAdminQuery.
     */
    @POST("admin/fees/account")
    Single<RespAdminMessage> storeBankAccount(@Header("Authorization") String auth, @Body ReqBankAccount req);

    /**
     * Installments as a JSON array of RespIndividualFees.
     */
    @POST("admin/fees/student")
    Single<List<RespIndividualFees>> fetchStudentInstallments(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * Delete through ReqAdminQuery.
     */
    @POST("admin/fees/student/delete")
    Single<RespAdminMessage> deleteStudentFees(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * Student fee store, batch fee store and student fee update all send ReqStoreFees and parse
     * RespAdminMessage.
     */
    @POST("admin/fees/student/store")
    Single<RespAdminMessage> storeStudentFees(@Header("Authorization") String auth, @Body ReqStoreFees req);

    /**
     * Batch variant of storeStudentFees with the same body class.
     */
    @POST("admin/fees/batch/store")
    Single<RespAdminMessage> storeBatchFees(@Header("Authorization") String auth, @Body ReqStoreFees req);

    /**
     * Update variant with the same ReqStoreFees class; Gson drops its null fields.
     */
    @POST("admin/fees/student/update")
    Single<RespAdminMessage> updateStudentFees(@Header("Authorization") String auth, @Body ReqStoreFees req);

    /**
     * Parsed as RespBatchesInOrganisation, the class fetchBatchesInOrganisation returns from its
     * own path.
     */
    @POST("admin/fees/batches")
    Single<RespBatchesInOrganisation> fetchFeeBatches(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * Typed ReqPendingFees body and RespPendingFees reply.
     */
    @POST("admin/fees/pending")
    Single<RespPendingFees> fetchPendingFees(@Header("Authorization") String auth, @Body ReqPendingFees req);

    /**
     * Slash-separated pending/total, distinct from the hyphenated pending-total of
     * fetchTotalPendingFees.
     */
    @POST("admin/fees/pending/total")
    Single<RespFeeTotals> fetchPendingFeesTotal(@Header("Authorization") String auth, @Body ReqPendingFeesTotal req);

    /**
     * Notice to one student through ReqAdminQuery.
     */
    @POST("admin/fees/student/notify")
    Single<RespAdminMessage> notifyStudentFee(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * Typed ReqModifyFeesDate body.
     */
    @POST("admin/fees/student/modify-date")
    Single<RespAdminMessage> modifyFeesDate(@Header("Authorization") String auth, @Body ReqModifyFeesDate req);

    /**
     * Notice to pending-fee students through ReqAdminQuery.
     */
    @POST("admin/fees/pending/notify")
    Single<RespAdminMessage> notifyPendingFeeStudents(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * Same path as fetchStudentFeesTransactions, parsed here as RespFetchFeeTransactions.
     */
    @POST("admin/fees/student-transactions")
    Single<RespFetchFeeTransactions> fetchFeeDashboardTransactions(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * Licenses as a JSON array of RespFetchLicense.
     */
    @POST("admin/zoom/licenses")
    Single<List<RespFetchLicense>> fetchZoomLicenses(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * Meetings as a JSON array of RespGoZoomMeeting.
     */
    @POST("admin/zoom/meetings")
    Single<List<RespGoZoomMeeting>> fetchZoomMeetings(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * Typed ReqScheduleZoomMeeting, the body class initLicensePurchase also sends.
     */
    @POST("admin/zoom/meetings/schedule")
    Single<RespAdminMessage> scheduleZoomMeeting(@Header("Authorization") String auth, @Body ReqScheduleZoomMeeting req);

    /**
     * Finish through ReqAdminQuery.
     */
    @POST("admin/zoom/meetings/finish")
    Single<RespAdminMessage> finishZoomMeetings(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * Credential update through ReqAdminQuery.
     */
    @POST("admin/zoom/credential")
    Single<RespAdminMessage> updateZoomCredential(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * History as a JSON array of RespZoomMeetingList.
     */
    @POST("admin/zoom/history")
    Single<List<RespZoomMeetingList>> fetchZoomMeetingHistory(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * Attendance as a JSON array of RespStudentsAttendanceList.
     */
    @POST("admin/zoom/attendance")
    Single<List<RespStudentsAttendanceList>> fetchZoomAttendance(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * ReqLeads serves as the body of both fetchLeads and addLead.
     */
    @POST("admin/leads")
    Single<List<RespFetchLeads>> fetchLeads(@Header("Authorization") String auth, @Body ReqLeads req);

    /**
     * Add with the same ReqLeads class as the fetch.
     */
    @POST("admin/leads/add")
    Single<RespAdminMessage> addLead(@Header("Authorization") String auth, @Body ReqLeads req);

    /**
     * Typed ReqAddMultipleLeads body.
     */
    @POST("admin/leads/add-multiple")
    Single<RespAdminMessage> addMultipleLeads(@Header("Authorization") String auth, @Body ReqAddMultipleLeads req);

    /**
     * Update parsed as RespUpdateLead rather than RespAdminMessage.
     */
    @POST("admin/leads/update")
    Single<RespUpdateLead> updateLead(@Header("Authorization") String auth, @Body ReqUpdateLead req);

    /**
     * Parsed as ResQuizByBatch, spelled Res rather than Resp.
     */
    @POST("admin/quiz/batches")
    Single<ResQuizByBatch> fetchQuizBatches(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /** id is the quiz, dateRange carries the batch it leaves. */
    @POST("admin/quiz/unpublish")
    Single<RespAdminMessage> unpublishQuiz(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * Typed ReqQuizPublish, while unpublishQuiz above sends ReqAdminQuery.
     */
    @POST("admin/quiz/publish")
    Single<RespAdminMessage> publishQuiz(@Header("Authorization") String auth, @Body ReqQuizPublish req);

    /**
     * Report rows as a JSON array of RespQuizReportItem.
     */
    @POST("admin/quiz/report")
    Single<List<RespQuizReportItem>> fetchQuizSummaryReport(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * Unattempted rows as a JSON array of RespUnattemptedQuizItem.
     */
    @POST("admin/quiz/unattempted")
    Single<List<RespUnattemptedQuizItem>> fetchQuizUnattempted(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * Scheduled notifications as a list.
     */
    @POST("admin/notifications/scheduled")
    Single<List<RespScheduledNotifications>> fetchScheduledNotifications(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * Sent notifications as a list of RespSentNotifications.
     */
    @POST("admin/notifications/sent")
    Single<List<RespSentNotifications>> fetchSentNotifications(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * Templates as a list of RespTemplateNotifications.
     */
    @POST("admin/notifications/templates")
    Single<List<RespTemplateNotifications>> fetchTemplateNotifications(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * Deletes a scheduled notification through ReqAdminQuery.
     */
    @POST("admin/notifications/scheduled/delete")
    Single<RespAdminMessage> deleteScheduledNotification(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * Deletes a template through ReqAdminQuery.
     */
    @POST("admin/notifications/templates/delete")
    Single<RespAdminMessage> deleteNotificationTemplate(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * Parsed into RespReceivedNotification, the class the student fetchMyReceivedNotifications
     * also returns.
     */
    @POST("admin/notifications/received")
    Single<List<RespReceivedNotification>> fetchReceivedNotifications(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * Audience options as one RespNotificationAudience object.
     */
    @POST("admin/notifications/audience")
    Single<RespNotificationAudience> fetchNotificationAudience(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * Typed ReqNotificationAudience body, parsed as RespNotificationUsers.
     */
    @POST("admin/notifications/audience/count")
    Single<RespNotificationUsers> countNotificationUsers(@Header("Authorization") String auth, @Body ReqNotificationAudience req);

    /**
     * Typed ReqSendNotification body, parsed as RespSendNotification.
     */
    @POST("admin/notifications/send")
    Single<RespSendNotification> sendNotification(@Header("Authorization") String auth, @Body ReqSendNotification req);

    /**
     * A single caller-built Part; its form field name is whatever the caller set when creating it,
     * since no name is given here.
     */
    @Multipart
    @POST("admin/notifications/banner")
    Single<RespBannerUpload> uploadNotificationBanner(@Header("Authorization") String auth, @Part MultipartBody.Part file);

    /**
     * Text parts orgId, concernType, issueType and description plus a list of file parts: each
     * list element becomes its own part, a null list or a null element adds nothing, and an empty
     * list still leaves the four text parts.
     */
    @Multipart
    @POST("admin/support/issue")
    Single<RespAdminMessage> sendSupportIssue(@Header("Authorization") String auth, @Part("orgId") RequestBody orgId,
            @Part("concernType") RequestBody concernType, @Part("issueType") RequestBody issueType,
            @Part("description") RequestBody description, @Part List<MultipartBody.Part> attachments);

    /**
     * Typed ReqPendingRequest body, shared with every pending-request call below.
     */
    @POST("admin/requests/students")
    Single<RespFetchStudentPendingRequests> fetchStudentPendingRequests(@Header("Authorization") String auth, @Body ReqPendingRequest req);

    /**
     * Action in the path: action v posts to admin/requests/students/v; a null action fails the
     * call.
     */
    @POST("admin/requests/students/{action}")
    Single<RespAdminMessage> studentPendingRequestAction(@Header("Authorization") String auth, @Path("action") String action, @Body ReqPendingRequest req);

    /**
     * Parent requests as a JSON array of RespFetchParentPendingRequests.
     */
    @POST("admin/requests/parents")
    Single<List<RespFetchParentPendingRequests>> fetchParentPendingRequests(@Header("Authorization") String auth, @Body ReqPendingRequest req);

    /**
     * Parent twin of studentPendingRequestAction with the same path-action rule.
     */
    @POST("admin/requests/parents/{action}")
    Single<RespAdminMessage> parentPendingRequestAction(@Header("Authorization") String auth, @Path("action") String action, @Body ReqPendingRequest req);

    /**
     * Batches as a JSON array of BatchesItem from the attendance model.
     */
    @POST("admin/requests/batches")
    Single<List<BatchesItem>> fetchRequestBatches(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * Assignment through ReqPendingRequest.
     */
    @POST("admin/requests/assign-batch")
    Single<RespAdminMessage> assignBatchToUser(@Header("Authorization") String auth, @Body ReqPendingRequest req);

    /**
     * Reuses ReqStudentsInBatch and RespStudentsInBatch from the admin batch calls.
     */
    @POST("admin/fees/batch/students")
    Single<RespStudentsInBatch> fetchFeeBatchStudents(@Header("Authorization") String auth, @Body ReqStudentsInBatch req);

    /**
     * Parsed into the nested LatestTransaction class of RespFetchFeeTransactions, as one object.
     */
    @POST("admin/fees/transaction")
    Single<RespFetchFeeTransactions.LatestTransaction> fetchFeeTransaction(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * Singular product path, parsed as RespRevenueProductInfo.
     */
    @POST("admin/revenue/product")
    Single<RespRevenueProductInfo> getRevenueProductInfo(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /** dateRange carries the state (ongoing, upcoming, completed, deleted, draft), id the batch. */
    @POST("admin/quiz/list")
    Single<List<OngoingItem>> fetchAdminQuizzes(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * Delete through ReqAdminQuery.
     */
    @POST("admin/quiz/delete")
    Single<RespAdminMessage> deleteAdminQuiz(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * Resumable attempts as a JSON array of DataItem from the quizrevamp manage model.
     */
    @POST("admin/quiz/attempts/resumable")
    Single<List<DataItem>> fetchResumableAttempts(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /** id is the quiz, dateRange carries the student. */
    @POST("admin/quiz/attempts/resume")
    Single<RespAdminMessage> resumeQuizAttempt(@Header("Authorization") String auth, @Body ReqAdminQuery req);

    /**
     * The reply reuses RespTutorPaymentInit and the body reuses ReqScheduleZoomMeeting.
     */
    @POST("admin/zoom/license/order")
    Single<RespTutorPaymentInit> initLicensePurchase(@Header("Authorization") String auth, @Body ReqScheduleZoomMeeting req);
    // ---- Student learning (student-learning): practice courses and subjects, doubts, profile, bookmarks, quiz lists
    @POST("api/v1/learning/batch/courses")
    Call<com.talnenia.connect.model.course.RespBatchWiseCourse> getBatchWiseCourseList(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * Map<String, Object> bodies throughout this block: keys and value types are fixed only by
     * what callers put in.
     */
    @POST("api/v1/learning/courses")
    Call<com.talnenia.connect.data.model.courses.UserCourses> getUserCourses(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * Subjects as a JSON array of Subject.
     */
    @POST("api/v1/learning/course/subjects")
    Call<List<com.talnenia.connect.data.model.courses.Subject>> getCourseSubjects(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * Takes a HeaderMap beside the Authorization header; each map entry is added as another
     * header, a null map or null value fails the call, and an Authorization key in the map adds a
     * second header line.
     */
    @POST("api/v1/learning/subjects")
    Call<List<com.talnenia.connect.data.model.courses.Subjects>> getUserSubjects(@Header("Authorization") String token, @retrofit2.http.HeaderMap java.util.Map<String, String> headers, @Body java.util.Map<String, Object> request);
    /**
     * Chapters as a JSON array of Chapters from the analysis model.
     */
    @POST("api/v1/learning/chapters")
    Call<List<com.talnenia.connect.data.model.analysis.Chapters>> getSubjectChapters(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * Doubts as a JSON array of Doubt from data.model.doubts.
     */
    @POST("api/v1/doubts/subject")
    Call<List<com.talnenia.connect.data.model.doubts.Doubt>> getDoubtsBySubject(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * Shares api/v1/doubts/mine with fetchMyDoubts, which sends ReqMyDoubts and parses Object;
     * this one sends a Map and parses a Doubt list.
     */
    @POST("api/v1/doubts/mine")
    Call<List<com.talnenia.connect.data.model.doubts.Doubt>> getMyDoubts(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * One ParticularDoubt object.
     */
    @POST("api/v1/doubts/details")
    Call<com.talnenia.connect.data.model.doubts.ParticularDoubt> getDoubtDetails(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * Parsed as the shared ResponseMessage.
     */
    @POST("api/v1/doubts/ask")
    Call<com.talnenia.connect.model.ResponseMessage> postDoubt(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * Answer posted through a Map and parsed as ResponseMessage.
     */
    @POST("api/v1/doubts/answer")
    Call<com.talnenia.connect.model.ResponseMessage> postAnswerToDoubt(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * Single caller-built part, as in uploadFile, parsed into the same UploadResponse class but at
     * the learning path and through Call.
     */
    @retrofit2.http.Multipart
    @POST("api/v1/learning/upload")
    Call<com.talnenia.connect.data.model.analysis.UploadResponse> uploadLearningFile(@Header("Authorization") String token, @retrofit2.http.Part okhttp3.MultipartBody.Part file);
    /**
     * Store parsed as ResponseMessage.
     */
    @POST("api/v1/bookmarks/store")
    Call<com.talnenia.connect.model.ResponseMessage> storeBookmark(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * Counts as a JSON array of BookmarkCount.
     */
    @POST("api/v1/bookmarks/count")
    Call<List<com.talnenia.connect.data.model.bookmark.BookmarkCount>> getBookmarkCount(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * Bookmarks as a JSON array of Bookmark.
     */
    @POST("api/v1/bookmarks/category")
    Call<List<com.talnenia.connect.data.model.bookmark.Bookmark>> getBookmarksByCategory(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * One Profile object.
     */
    @POST("api/v1/learning/profile")
    Call<com.talnenia.connect.data.model.user.Profile> getLearnerProfile(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * getStreak and storeStreak both parse StreakData.
     */
    @POST("api/v1/learning/streak")
    Call<com.talnenia.connect.data.model.user.StreakData> getStreak(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * Store path returning the same StreakData class as the read.
     */
    @POST("api/v1/learning/streak/store")
    Call<com.talnenia.connect.data.model.user.StreakData> storeStreak(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * Attendance as a JSON array of UserAttendance.
     */
    @POST("api/v1/learning/attendance")
    Call<List<com.talnenia.connect.data.model.user.UserAttendance>> getStudentAttendance(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * Attempts as a JSON array of ArchiveAttempt.
     */
    @POST("api/v1/learning/attempts")
    Call<List<com.talnenia.connect.data.model.archive.ArchiveAttempt>> getArchiveAttempts(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * Under api/v1/quizzes, parsed as the quizrevamp RespQuizList.
     */
    @POST("api/v1/quizzes/list")
    Call<com.talnenia.connect.quizrevamp.model.display.RespQuizList> fetchQuizList(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * One FeeModel object.
     */
    @POST("api/v1/learning/fee")
    Call<com.talnenia.connect.data.model.fee.FeeModel> getLearnerFee(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * Papers as a JSON array of OldExamPaper.
     */
    @POST("api/v1/learning/oldpapers")
    Call<List<com.talnenia.connect.ui.oldpapers.OldExamPaper>> getOldExamPapers(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * Announcements as a JSON array of Announcement.
     */
    @POST("api/v1/learning/announcements")
    Call<List<com.talnenia.connect.ui.parent.announcements.Announcement>> getAnnouncements(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * Subject analysis as a JSON array of SubjectAnalysis.
     */
    @POST("api/v1/learning/analysis/subjects")
    Call<List<com.talnenia.connect.data.model.analysis.SubjectAnalysis>> getAttemptSubjectAnalysis(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    // ---- end student learning
    // ---- Marketplace: the endpoint a notification button names (NotificationBroadcastReceiver "call_endpoint")
    @POST
    Call<ResponseBody> callEndpointPost(@Header("Authorization") String token, @Url String url, @Body java.util.Map<String, Object> body);
    @PUT
    Call<ResponseBody> callEndpointPut(@Header("Authorization") String token, @Url String url, @Body java.util.Map<String, Object> body);
    /**
     * The query map's entries become query parameters by each value's toString, so an Integer 2
     * gives ?n=2; a null map or a null value fails the call, and the GET carries no body.
     */
    @GET
    Call<ResponseBody> callEndpointGet(@Header("Authorization") String token, @Url String url, @QueryMap java.util.Map<String, Object> query);
    // ---- Student views: homework and its submission, received notifications, lecture payment report
    @POST("api/v1/assignment/student/list")
    Call<com.talnenia.connect.admin.model.assignment.RespFetchStudentAssignment> fetchStudentAssignments(@Header("Authorization") String token, @Body com.talnenia.connect.admin.model.assignment.ReqFetchStudentAssignment request);

    /**
     * GET with the id in the path: assignment 8 gives api/v1/assignment/8/report; the reply must
     * be a JSON array.
     */
    @GET("api/v1/assignment/{assignmentId}/report")
    Call<List<com.talnenia.connect.admin.model.assignment.RespFetchStudentAssignmentReport>> fetchStudentAssignmentReport(@Header("Authorization") String token, @Path("assignmentId") String assignmentId);

    /**
     * Sends the same ReqFetchStudentSubmission class as the admin fetchAssignmentSubmissions.
     */
    @POST("api/v1/assignment/submission/mine")
    Call<com.talnenia.connect.admin.model.assignment.RespFetchStudentSubmission> fetchMySubmission(@Header("Authorization") String token, @Body com.talnenia.connect.admin.model.assignment.ReqFetchStudentSubmission request);

    /**
     * Reply class comes from views.assignment.model while the request comes from the admin model
     * package.
     */
    @POST("api/v1/assignment/submission/store")
    Call<com.talnenia.connect.views.assignment.model.RespStoreSubmission> storeSubmission(@Header("Authorization") String token, @Body com.talnenia.connect.admin.model.assignment.ReqStoreSubmission request);

    /**
     * Typed ReqDeleteStudentAttachment body, parsed as ResponseMessage.
     */
    @POST("api/v1/assignment/submission/attachment/delete")
    Call<ResponseMessage> deleteStudentAttachment(@Header("Authorization") String token, @Body com.talnenia.connect.admin.model.assignment.ReqDeleteStudentAttachment request);

    /**
     * GET with orgId as a query, so org 3 gives api/v1/notifications/received?orgId=3; a null
     * orgId drops the parameter.
     */
    @GET("api/v1/notifications/received")
    Call<List<com.talnenia.connect.admin.model.notification.RespReceivedNotification>> fetchMyReceivedNotifications(@Header("Authorization") String token, @Query("orgId") String orgId);

    /**
     * Parsed as ResponseMessage from a ReqTutorCallback body.
     */
    @POST("api/v1/payment/lecture/callback")
    Call<ResponseMessage> lectureCallback(@Header("Authorization") String token, @Body com.talnenia.connect.admin.model.payment.ReqTutorCallback request);
    // ---- parent portal (admin)
    @POST("parent-relation/admin/org/update")
    Single<RespAdminMessage> updateParentOrgDetails(@Header("Authorization") String auth, @Body java.util.Map<String, Object> req);
    /**
     * This block lives under parent-relation, outside api/v1; GETs carry orgId as a query, so org
     * 3 gives parent-relation/admin/announcements?orgId=3.
     */
    @GET("parent-relation/admin/announcements")
    Single<com.talnenia.parentmodule.model.announcement.RespFetchAllAnnouncements> fetchAdminParentAnnouncements(@Header("Authorization") String auth, @Query("orgId") String orgId);
    /**
     * Map body with runtime-typed values.
     */
    @POST("parent-relation/admin/announcement/create")
    Single<RespAdminMessage> createParentAnnouncement(@Header("Authorization") String auth, @Body java.util.Map<String, Object> req);
    /**
     * Parents as a JSON array of RespFetchOrgParents.
     */
    @GET("parent-relation/admin/parents")
    Single<List<com.talnenia.connect.admin.model.parent.RespFetchOrgParents>> fetchOrgParents(@Header("Authorization") String auth, @Query("orgId") String orgId);
    /**
     * Delete through a Map body.
     */
    @POST("parent-relation/admin/parent/delete")
    Single<RespAdminMessage> deleteParent(@Header("Authorization") String auth, @Body java.util.Map<String, Object> req);
    /**
     * Other half of the addParentRelation overload pair: an argument whose static type is HashMap
     * goes to the batch-path version, so reaching this one needs a value declared as Map.
     */
    @POST("parent-relation/admin/parent/add")
    Single<RespAdminMessage> addParentRelation(@Header("Authorization") String auth, @Body java.util.Map<String, Object> req);
    /**
     * Requested meetings as a list for the given orgId query.
     */
    @GET("parent-relation/admin/meetings/requested")
    Single<List<com.talnenia.connect.admin.model.parent.RespFetchParentRequestedMeetings>> fetchParentRequestedMeetings(@Header("Authorization") String auth, @Query("orgId") String orgId);
    /**
     * Scheduled meetings as a list for the given orgId query.
     */
    @GET("parent-relation/admin/meetings/scheduled")
    Single<List<com.talnenia.connect.admin.model.parent.RespFetchAllScheduledMeetings>> fetchParentScheduledMeetings(@Header("Authorization") String auth, @Query("orgId") String orgId);
    /**
     * Parsed as RespScheduleCallWithParent.
     */
    @POST("parent-relation/admin/meetings/schedule")
    Single<com.talnenia.connect.admin.model.parent.RespScheduleCallWithParent> scheduleParentCall(@Header("Authorization") String auth, @Body java.util.Map<String, Object> req);
    /**
     * Parsed as RespRescheduleUpcomingMeeting.
     */
    @POST("parent-relation/admin/meetings/reschedule")
    Single<com.talnenia.connect.admin.model.parent.RespRescheduleUpcomingMeeting> rescheduleParentCall(@Header("Authorization") String auth, @Body java.util.Map<String, Object> req);
    /**
     * Cancel parsed as RespAdminMessage.
     */
    @POST("parent-relation/admin/meetings/cancel")
    Single<RespAdminMessage> cancelParentCall(@Header("Authorization") String auth, @Body java.util.Map<String, Object> req);
    /**
     * Delete parsed as RespAdminMessage.
     */
    @POST("parent-relation/admin/meetings/delete")
    Single<RespAdminMessage> deleteParentCall(@Header("Authorization") String auth, @Body java.util.Map<String, Object> req);
    /**
     * Two queries: org 3 with filter f gives ?orgId=3&filter=f; a null filter drops only that
     * parameter.
     */
    @GET("parent-relation/admin/fetchOverallParentsQueries")
    Single<List<com.talnenia.connect.admin.model.parent.RespFetchAllParentMessages>> fetchAdminParentMessages(@Header("Authorization") String auth, @Query("orgId") String orgId, @Query("filter") String filter);
    /**
     * Two queries, orgId and messageId, parsed as RespFetchParentMessageThread.
     */
    @GET("parent-relation/admin/fetchParentQueriesDetails")
    Single<com.talnenia.connect.admin.model.parent.RespFetchParentMessageThread> fetchAdminParentMessageThread(@Header("Authorization") String auth, @Query("orgId") String orgId, @Query("messageId") String messageId);
    /**
     * Same query pair and reply class as fetchAdminParentMessageThread, at the remarks path.
     */
    @GET("parent-relation/admin/remarks/fetch/details")
    Single<com.talnenia.connect.admin.model.parent.RespFetchParentMessageThread> fetchAdminReportThread(@Header("Authorization") String auth, @Query("orgId") String orgId, @Query("messageId") String messageId);
    /**
     * Typed ReqReplyToMessage body; the path segment admin-parent differs from the admin segment
     * of its neighbours.
     */
    @POST("parent-relation/admin-parent/store/solution")
    Single<com.talnenia.connect.admin.model.parent.RespReplyToMessage> replyToParentMessage(@Header("Authorization") String auth, @Body com.talnenia.connect.admin.model.parent.ReqReplyToMessage req);
    /**
     * Typed ReqCreateNewParentMessage body.
     */
    @POST("parent-relation/admin/askQueries")
    Single<com.talnenia.connect.admin.model.parent.RespCreateNewParentMessage> createAdminParentMessage(@Header("Authorization") String auth, @Body com.talnenia.connect.admin.model.parent.ReqCreateNewParentMessage req);
    /**
     * Fetch via POST with a Map body, parsed as ParentRights.
     */
    @POST("parent-relation/admin/rights/fetch")
    Single<com.talnenia.connect.admin.model.parent.ParentRights> fetchAdminParentRights(@Header("Authorization") String auth, @Body java.util.Map<String, Object> req);
    /**
     * Sends the ParentRights class itself as the body, the same class the fetch returns.
     */
    @POST("parent-relation/admin/rights/update")
    Single<RespAdminMessage> updateParentRights(@Header("Authorization") String auth, @Body com.talnenia.connect.admin.model.parent.ParentRights req);
    /**
     * Query name is percent-encoded, a space becoming %20.
     */
    @GET("parent-relation/admin/students/search")
    Single<List<com.talnenia.connect.admin.model.parent.RespSearchStudentByName>> searchStudentByName(@Header("Authorization") String auth, @Query("orgId") String orgId, @Query("name") String name);
    /**
     * Under parent-relation/fetch without the admin segment.
     */
    @POST("parent-relation/fetch/student/parent/all")
    Single<List<com.talnenia.connect.admin.model.parent.RespFetchAllParentsOfStudent>> fetchParentsOfStudent(@Header("Authorization") String auth, @Body com.talnenia.connect.admin.model.parent.ReqFetchAllParentsOfStudent req);
    /**
     * One RespFetchQuizTopper object.
     */
    @POST("parent-relation/fetch/quiz/topper")
    Single<com.talnenia.connect.admin.model.parent.RespFetchQuizTopper> fetchAdminQuizTopper(@Header("Authorization") String auth, @Body com.talnenia.connect.admin.model.parent.ReqFetchQuizTopper req);
    /**
     * A JSON array of RespFetchQuizSubjectAnalysis.
     */
    @POST("parent-relation/fetch/subject/analysis")
    Single<List<com.talnenia.connect.admin.model.parent.RespFetchQuizSubjectAnalysis>> fetchAdminQuizSubjectAnalysis(@Header("Authorization") String auth, @Body com.talnenia.connect.admin.model.parent.ReqFetchQuizSubjectAnalysis req);
    /**
     * Two queries, orgId and studentId.
     */
    @GET("parent-relation/fetch/attempt/all")
    Single<com.talnenia.connect.admin.model.parent.RespFetchStudentAttemptedQuizzes> fetchAdminStudentAttemptedQuizzes(@Header("Authorization") String auth, @Query("orgId") String orgId, @Query("studentId") String studentId);
    /**
     * Sent reports reuse RespFetchAllParentMessages, the class the message list returns.
     */
    @GET("parent-relation/admin/remarks/fetch/all")
    Single<List<com.talnenia.connect.admin.model.parent.RespFetchAllParentMessages>> fetchAdminSentReports(@Header("Authorization") String auth, @Query("orgId") String orgId);
    /**
     * Report sent through a Map body.
     */
    @POST("parent-relation/admin/remarks/send")
    Single<RespAdminMessage> sendStudentReport(@Header("Authorization") String auth, @Body java.util.Map<String, Object> req);
    /**
     * orgId and batchId become named parts typed by their RequestBody, and the file is a
     * caller-built part.
     */
    @Multipart
    @POST("parent-relation/admin/parents/bulk-upload")
    Single<RespAdminMessage> bulkUploadParents(@Header("Authorization") String auth, @Part("orgId") okhttp3.RequestBody orgId, @Part("batchId") okhttp3.RequestBody batchId, @Part okhttp3.MultipartBody.Part file);
    // ---- end parent portal (admin)
    // ---- Student home (student-home): content folders, live classes, what's new, profile progress
    @POST("api/v1/content/student/folders")
    Call<List<com.talnenia.connect.model.content.RespBatchWiseContent>> fetchStudentFolders(@Header("Authorization") String token, @Body com.talnenia.connect.model.content.ReqBatchWiseContent request);
    /**
     * Map-bodied folder view returning RespFolderWiseContent items.
     */
    @POST("api/v1/content/student/folder")
    Call<List<com.talnenia.connect.model.content.RespFolderWiseContent>> fetchFolderWiseContent(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * Returns FilesItem, the class the admin fetchFolderFiles also returns.
     */
    @POST("api/v1/content/student/subfolder")
    Call<List<FilesItem>> fetchSubfolderWiseContent(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * Parsed as the zoom model's ResponseItem, not the devicelock one.
     */
    @POST("api/v1/live/student/coaching")
    Call<List<com.talnenia.connect.model.zoom.ResponseItem>> fetchCoachingLiveClasses(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * One RespMeetingList object rather than a list.
     */
    @POST("api/v1/live/student/upcoming")
    Call<com.talnenia.connect.model.marketplace.RespMeetingList> fetchUpcomingLiveClasses(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * One RespCourseLiveList object.
     */
    @POST("api/v1/live/student/courses")
    Call<com.talnenia.connect.model.marketplace.RespCourseLiveList> fetchCourseLiveClasses(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * One RespZoomTokens object.
     */
    @POST("api/v1/live/student/tokens")
    Call<com.talnenia.connect.model.marketplace.RespZoomTokens> fetchZoomTokens(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * Items of WhatsNewItem, a class from the viewmodel package.
     */
    @POST("api/v1/whatsnew")
    Call<List<com.talnenia.connect.views.whatsnew.viewmodel.WhatsNewItem>> fetchWhatsNew(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * Items of VideoSection from the video library viewmodel.
     */
    @POST("api/v1/video/student/class")
    Call<List<com.talnenia.connect.views.content.videolib.viewmodel.VideoSection>> fetchClassVideos(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    // ---- end student home
    // ---- Quiz revamp (quizrevamp): student attempts and analysis, quiz creation, tags, question bank, batch timings
    @POST("api/v1/quizzes/questions")
    Call<com.talnenia.connect.quizrevamp.model.preview.RespQuizQuestions> fetchRevampQuizQuestions(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * No Authorization parameter, so this variant sends no credentials at all, unlike
     * fetchRevampQuizQuestions on the path without /public.
     */
    @POST("api/v1/quizzes/questions/public")
    Call<com.talnenia.connect.quizrevamp.model.preview.RespQuizQuestions> fetchRevampQuizQuestionsPublicly(@Body java.util.Map<String, Object> request);
    /**
     * Attempt status parsed as RespQuizAttempt, the class attemptRevampQuiz also returns.
     */
    @POST("api/v1/quizzes/attempt/status")
    Call<com.talnenia.connect.quizrevamp.model.student.RespQuizAttempt> getRevampAttemptStatus(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * A second header named source; a null value leaves it out, just as a null token leaves out
     * Authorization.
     */
    @POST("api/v1/quizzes/attempt")
    Call<com.talnenia.connect.quizrevamp.model.student.RespQuizAttempt> attemptRevampQuiz(@Header("Authorization") String token, @Header("source") String source, @Body com.talnenia.connect.quizrevamp.model.student.ReqQuizAttempt request);
    /**
     * Parsed into the preview RespQuizQuestions, the class of the question fetch.
     */
    @POST("api/v1/quizzes/attempt/show")
    Call<com.talnenia.connect.quizrevamp.model.preview.RespQuizQuestions> showRevampAttempt(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * One RespQuizAnalysis object.
     */
    @POST("api/v1/quizzes/attempt/analysis")
    Call<com.talnenia.connect.quizrevamp.model.analysis.RespQuizAnalysis> fetchRevampQuizAnalysis(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * One RespListOfAttempts object.
     */
    @POST("api/v1/quizzes/attempts")
    Call<com.talnenia.connect.quizrevamp.model.analysis.RespListOfAttempts> fetchRevampAttempts(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * Parsed from JSON as RespQuizSolution, not returned as raw bytes.
     */
    @POST("api/v1/quizzes/solution")
    Call<com.talnenia.connect.quizrevamp.model.analysis.RespQuizSolution> downloadRevampQuizSolution(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * The request class ReqSetQuizInfo comes from quiz.model.create, while the reply comes from
     * quizrevamp.model.create.
     */
    @POST("api/v1/quizzes/create")
    Call<com.talnenia.connect.quizrevamp.model.create.RespSetQuizInfo> setRevampQuizInfo(@Header("Authorization") String token, @Body com.talnenia.connect.quiz.model.create.ReqSetQuizInfo request);
    /**
     * fileName becomes a part named fileName with the RequestBody's content type, next to the
     * caller-built file part.
     */
    @Multipart
    @POST("api/v1/quizzes/upload")
    Call<com.talnenia.connect.quizrevamp.model.create.RespUploadQuestions> uploadRevampQuestions(@Header("Authorization") String token, @Part("fileName") okhttp3.RequestBody fileName, @Part okhttp3.MultipartBody.Part file);
    /**
     * One RespQuizTags object.
     */
    @POST("api/v1/quizzes/tags")
    Call<com.talnenia.connect.quizrevamp.model.create.RespQuizTags> fetchRevampQuizTags(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * Typed ReqCreateQuizTag body.
     */
    @POST("api/v1/quizzes/tags/create")
    Call<com.talnenia.connect.quizrevamp.model.create.RespCreateQuizTag> createRevampQuizTag(@Header("Authorization") String token, @Body com.talnenia.connect.quizrevamp.model.create.ReqCreateQuizTag request);
    /**
     * Typed ReqAddQuestion body, parsed as the preview RespQuizQuestions.
     */
    @POST("api/v1/quizzes/manage")
    Call<com.talnenia.connect.quizrevamp.model.preview.RespQuizQuestions> manageRevampQuiz(@Header("Authorization") String token, @Body com.talnenia.connect.quizrevamp.model.create.ReqAddQuestion request);
    /**
     * One RespQuestionsFromBank object.
     */
    @POST("api/v1/quizzes/bank")
    Call<com.talnenia.connect.quizrevamp.model.create.RespQuestionsFromBank> fetchRevampBankQuestions(@Header("Authorization") String token, @Body java.util.Map<String, Object> request);
    /**
     * Typed ReqUpdateQuizTiming body, parsed as ResponseMessage.
     */
    @POST("api/v1/quizzes/timing")
    Call<com.talnenia.connect.model.ResponseMessage> updateRevampQuizTiming(@Header("Authorization") String token, @Body com.talnenia.connect.quizrevamp.model.create.ReqUpdateQuizTiming request);
    // ---- end quiz revamp
}
