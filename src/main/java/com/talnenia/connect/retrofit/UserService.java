package com.talnenia.connect.retrofit;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.Single;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The institute server's REST API, one method per call the app makes (see ApiUtils). Paths are "api/v1/<area>/<action>",
 * grouped below by area. The Authorization header, where taken, is what the caller passes ("Bearer " + token).
 * Screens enqueue Call<T>; view models and repositories subscribe to the Single<T> ones.
 */
public interface UserService {
    // ---- Organisation and onboarding (no sign-in needed)
    @POST("api/v1/org/package/{packageName}")
    Call<RespOrgId> fetchOrgFromPkg(@Path("packageName") String packageName, @Body ReqOrgId request);

    @POST("api/v1/org/package/{packageName}/v2")
    Call<RespOrgIdV2> fetchOrgFromPkgV2(@Path("packageName") String packageName, @Body ReqOrgId request);

    @POST("api/v1/org/batches")
    Call<RespOrgBatches> fetchOrgBatches(@Body ReqOrgBatches request);


    // ---- Auth: login, OTP, registration, passwords, session
    @POST("api/v1/auth/login/{loginType}")
    Single<UserResponse> loginUser(@Path("loginType") String loginType, @Body HashMap<String, String> credentials);

    @POST("api/v1/auth/otp/send")
    Single<ResponseMessage> sendOtp(@Body HashMap<String, String> request);

    @POST("api/v1/auth/otp/verify")
    Call<RespVerifyOtp> verifyOtp(@Header("Authorization") String token, @Body ReqVerifyOtp request);

    @POST("api/v1/auth/verify/phone")
    Single<RespVerifyUser> verifyUserExistence(@Body HashMap<String, String> request);

    @POST("api/v1/auth/verify/email")
    Single<RespVerifyUser> verifyUserByEmail(@Body HashMap<String, String> request);

    @POST("api/v1/auth/register/code")
    Call<List<RespCodeValidity>> registerCodeVaidity(@Header("Authorization") String token, @Body ReqCodeValidity request);

    @POST("api/v1/auth/register")
    Call<RespSelfRegister> registerNewUser(@Header("Authorization") String token, @Body ReqSelfRegister request);

    @POST("api/v1/auth/register")
    Single<RespSelfRegister> selfRegister(@Header("Authorization") String token, @Body ReqSelfRegister request);

    @POST("api/v1/auth/register/v2")
    Call<UserResponse> registerNewUserV2(@Body ReqSelfRegister request);

    @POST("api/v1/auth/register/email")
    Call<RespSelfRegister> registerNewUserViaEmail(@Body ReqSelfRegister request);

    @POST("api/v1/auth/password/forgot")
    Single<ResponseMessage> sendForgotPasswordOtp(@Body HashMap<String, String> request);

    @POST("api/v1/auth/password/forgot/verify")
    Single<ResponseMessage> verifyForgotPasswordOtp(@Body HashMap<String, String> request);

    @POST("api/v1/auth/password/reset")
    Single<RespResetPassword> resetPassword(@Body HashMap<String, String> request);

    @POST("api/v1/auth/password/change")
    Single<RespChangePassword> changePassword(@Header("Authorization") String token, @Body HashMap<String, Object> request);

    @POST("api/v1/auth/push-token")
    Single<ResponseMessage> storeFcmToken(@Header("Authorization") String token, @Body HashMap<String, String> request);

    @POST("api/v1/auth/logout")
    Call<RespAddStoreProduct> expireUserTokenApi(@Header("Authorization") String token, @Body ReqRecommendedProducts request);


    // ---- User: profile, rights, institute
    @POST("api/v1/user/rights")
    Call<List<RespUserRights>> fetchUserRights(@Header("Authorization") String token, @Body ReqUserRights request);

    @POST("api/v1/user/profile")
    Call<RespFetchprofile> fetchProfileDetails(@Header("Authorization") String token, @Body ReqFetchProfile request);

    @POST("api/v1/user/profile/update")
    Call<RespUpdateProfile> updateUserInfo(@Header("Authorization") String token, @Body ReqUpdateProfile request);

    @POST("api/v1/user/contact/update")
    Call<ResponseMessage> updateEmailAndPhone(@Header("Authorization") String token, @Body ReqModifyEmailPassword request);

