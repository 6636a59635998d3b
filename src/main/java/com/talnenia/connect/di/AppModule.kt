/*
 * Declares the Koin definitions the app's dependency container uses: each function takes the
 * module scope m and returns a Definition lambda that builds one object when the container calls
 * it, not when the function runs. Inside a lambda, m.get() resolves a constructor argument by its
 * type from the same container, so that type needs a definition in the running container or the
 * lookup fails when the object is first requested. m.androidContext() and m.androidApplication()
 * return the context and Application the container was started with.
 */
package com.talnenia.connect.di

import com.talnenia.connect.admin.repository.AdminAttendanceRepository
import com.talnenia.connect.admin.repository.AdminBatchRepository
import com.talnenia.connect.admin.repository.AdminComplaintRepository
import com.talnenia.connect.admin.repository.AdminContentRepository
import com.talnenia.connect.admin.repository.AdminDoubtsRepository
import com.talnenia.connect.admin.repository.AdminEnquiryRepository
import com.talnenia.connect.admin.repository.AdminEventsRepository
import com.talnenia.connect.admin.repository.AdminFeeDashboardRepository
import com.talnenia.connect.admin.repository.AdminFeedbackRepository
import com.talnenia.connect.admin.repository.AdminLeadsRepository
import com.talnenia.connect.admin.repository.AdminLiveClassRepository
import com.talnenia.connect.admin.repository.AdminParentRepository
import com.talnenia.connect.admin.repository.AdminQuizRepository
import com.talnenia.connect.admin.repository.AssignmentsRepository
import com.talnenia.connect.admin.repository.FeesRepository
import com.talnenia.connect.admin.repository.MainRepository
import com.talnenia.connect.admin.repository.PendingRequestsRepository
import com.talnenia.connect.admin.views.assignment.viewmodel.AssignmentsViewModel
import com.talnenia.connect.admin.views.attendance.viewmodel.AttendanceViewModel
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.admin.views.complaints.viewmodel.ComplaintViewModel
import com.talnenia.connect.admin.views.content.viewmodel.ContentViewModel
import com.talnenia.connect.admin.views.doubts.AdminAnswerViewModel
import com.talnenia.connect.admin.views.doubts.AdminDoubtsViewModel
import com.talnenia.connect.admin.views.doubts.FilterFragmentViewModel
import com.talnenia.connect.admin.views.enquiry.viewmodel.EnquiryViewModel
import com.talnenia.connect.admin.views.events.viewmodel.EventsViewModel
import com.talnenia.connect.admin.views.feedashboard.viewmodel.FeeDashboardViewModel
import com.talnenia.connect.admin.views.feedback.viewmodel.FeedbackViewModel
import com.talnenia.connect.admin.views.fees.viewmodel.AdminFeesViewModel
import com.talnenia.connect.admin.views.feestats.viewmodel.AdminFeeStatViewModel
import com.talnenia.connect.admin.views.golive.viewmodel.AdminLiveClassViewModel
import com.talnenia.connect.admin.views.leads.viewmodel.LeadsViewModel
import com.talnenia.connect.admin.views.main.viewmodel.MainViewModel
import com.talnenia.connect.admin.views.main.viewmodel.RevenueViewModel
import com.talnenia.connect.admin.views.notification.viewmodel.AdminReceivedNotificationsViewModel
import com.talnenia.connect.admin.views.notification.viewmodel.CreateNotificationViewModel
import com.talnenia.connect.admin.views.notification.viewmodel.NotificationsListViewModel
import com.talnenia.connect.admin.views.parent.bulkupload.viewmodel.BulkUploadParentsViewModel
import com.talnenia.connect.admin.views.parent.calls.viewmodel.ParentCallsViewModel
import com.talnenia.connect.admin.views.parent.features.viewmodel.ParentFeaturesViewModel
import com.talnenia.connect.admin.views.parent.main.viewmodel.ParentDashboardViewModel
import com.talnenia.connect.admin.views.parent.messages.viewmodel.ParentMessageViewModel
import com.talnenia.connect.admin.views.parent.parentrequests.viewmodel.PendingParentsViewModel
import com.talnenia.connect.admin.views.parent.reports.viewmodel.AdminReportsViewModel
import com.talnenia.connect.admin.views.pendingrequest.viewmodel.PendingRequestsViewModel
import com.talnenia.connect.admin.views.quiz.viewmodel.AdminQuizViewModel
import com.talnenia.connect.admin.views.support.viewmodel.AdminSupportViewModel
import com.talnenia.connect.customviews.CustomToast
import com.talnenia.connect.data.repository.DoubtsRepository
import com.talnenia.connect.data.repository.MarketPlaceRepository
import com.talnenia.connect.data.repository.PracticeRepository
import com.talnenia.connect.data.repository.QuizRepository
import com.talnenia.connect.data.repository.UserRepository
import com.talnenia.connect.data.repository.VideoLibraryRepository
import com.talnenia.connect.data.route.RouteManager
import com.talnenia.connect.devicelock.repository.DevicelockRepository
import com.talnenia.connect.devicelock.viewmodel.DeviceViewModel
import com.talnenia.connect.download.repository.DownloadRepository
import com.talnenia.connect.download.viewmodel.DownloadViewModel
import com.talnenia.connect.persistance.dao.AddressDao
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.persistance.dao.OfflineVideoDao
import com.talnenia.connect.persistance.local.Database
import com.talnenia.connect.ui.feemodule.FeeViewModel
import com.talnenia.connect.ui.login.LoginViewModel
import com.talnenia.connect.ui.parent.dashboard.QuizViewModel
import com.talnenia.connect.ui.parent.doubts.DoubtsViewModel
import com.talnenia.connect.ui.parent.doubts.askdoubts.AskDoubtViewModel
import com.talnenia.connect.ui.parent.instructions.quiz.QuizFetchViewModel
import com.talnenia.connect.ui.parent.practice.viewmodel.DashBoardViewModel
import com.talnenia.connect.ui.parent.profile.ProfileViewModel
import com.talnenia.connect.ui.profileprogress.ProfileProgressViewModel
import com.talnenia.connect.utils.AlertDialogHelper
import com.talnenia.connect.utils.ConnectionLiveData
import com.talnenia.connect.utils.DetectHtml
import com.talnenia.connect.utils.FacebookEventHelper
import com.talnenia.connect.utils.ImageHelper
import com.talnenia.connect.utils.LogoUtils
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.UploadFileViewModel
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.views.assignment.viewmodel.StudentAssignmentViewModel
import com.talnenia.connect.views.content.mycontentfiles.viewmodel.MyContentFilesViewModel
import com.talnenia.connect.views.content.videolib.viewmodel.DownloadedVideosViewModel
import com.talnenia.connect.views.content.videolib.viewmodel.VideoListViewModel
import com.talnenia.connect.views.homepage.marketplace.PublicStoreViewModel
import com.talnenia.connect.views.liveclass.fragment.ScheduledLiveViewModel
import com.talnenia.connect.views.notification.viewmodel.ReceivedNotificationsViewModel
import com.talnenia.connect.views.selfonboarding.viewmodel.RegisterParentViewModel
import com.talnenia.connect.views.selfonboarding.viewmodel.RegisterStudentByParentViewModel
import com.talnenia.connect.views.whatsnew.viewmodel.WhatsNewViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.context.ModuleDefinition
import org.koin.dsl.definition.Definition
import org.koin.dsl.module.Module
import org.koin.dsl.module.module