    @POST("api/v1/user/other")
    Call<RespOtherUser> fetchOtherUserData(@Header("Authorization") String token, @Body ReqOtherUser request);

    @GET("api/v1/user/{userId}/email/resend")
    Call<RespResendEmailOtp> resendEmailOtp(@Header("Authorization") String token, @Path("userId") String userId);

    @GET("api/v1/user/{userId}/email/verified")
    Call<RespVerifyEmailExistence> verifyEmailExistence(@Header("Authorization") String token, @Path("userId") String userId);

    @POST("api/v1/user/institute")
    Call<RespMyinstituteDetails> getMyInstituteData(@Header("Authorization") String token, @Body ReqMyInstituteDetail request);

    @POST("api/v1/user/payment/validity")
    Call<RespPaymentValidity> checkPaymentValidity(@Header("Authorization") String token, @Body ReqPaymentValidity request);


    // ---- Batches and attendance
    @POST("api/v1/batch/user")
    Call<List<RespUserBatches>> fetchBatchByOrgId(@Header("Authorization") String token, @Body ReqUserBatches request);

    @POST("api/v1/batch/attendance")
    Call<List<RespAttendanceBatch>> fetchAttendanceBatches(@Header("Authorization") String token, @Body ReqAttendanceBatch request);


    // ---- Student dashboard, carousel, events
    @POST("api/v1/dashboard/details")
    Call<RespDashboardDetails> getDashboardDetails(@Header("Authorization") String token, @Body ReqDasboardDetails request);

    @POST("api/v1/dashboard/details")
    Call<Object> fetchDashBoardDetails(@Header("Authorization") String token, @Body ReqDasboardDetails request);

    @POST("api/v1/dashboard/contents")
    Call<Object> fetchAllContents(@Header("Authorization") String token, @Body ReqAllContent request);

    @POST("api/v1/dashboard/videos")
    Call<Object> fetchAllVideos(@Header("Authorization") String token, @Body ReqAllVideos request);

    @POST("api/v1/dashboard/live-classes")
    Call<Object> fetchAllLiveClasses(@Header("Authorization") String token, @Body ReqLiveClassesList request);

    @POST("api/v1/dashboard/events")
    Call<Object> fetchDashboardEvents(@Header("Authorization") String token, @Body ReqDashboardEvents request);

    @POST("api/v1/dashboard/carousel")
    Call<RespNewCarousel> fetchStudentAppCarousel(@Header("Authorization") String token, @Body ReqCarousel request);

    @POST("api/v1/dashboard/carousel")
    Call<RespNewCarousel> getStudentAppCarousel(@Header("Authorization") String token, @Body ReqCarousel request);

    @GET("api/v1/dashboard/package/{packageId}")
    Call<Object> getPackageContent(@Header("Authorization") String token, @Path("packageId") String packageId, @Query("orgId") String orgId);

    @POST("api/v1/events/list")
    Call<List<RespEvents>> viewEvents(@Header("Authorization") String token, @Body ReqViewEvents request);


    // ---- Notifications
    @GET("api/v1/notifications/user")
    Call<List<RespUserNotification>> fetchUserNotifications(@Header("Authorization") String token, @Query("orgId") String orgId, @Query("limit") int limit);

    @POST("api/v1/notifications/push")
    Call<ResponseBody> sendPushNotifications(@Header("Authorization") String token, @Body ReqNotification request);

    @POST("api/v1/notifications/individual")
    Call<RespSendIndividualNotification> sendIndividualNotifications(@Header("Authorization") String token, @Body ReqSendIndividualNotifications request);

    @POST("api/v1/notifications/all")
    Call<RespSendMultipleNotifications> sendNotificationToAll(@Header("Authorization") String token, @Body ReqSendMultipleNotification request);


    // ---- Quizzes and attempts
    @POST("api/v1/quiz/questions")
    Call<RespQuizQuestions> fetchQuizQuestions(@Header("Authorization") String token, @Body ReqQuizQuestion request);

    @POST("api/v1/quiz/status")
    Call<RespQuizStatus> getQuizStatus(@Header("Authorization") String token, @Body ReqQuizStatus request);

    @POST("api/v1/quiz/attempt/resume")
    Call<List<RespResumeQuiz>> getResumeAttemptResponse(@Header("Authorization") String token, @Body ReqResumeQuiz request);