/** The app's module, which the Application starts the container with (and OldPapersFragment's view model, which the DI file lacks). */
val appModule: Module = module { appModuleDefinitions(); factory { com.talnenia.connect.ui.oldpapers.OldPapersViewModel() } }

// The definitions that appModuleDefinitions adds, in its order: each builds its class from the dependencies the
// container holds (m.get()) and, where it needs one, the Application's context.
internal fun loginViewModelDefinition(m: ModuleDefinition): Definition<LoginViewModel> = { LoginViewModel() }
/**
 * UserRepository's service parameter defaults to ApiUtils.getUserService(), so no container lookup
 * is needed.
 */
internal fun userRepositoryDefinition(m: ModuleDefinition): Definition<UserRepository> = { UserRepository() }
/**
 * Built from its no-argument constructor; nothing is resolved from the container.
 */
internal fun adminBatchRepositoryDefinition(m: ModuleDefinition): Definition<AdminBatchRepository> = { AdminBatchRepository() }
/**
 * Same no-argument form; a new instance each time the lambda runs.
 */
internal fun adminContentRepositoryDefinition(m: ModuleDefinition): Definition<AdminContentRepository> = { AdminContentRepository() }
/**
 * Needs no dependencies, so the lambda ignores m.
 */
internal fun adminFeedbackRepositoryDefinition(m: ModuleDefinition): Definition<AdminFeedbackRepository> = { AdminFeedbackRepository() }
/**
 * This is data.repository.QuizRepository, whose service defaults to ApiUtils.getUserService(); the
 * revamp QuizRepository further down is a separate class and definition.
 */
internal fun quizRepositoryDefinition(m: ModuleDefinition): Definition<QuizRepository> = { QuizRepository() }
/**
 * Utils is given the container's Android context, which m.androidContext() requires the container
 * to have been started with.
 */
internal fun utilsDefinition(m: ModuleDefinition): Definition<Utils> = { Utils(m.androidContext()) }
/**
 * No-argument helper with no container lookups.
 */
internal fun toolbarHelperDefinition(m: ModuleDefinition): Definition<ToolbarHelper> = { ToolbarHelper() }
/**
 * This is ui.parent.dashboard.QuizViewModel; its one argument comes from m.get(), matched by the
 * constructor's parameter type.
 */
internal fun quizViewModelDefinition(m: ModuleDefinition): Definition<QuizViewModel> = { QuizViewModel(m.get()) }
/**
 * CustomToast also depends only on the Android context.
 */
internal fun customToastDefinition(m: ModuleDefinition): Definition<CustomToast> = { CustomToast(m.androidContext()) }
/**
 * ImageHelper takes the Android context rather than an injected dependency.
 */
internal fun imageHelperDefinition(m: ModuleDefinition): Definition<ImageHelper> = { ImageHelper(m.androidContext()) }
/**
 * No constructor arguments.
 */
internal fun alertDialogHelperDefinition(m: ModuleDefinition): Definition<AlertDialogHelper> = { AlertDialogHelper() }
/**
 * ProfileViewModel takes nothing from the container.
 */
internal fun profileViewModelDefinition(m: ModuleDefinition): Definition<ProfileViewModel> = { ProfileViewModel() }
/**
 * AskDoubtViewModel's single argument is whatever the container has registered for its parameter
 * type.
 */
internal fun askDoubtViewModelDefinition(m: ModuleDefinition): Definition<AskDoubtViewModel> = { AskDoubtViewModel(m.get()) }
/**
 * PracticeRepository's service defaults to ApiUtils.getUserService(), so the empty call is
 * complete.
 */
internal fun practiceRepositoryDefinition(m: ModuleDefinition): Definition<PracticeRepository> = { PracticeRepository() }
/**
 * DoubtsRepository's service likewise defaults to ApiUtils.getUserService().
 */
internal fun doubtsRepositoryDefinition(m: ModuleDefinition): Definition<DoubtsRepository> = { DoubtsRepository() }
/**
 * m.get() runs inside the lambda, so the lookup happens each time a DoubtsViewModel is created,
 * not when the module is declared.
 */
internal fun doubtsViewModelDefinition(m: ModuleDefinition): Definition<DoubtsViewModel> = { DoubtsViewModel(m.get()) }
/**
 * DashBoardViewModel receives one container-resolved argument.
 */
internal fun dashBoardViewModelDefinition(m: ModuleDefinition): Definition<DashBoardViewModel> = { DashBoardViewModel(m.get()) }
/**
 * FeeViewModel has no injected dependencies.
 */
internal fun feeViewModelDefinition(m: ModuleDefinition): Definition<FeeViewModel> = { FeeViewModel() }
/**
 * ConnectionLiveData is given the container's Android context.
 */
internal fun connectionLiveDataDefinition(m: ModuleDefinition): Definition<ConnectionLiveData> = { ConnectionLiveData(m.androidContext()) }
/**
 * QuizFetchViewModel is built with no arguments.
 */
internal fun quizFetchViewModelDefinition(m: ModuleDefinition): Definition<QuizFetchViewModel> = { QuizFetchViewModel() }
/**
 * BatchViewModel's argument is resolved from the container by type.
 */