    @POST("api/v1/quiz/attempt/answer")
    Call<RespStoreQuizAnswer> storeQuizAnswer(@Header("Authorization") String token, @Body ReqStoreQuizAnswer request);

    @POST("api/v1/quiz/attempt/answers")
    Call<RespStoreBulkResponse> bulkStoreQuizResponse(@Header("Authorization") String token, @Body ReqStoreBulkResponse request);

    @POST("api/v1/quiz/attempt/finish")
    Call<RespFinishQuiz> finishQuiz(@Header("Authorization") String token, @Body ReqFinishQuiz request);

    @POST("api/v1/quiz/question/flag")
    Call<RespFlagQuestion> flagQuestions(@Header("Authorization") String token, @Body ReqFlagQuestion request);

    @POST("api/v1/quiz/scores")
    Call<Object> getQuizList(@Header("Authorization") String token, @Body ReqQuizList request);

    @POST("api/v1/quiz/scores/attempts")
    Call<Object> getQuizDetailsList(@Header("Authorization") String token, @Body ReqQuizScoreList request);


    // ---- Daily dose: quiz, question and concept of the day
    @POST("api/v1/daily/quiz")
    Call<RespQod> fetchQod(@Header("Authorization") String token, @Body ReqQod request);

    @GET("api/v1/daily/activity")
    Call<List<RespDailyActivity>> fetchDailyActivity(@Header("Authorization") String token);

    @POST("api/v1/daily/activity")
    Call<RespStoreDailyActivity> storeDailyActivity(@Header("Authorization") String token, @Body ReqStoreDailyActivity request);

    @POST("api/v1/daily/concept")
    Call<RespConceptOfDay> fetchConceptOfDay(@Header("Authorization") String token, @Body ReqConceptOfDay request);

    @POST("api/v1/daily/question")
    Call<RespQuestionOfDay> fetchQuestionOfDay(@Header("Authorization") String token, @Body ReqQuestionOfDay request);


    // ---- Analysis and statistics
    @POST("api/v1/analysis/subject")
    Call<List<RespSubjectAnalysis>> getSubjectAnalysis(@Header("Authorization") String token, @Body ReqSubjectAnalysis request);

    @POST("api/v1/analysis/chapter")
    Call<List<RespChapterAnalysis>> getChapterAnalysis(@Header("Authorization") String token, @Body ReqChapterAnalysis request);

    @GET("api/v1/stats/web")
    Call<List<RespWebChartStats>> fetchWebChartValues(@Header("Authorization") String token);

    @GET("api/v1/stats/combined")
    Call<List<RespCombinedChart>> fetchCombinedChartData(@Header("Authorization") String token);

    @GET("api/v1/stats/scatter")
    Call<ArrayList<RespWebChart>> fetchWebChart(@Header("Authorization") String token);

    @POST("api/v1/stats/practice")
    Call<Object> fetchPracticeScore(@Header("Authorization") String token, @Body ReqPracticeScore request);


    // ---- Practice and challenges
    @POST("api/v1/practice/chapters")
    Call<RespChapter> getChapter(@Header("Authorization") String token, @Body ReqChapter request);

    @POST("api/v1/practice/subtopics")
    Call<RespSubTopic> getSubtopic(@Header("Authorization") String token, @Body ReqSubtopic request);

    @POST("api/v1/practice/response")
    Call<ResponseBody> storePracticeResponse(@Header("Authorization") String token, @Body ReqStorePractice request);

    @POST("api/v1/challenge/followers")
    Call<RespMyFollowers> getFollowersList(@Header("Authorization") String token, @Body ReqMyFollowers request);

    @POST("api/v1/challenge/store")
    Call<RespStoreChallenge> storeChallenge(@Header("Authorization") String token, @Body ReqStoreChallenge request);

    @POST("api/v1/challenge/init")
    Call<RespInitializeChallenge> initChallenge(@Header("Authorization") String token, @Body ReqInitializeChallenge request);

    @POST("api/v1/challenge/questions")
    Call<RespChallengeDetails> getPracticeQuestions(@Header("Authorization") String token, @Body ReqChallengeDetails request);

    @POST("api/v1/challenge/mine")
    Call<List<RespFetchChallenges>> fetchMyChallenges(@Header("Authorization") String token, @Body ReqFetchChallenges request);