internal fun batchViewModelDefinition(m: ModuleDefinition): Definition<BatchViewModel> = { BatchViewModel(m.get()) }
/**
 * A val rather than a function: the lambda reads nothing from the module scope, so it takes no m.
 */
internal val detectHtmlDefinition: Definition<DetectHtml> = { DetectHtml() }
/**
 * LogoUtils needs the Android context.
 */
internal fun logoUtilsDefinition(m: ModuleDefinition): Definition<LogoUtils> = { LogoUtils(m.androidContext()) }
/**
 * Database is built on the Android context; the DAO definitions that follow take their argument
 * from m.get().
 */
internal fun databaseDefinition(m: ModuleDefinition): Definition<Database> = { Database(m.androidContext()) }
/**
 * ApplicationDao's argument is resolved by type at creation time, so a definition for that type
 * must be registered.
 */
internal fun applicationDaoDefinition(m: ModuleDefinition): Definition<ApplicationDao> = { ApplicationDao(m.get()) }
/**
 * AddressDao, like the other DAOs, takes one container-resolved argument.
 */
internal fun addressDaoDefinition(m: ModuleDefinition): Definition<AddressDao> = { AddressDao(m.get()) }
/**
 * VideoLibraryRepository's OfflineVideoDao parameter is satisfied by this definition.
 */
internal fun offlineVideoDaoDefinition(m: ModuleDefinition): Definition<OfflineVideoDao> = { OfflineVideoDao(m.get()) }
/**
 * RouteManager keeps this context for finishApplication, which starts the home intent with
 * FLAG_ACTIVITY_NEW_TASK, as Android requires outside an Activity.
 */
internal fun routeManagerDefinition(m: ModuleDefinition): Definition<RouteManager> = { RouteManager(m.androidContext()) }
/**
 * Repository with no constructor arguments.
 */
internal fun assignmentsRepositoryDefinition(m: ModuleDefinition): Definition<AssignmentsRepository> = { AssignmentsRepository() }
/**
 * AssignmentsViewModel gets one argument from the container by its parameter type.
 */
internal fun assignmentsViewModelDefinition(m: ModuleDefinition): Definition<AssignmentsViewModel> = { AssignmentsViewModel(m.get()) }
/**
 * FeesRepository needs no dependencies.
 */
internal fun feesRepositoryDefinition(m: ModuleDefinition): Definition<FeesRepository> = { FeesRepository() }
/**
 * AdminFeesViewModel's argument is resolved by type when the lambda runs.
 */
internal fun adminFeesViewModelDefinition(m: ModuleDefinition): Definition<AdminFeesViewModel> = { AdminFeesViewModel(m.get()) }
/**
 * Repository with no constructor arguments.
 */
internal fun adminEventsRepositoryDefinition(m: ModuleDefinition): Definition<AdminEventsRepository> = { AdminEventsRepository() }
/**
 * EventsViewModel takes one container-resolved argument.
 */
internal fun eventsViewModelDefinition(m: ModuleDefinition): Definition<EventsViewModel> = { EventsViewModel(m.get()) }
/**
 * MainRepository has no constructor parameters.
 */
internal fun mainRepositoryDefinition(m: ModuleDefinition): Definition<MainRepository> = { MainRepository() }
/**
 * MainViewModel's argument comes from m.get().
 */
internal fun mainViewModelDefinition(m: ModuleDefinition): Definition<MainViewModel> = { MainViewModel(m.get()) }
/**
 * ContentViewModel's argument is resolved by type.
 */
internal fun contentViewModelDefinition(m: ModuleDefinition): Definition<ContentViewModel> = { ContentViewModel(m.get()) }
/**
 * Built directly, with no lookups.
 */
internal fun adminQuizRepositoryDefinition(m: ModuleDefinition): Definition<AdminQuizRepository> = { AdminQuizRepository() }
/**
 * AdminQuizViewModel's argument is looked up by its parameter type.
 */
internal fun adminQuizViewModelDefinition(m: ModuleDefinition): Definition<AdminQuizViewModel> = { AdminQuizViewModel(m.get()) }
/**
 * FeedbackViewModel takes one container-resolved argument.
 */
internal fun feedbackViewModelDefinition(m: ModuleDefinition): Definition<FeedbackViewModel> = { FeedbackViewModel(m.get()) }
/**
 * StudentAssignmentViewModel needs nothing from the container.
 */
internal fun studentAssignmentViewModelDefinition(m: ModuleDefinition): Definition<StudentAssignmentViewModel> = { StudentAssignmentViewModel() }
/**
 * AttendanceViewModel's argument comes from m.get().
 */
internal fun attendanceViewModelDefinition(m: ModuleDefinition): Definition<AttendanceViewModel> = { AttendanceViewModel(m.get()) }
/**
 * No-argument repository.
 */
internal fun adminAttendanceRepositoryDefinition(m: ModuleDefinition): Definition<AdminAttendanceRepository> = { AdminAttendanceRepository() }
/**
 * No-argument repository.
 */
internal fun adminDoubtsRepositoryDefinition(m: ModuleDefinition): Definition<AdminDoubtsRepository> = { AdminDoubtsRepository() }
/**
 * AdminDoubtsViewModel takes one argument resolved by type.
 */
internal fun adminDoubtsViewModelDefinition(m: ModuleDefinition): Definition<AdminDoubtsViewModel> = { AdminDoubtsViewModel(m.get()) }
/**
 * FilterFragmentViewModel likewise receives one container-resolved argument.
 */
internal fun filterFragmentViewModelDefinition(m: ModuleDefinition): Definition<FilterFragmentViewModel> = { FilterFragmentViewModel(m.get()) }
/**
 * AdminAnswerViewModel's argument is resolved when the lambda runs.
 */
internal fun adminAnswerViewModelDefinition(m: ModuleDefinition): Definition<AdminAnswerViewModel> = { AdminAnswerViewModel(m.get()) }
/**
 * Order in this file does not matter for resolution, because m.get() runs only when the lambda
 * runs, after every definition is loaded.
 */
internal fun enquiryViewModelDefinition(m: ModuleDefinition): Definition<EnquiryViewModel> = { EnquiryViewModel(m.get()) }
/**
 * No-argument repository.
 */
internal fun adminEnquiryRepositoryDefinition(m: ModuleDefinition): Definition<AdminEnquiryRepository> = { AdminEnquiryRepository() }
/**
 * AdminFeeStatViewModel takes one container-resolved argument.
 */
internal fun adminFeeStatViewModelDefinition(m: ModuleDefinition): Definition<AdminFeeStatViewModel> = { AdminFeeStatViewModel(m.get()) }
/**
 * DownloadRepository is built with no arguments.
 */
internal fun downloadRepositoryDefinition(m: ModuleDefinition): Definition<DownloadRepository> = { DownloadRepository() }
/**
 * DownloadViewModel's argument is resolved by its parameter type.
 */
internal fun downloadViewModelDefinition(m: ModuleDefinition): Definition<DownloadViewModel> = { DownloadViewModel(m.get()) }
/**
 * UploadFileViewModel takes one argument from the container.
 */
internal fun uploadFileViewModelDefinition(m: ModuleDefinition): Definition<UploadFileViewModel> = { UploadFileViewModel(m.get()) }
/**
 * ProfileProgressViewModel needs no dependencies.
 */
internal fun profileProgressViewModelDefinition(m: ModuleDefinition): Definition<ProfileProgressViewModel> = { ProfileProgressViewModel() }
/**
 * No-argument repository.
 */
internal fun adminLeadsRepositoryDefinition(m: ModuleDefinition): Definition<AdminLeadsRepository> = { AdminLeadsRepository() }
/**
 * LeadsViewModel's argument comes from m.get().
 */
internal fun leadsViewModelDefinition(m: ModuleDefinition): Definition<LeadsViewModel> = { LeadsViewModel(m.get()) }
/**
 * DevicelockRepository reads its service, token and organisation on every request, so one instance
 * stays valid across sign-ins and organisation changes.
 */
internal fun devicelockRepositoryDefinition(m: ModuleDefinition): Definition<DevicelockRepository> = { DevicelockRepository() }
/**
 * m.get() resolves DevicelockRepository, the constructor's only parameter, from the definition
 * above.
 */
internal fun deviceViewModelDefinition(m: ModuleDefinition): Definition<DeviceViewModel> = { DeviceViewModel(m.get()) }
/**
 * No-argument repository.
 */