    @POST("api/v1/challenge/answers")
    Call<ResponseBody> setChallengeAnswers(@Header("Authorization") String token, @Body ReqStoreChallengeAnswer request);


    // ---- Follow
    @POST("api/v1/follow/search")
    Call<List<RespUserSearch>> searchUser(@Header("Authorization") String token, @Body ReqUserList request);

    @POST("api/v1/follow/follow")
    Call<RespFollowuser> followUser(@Header("Authorization") String token, @Body ReqFollowUser request);

    @POST("api/v1/follow/followers")
    Call<RespMyFollower> getFollowUsers(@Header("Authorization") String token, @Body ReqMyFollower request);

    @POST("api/v1/follow/following")
    Call<RespMyFollowing> getFollowingUsers(@Header("Authorization") String token, @Body ReqMyFollowing request);

    @POST("api/v1/follow/pending")
    Call<RespPending> getPendingUser(@Header("Authorization") String token, @Body ReqPending request);

    @POST("api/v1/follow/accept")
    Call<RespAccept> acceptUser(@Header("Authorization") String token, @Body ReqAccept request);


    // ---- Doubts
    @POST("api/v1/doubts/mine")
    Call<Object> fetchMyDoubts(@Header("Authorization") String token, @Body ReqMyDoubts request);


    // ---- Leave, complaints, feedback
    @POST("api/v1/leave/request")
    Call<RespRequestLeave> requestLeave(@Header("Authorization") String token, @Body ReqRequestLeave request);

    @POST("api/v1/leave/mine")
    Call<List<RespMyLeave>> fetchMyLeaveRequest(@Header("Authorization") String token, @Body ReqMyLeave request);

    @POST("api/v1/complaints/store")
    Call<RespStoreComplain> storeComplain(@Header("Authorization") String token, @Body ReqStoreComplain request);

    @POST("api/v1/complaints/mine")
    Call<RespFetchUserComplains> fetchUserComplains(@Header("Authorization") String token, @Body ReqFetchUserComplains request);

    @POST("api/v1/feedback")
    Call<RespFeedback> postFeedback(@Header("Authorization") String token, @Body ReqFeedback request);


    // ---- Fees and payments
    @POST("api/v1/fees/student")
    Call<List<RespStudentFees>> fetchStudentFeesDetails(@Header("Authorization") String token, @Body ReqStudentFees request);

    @POST("api/v1/fees/student/pending")
    Call<List<RespStudentFees>> fetchStudentPayment(@Header("Authorization") String token, @Body ReqStudentFees request);

    @POST("api/v1/fees/student/init")
    Call<RespStudentFeeInit> studentPaymentInit(@Header("Authorization") String token, @Body ReqStudentfeeInit request);

    @POST("api/v1/fees/student/callback")
    Call<RespTutorPaymentCallBack> studentPaymentCallback(@Header("Authorization") String token, @Body ReqStudentfeeCallback request);

    @POST("api/v1/fees/report/collected")
    Call<RespCollectedFeeReport> getFeeReport(@Header("Authorization") String token, @Body ReqCollectedFeeReport request);

    @POST("api/v1/fees/report/pending")
    Call<RespCollectedFeeReport> getPendingFeeReport(@Header("Authorization") String token, @Body ReqCollectedFeeReport request);

    @POST("api/v1/payment/packages")
    Call<Object> fetchSubscriptionPackage(@Header("Authorization") String token, @Body ReqSubscriptionPkg request);

    @POST("api/v1/payment/init")
    Call<RespTransactionInit> getTransactionInit(@Header("Authorization") String token, @Body ReqTransactionInit request);

    @POST("api/v1/payment/callback")
    Call<RespTransactionCallback> getTransactionCallback(@Header("Authorization") String token, @Body ReqTransactionCallback request);

    @POST("api/v1/payment/public/init")
    Call<RespInitPublicPaymentGateway> initPublicPaymentGateway(@Header("Authorization") String token, @Body ReqInitPublicPaymentGateway request);

    @POST("api/v1/payment/tutor/init")
    Call<RespTutorPaymentInit> initTutorPayment(@Header("Authorization") String token, @Body ReqTutorPaymentInit request);

    @POST("api/v1/payment/tutor/callback")
    Call<RespTutorPaymentCallBack> tutorPaymentCallback(@Header("Authorization") String token, @Body ReqTutorPaymentcallBack request);

    @POST("api/v1/payment/license/callback")
    Call<RespTutorCallback> licensePurchaseCallback(@Header("Authorization") String token, @Body ReqLicensePurchaseCallback request);


    // ---- Store (student side): products, cart, checkout, course content
    @POST("api/v1/store/recommended")
    Call<RespRecomendedProd> fetchRecomendedProducts(@Header("Authorization") String token, @Body ReqRecomendedProd request);

    @POST("api/v1/store/cart")
    Call<List<RespFetchCart>> fetchCart(@Header("Authorization") String token, @Body ReqFetchCart request);

    @POST("api/v1/store/cart/add")
    Call<RespStoreCart> storeCart(@Header("Authorization") String token, @Body ReqStoreCart request);

    @POST("api/v1/store/cart/remove")
    Call<RespCartRemove> removeItem(@Header("Authorization") String token, @Body ReqCartRemove request);

    @POST("api/v1/store/checkout")
    Call<RespInitCheckout> initCheckout(@Header("Authorization") String token, @Body ReqInitCheckout request);

    @POST("api/v1/store/checkout/callback")
    Call<RespStoreCallback> storeCallback(@Header("Authorization") String token, @Body ReqStoreCallback request);

    @GET("api/v1/store/categories")
    Call<List<RespCategories>> fetchFilterCategories();

    @POST("api/v1/store/content/extract-url")
    Call<List<RespExtractUrlItem>> extractDirectUrl(@Header("Authorization") String token, @Body ReqExtractUrl request);


    // ---- Admin store
    @POST("api/v1/admin/store/products")
    Call<RespAdminProducts> getAdminStore(@Header("Authorization") String token, @Body ReqAdminProducts request);

    @POST("api/v1/admin/store/recommend")
    Call<RespRecommendProducts> recommendProducts(@Header("Authorization") String token, @Body ReqRecommendProducts request);

    @POST("api/v1/admin/store/delete")
    Call<RespDeleteProduct> deleteStoreProduct(@Header("Authorization") String token, @Body ReqDeleteProduct request);

    @POST("api/v1/admin/store/categories")
    Call<List<RespProductCategory>> fetchProductCategory(@Header("Authorization") String token, @Body ReqProductCategory request);

    @POST("api/v1/admin/store/add")
    Call<RespAddStoreProduct> addProductToStore(@Header("Authorization") String token, @Body ReqAddStoreProduct request);

    @POST("api/v1/admin/store/recommended")
    Call<List<RespRecommendedProducts>> getRecommendedProducts(@Header("Authorization") String token, @Body ReqRecommendedProducts request);

    @POST("api/v1/admin/store/purchase/init")
    Call<RespAdminStoreInit> adminStoreTransactionInit(@Header("Authorization") String token, @Body ReqAdminStoreInit request);

    @POST("api/v1/admin/store/purchase/callback")
    Call<RespAdminStoreCallback> adminStoreTransactionCallback(@Header("Authorization") String token, @Body ReqAdminStoreCallback request);


    // ---- Admin student search
    @POST("api/v1/admin/search/phone")
    Call<List<RespStudentDetailByPh>> fetchStudentDetailByPh(@Header("Authorization") String token, @Query("phone") String phone, @Body ReqStudentDetailByPh request);

    @POST("api/v1/admin/search/name")
    Call<List<RespStudentDetailByPh>> fetchStudentDetailByName(@Header("Authorization") String token, @Query("name") String name, @Body ReqStudentDetailByPh request);

    @POST("api/v1/admin/search/roll")
    Call<List<RespStudentDetailByPh>> fetchStudentDetailByRoll(@Header("Authorization") String token, @Query("roll") String roll, @Body ReqStudentDetailByPh request);


    // ---- Live lectures (zoom)
    @POST("api/v1/zoom/keys")
    Call<RespZoomKey> fetchZoomMeetingKeys(@Header("Authorization") String token, @Body ReqZoomKey request);

    @POST("api/v1/zoom/meetings/update")
    Call<RespUpdateZoomMeeting> UpdateGoZoomMeetings(@Header("Authorization") String token, @Body ReqUpdateZoomMeeting request);
}