internal fun adminFeeDashboardRepositoryDefinition(m: ModuleDefinition): Definition<AdminFeeDashboardRepository> = { AdminFeeDashboardRepository() }
/**
 * FeeDashboardViewModel takes one container-resolved argument.
 */
internal fun feeDashboardViewModelDefinition(m: ModuleDefinition): Definition<FeeDashboardViewModel> = { FeeDashboardViewModel(m.get()) }
/**
 * MarketPlaceRepository's default service is created from ApiUtils' Retrofit instance, so nothing
 * is injected.
 */
internal fun marketPlaceRepositoryDefinition(m: ModuleDefinition): Definition<MarketPlaceRepository> = { MarketPlaceRepository() }
/**
 * PublicStoreViewModel's argument is resolved by its parameter type.
 */
internal fun publicStoreViewModelDefinition(m: ModuleDefinition): Definition<PublicStoreViewModel> = { PublicStoreViewModel(m.get()) }
/**
 * RevenueViewModel takes one container-resolved argument.
 */
internal fun revenueViewModelDefinition(m: ModuleDefinition): Definition<RevenueViewModel> = { RevenueViewModel(m.get()) }
/**
 * Takes both the Android context and the Application; androidApplication() needs the container to
 * have been started with an Application.
 */
internal fun facebookEventHelperDefinition(m: ModuleDefinition): Definition<FacebookEventHelper> =
    { FacebookEventHelper(m.androidContext(), m.androidApplication()) }
/**
 * No-argument repository.
 */
internal fun adminLiveClassRepositoryDefinition(m: ModuleDefinition): Definition<AdminLiveClassRepository> = { AdminLiveClassRepository() }
/**
 * AdminLiveClassViewModel's argument comes from m.get().
 */
internal fun adminLiveClassViewModelDefinition(m: ModuleDefinition): Definition<AdminLiveClassViewModel> = { AdminLiveClassViewModel(m.get()) }
/**
 * ScheduledLiveViewModel needs no dependencies.
 */
internal fun scheduledLiveViewModelDefinition(m: ModuleDefinition): Definition<ScheduledLiveViewModel> = { ScheduledLiveViewModel() }
/**
 * No-argument repository.
 */
internal fun adminComplaintRepositoryDefinition(m: ModuleDefinition): Definition<AdminComplaintRepository> = { AdminComplaintRepository() }
/**
 * ComplaintViewModel takes one container-resolved argument.
 */
internal fun complaintViewModelDefinition(m: ModuleDefinition): Definition<ComplaintViewModel> = { ComplaintViewModel(m.get()) }
/**
 * MyContentFilesViewModel is built with no arguments.
 */
internal fun myContentFilesViewModelDefinition(m: ModuleDefinition): Definition<MyContentFilesViewModel> = { MyContentFilesViewModel() }
/**
 * No constructor arguments.
 */
internal fun createNotificationViewModelDefinition(m: ModuleDefinition): Definition<CreateNotificationViewModel> = { CreateNotificationViewModel() }
/**
 * No constructor arguments.
 */
internal fun notificationsListViewModelDefinition(m: ModuleDefinition): Definition<NotificationsListViewModel> = { NotificationsListViewModel() }
/**
 * No constructor arguments.
 */
internal fun receivedNotificationsViewModelDefinition(m: ModuleDefinition): Definition<ReceivedNotificationsViewModel> = { ReceivedNotificationsViewModel() }
/**
 * No constructor arguments.
 */
internal fun adminReceivedNotificationsViewModelDefinition(m: ModuleDefinition): Definition<AdminReceivedNotificationsViewModel> = { AdminReceivedNotificationsViewModel() }
/**
 * WhatsNewViewModel needs nothing from the container.
 */
internal fun whatsNewViewModelDefinition(m: ModuleDefinition): Definition<WhatsNewViewModel> = { WhatsNewViewModel() }
/**
 * No constructor arguments.
 */
internal fun registerParentViewModelDefinition(m: ModuleDefinition): Definition<RegisterParentViewModel> = { RegisterParentViewModel() }
/**
 * No constructor arguments.
 */
internal fun registerStudentByParentViewModelDefinition(m: ModuleDefinition): Definition<RegisterStudentByParentViewModel> = { RegisterStudentByParentViewModel() }
/**
 * No-argument repository.
 */
internal fun adminParentRepositoryDefinition(m: ModuleDefinition): Definition<AdminParentRepository> = { AdminParentRepository() }
/**
 * PendingParentsViewModel's argument is resolved by type.
 */
internal fun pendingParentsViewModelDefinition(m: ModuleDefinition): Definition<PendingParentsViewModel> = { PendingParentsViewModel(m.get()) }
/**
 * BulkUploadParentsViewModel takes one container-resolved argument.
 */
internal fun bulkUploadParentsViewModelDefinition(m: ModuleDefinition): Definition<BulkUploadParentsViewModel> = { BulkUploadParentsViewModel(m.get()) }
/**
 * ParentCallsViewModel takes one container-resolved argument.
 */
internal fun parentCallsViewModelDefinition(m: ModuleDefinition): Definition<ParentCallsViewModel> = { ParentCallsViewModel(m.get()) }
/**
 * ParentMessageViewModel's argument comes from m.get().
 */
internal fun parentMessageViewModelDefinition(m: ModuleDefinition): Definition<ParentMessageViewModel> = { ParentMessageViewModel(m.get()) }
/**
 * ParentFeaturesViewModel's argument is looked up by its parameter type.
 */
internal fun parentFeaturesViewModelDefinition(m: ModuleDefinition): Definition<ParentFeaturesViewModel> = { ParentFeaturesViewModel(m.get()) }
/**
 * ParentDashboardViewModel takes one container-resolved argument.
 */
internal fun parentDashboardViewModelDefinition(m: ModuleDefinition): Definition<ParentDashboardViewModel> = { ParentDashboardViewModel(m.get()) }
/**
 * AdminReportsViewModel's argument comes from m.get().
 */
internal fun adminReportsViewModelDefinition(m: ModuleDefinition): Definition<AdminReportsViewModel> = { AdminReportsViewModel(m.get()) }
/**
 * No-argument repository.
 */
internal fun pendingRequestsRepositoryDefinition(m: ModuleDefinition): Definition<PendingRequestsRepository> = { PendingRequestsRepository() }
/**
 * PendingRequestsViewModel takes one container-resolved argument.
 */
internal fun pendingRequestsViewModelDefinition(m: ModuleDefinition): Definition<PendingRequestsViewModel> = { PendingRequestsViewModel(m.get()) }
/**
 * AdminSupportViewModel needs no dependencies.
 */
internal fun adminSupportViewModelDefinition(m: ModuleDefinition): Definition<AdminSupportViewModel> = { AdminSupportViewModel() }
/**
 * Fully qualified because data.repository.QuizRepository is imported under the same simple name;
 * the container tells definitions apart by class, so both repositories can be registered.
 */
internal fun revampQuizRepositoryDefinition(m: ModuleDefinition): Definition<com.talnenia.connect.quizrevamp.repository.QuizRepository> =
    { com.talnenia.connect.quizrevamp.repository.QuizRepository() }
/**
 * Fully qualified to avoid the imported ui.parent.dashboard.QuizViewModel; its argument is matched
 * by the revamp view model's own parameter type.
 */
internal fun revampQuizViewModelDefinition(m: ModuleDefinition): Definition<com.talnenia.connect.quizrevamp.viewmodel.QuizViewModel> =
    { com.talnenia.connect.quizrevamp.viewmodel.QuizViewModel(m.get()) }
/**
 * m.get() resolves OfflineVideoDao, the repository's only parameter, which
 * offlineVideoDaoDefinition supplies.
 */
internal fun videoLibraryRepositoryDefinition(m: ModuleDefinition): Definition<VideoLibraryRepository> = { VideoLibraryRepository(m.get()) }
/**
 * VideoListViewModel has no injected arguments.
 */
internal fun videoListViewModelDefinition(m: ModuleDefinition): Definition<VideoListViewModel> = { VideoListViewModel() }
/**
 * Combines a container-resolved first argument with the Android context as the second.
 */
internal fun downloadedVideosViewModelDefinition(m: ModuleDefinition): Definition<DownloadedVideosViewModel> = { DownloadedVideosViewModel(m.get(), m.androidContext()) }
