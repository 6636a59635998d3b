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
val appModule: Module = module { appModuleGetAppModules1(); factory { com.talnenia.connect.ui.oldpapers.OldPapersViewModel() } }

// The definitions of appModuleGetAppModules1, in its order: each builds its class from the dependencies the
// container holds (m.get()) and, where it needs one, the Application's context.
internal fun definitionFactory1(m: ModuleDefinition): Definition<LoginViewModel> = { LoginViewModel() }
internal fun definitionFactory2(m: ModuleDefinition): Definition<UserRepository> = { UserRepository() }
internal fun definitionFactory3(m: ModuleDefinition): Definition<AdminBatchRepository> = { AdminBatchRepository() }
internal fun definitionFactory4(m: ModuleDefinition): Definition<AdminContentRepository> = { AdminContentRepository() }
internal fun definitionFactory5(m: ModuleDefinition): Definition<AdminFeedbackRepository> = { AdminFeedbackRepository() }
internal fun definitionFactory6(m: ModuleDefinition): Definition<QuizRepository> = { QuizRepository() }
internal fun definitionFactory7(m: ModuleDefinition): Definition<Utils> = { Utils(m.androidContext()) }
internal fun definitionFactory8(m: ModuleDefinition): Definition<ToolbarHelper> = { ToolbarHelper() }
internal fun definitionFactory9(m: ModuleDefinition): Definition<QuizViewModel> = { QuizViewModel(m.get()) }
internal fun definitionFactory10(m: ModuleDefinition): Definition<CustomToast> = { CustomToast(m.androidContext()) }
internal fun definitionFactory11(m: ModuleDefinition): Definition<ImageHelper> = { ImageHelper(m.androidContext()) }
internal fun definitionFactory12(m: ModuleDefinition): Definition<AlertDialogHelper> = { AlertDialogHelper() }
internal fun definitionFactory13(m: ModuleDefinition): Definition<ProfileViewModel> = { ProfileViewModel() }
internal fun definitionFactory14(m: ModuleDefinition): Definition<AskDoubtViewModel> = { AskDoubtViewModel(m.get()) }
internal fun definitionFactory15(m: ModuleDefinition): Definition<PracticeRepository> = { PracticeRepository() }
internal fun definitionFactory16(m: ModuleDefinition): Definition<DoubtsRepository> = { DoubtsRepository() }
internal fun definitionFactory17(m: ModuleDefinition): Definition<DoubtsViewModel> = { DoubtsViewModel(m.get()) }
internal fun definitionFactory18(m: ModuleDefinition): Definition<DashBoardViewModel> = { DashBoardViewModel(m.get()) }
internal fun definitionFactory19(m: ModuleDefinition): Definition<FeeViewModel> = { FeeViewModel() }
internal fun definitionFactory20(m: ModuleDefinition): Definition<ConnectionLiveData> = { ConnectionLiveData(m.androidContext()) }
internal fun definitionFactory21(m: ModuleDefinition): Definition<QuizFetchViewModel> = { QuizFetchViewModel() }
internal fun definitionFactory22(m: ModuleDefinition): Definition<BatchViewModel> = { BatchViewModel(m.get()) }
internal val definitionFactory23: Definition<DetectHtml> = { DetectHtml() }
internal fun definitionFactory24(m: ModuleDefinition): Definition<LogoUtils> = { LogoUtils(m.androidContext()) }
internal fun definitionFactory25(m: ModuleDefinition): Definition<Database> = { Database(m.androidContext()) }
internal fun definitionFactory26(m: ModuleDefinition): Definition<ApplicationDao> = { ApplicationDao(m.get()) }
internal fun definitionFactory27(m: ModuleDefinition): Definition<AddressDao> = { AddressDao(m.get()) }
internal fun definitionFactory28(m: ModuleDefinition): Definition<OfflineVideoDao> = { OfflineVideoDao(m.get()) }
internal fun definitionFactory29(m: ModuleDefinition): Definition<RouteManager> = { RouteManager(m.androidContext()) }
internal fun definitionFactory30(m: ModuleDefinition): Definition<AssignmentsRepository> = { AssignmentsRepository() }
internal fun definitionFactory31(m: ModuleDefinition): Definition<AssignmentsViewModel> = { AssignmentsViewModel(m.get()) }
internal fun definitionFactory32(m: ModuleDefinition): Definition<FeesRepository> = { FeesRepository() }
internal fun definitionFactory33(m: ModuleDefinition): Definition<AdminFeesViewModel> = { AdminFeesViewModel(m.get()) }
internal fun definitionFactory34(m: ModuleDefinition): Definition<AdminEventsRepository> = { AdminEventsRepository() }
internal fun definitionFactory35(m: ModuleDefinition): Definition<EventsViewModel> = { EventsViewModel(m.get()) }
internal fun definitionFactory36(m: ModuleDefinition): Definition<MainRepository> = { MainRepository() }
internal fun definitionFactory37(m: ModuleDefinition): Definition<MainViewModel> = { MainViewModel(m.get()) }
internal fun definitionFactory38(m: ModuleDefinition): Definition<ContentViewModel> = { ContentViewModel(m.get()) }
internal fun definitionFactory39(m: ModuleDefinition): Definition<AdminQuizRepository> = { AdminQuizRepository() }
internal fun definitionFactory40(m: ModuleDefinition): Definition<AdminQuizViewModel> = { AdminQuizViewModel(m.get()) }
internal fun definitionFactory41(m: ModuleDefinition): Definition<FeedbackViewModel> = { FeedbackViewModel(m.get()) }
internal fun definitionFactory42(m: ModuleDefinition): Definition<StudentAssignmentViewModel> = { StudentAssignmentViewModel() }
internal fun definitionFactory43(m: ModuleDefinition): Definition<AttendanceViewModel> = { AttendanceViewModel(m.get()) }
internal fun definitionFactory44(m: ModuleDefinition): Definition<AdminAttendanceRepository> = { AdminAttendanceRepository() }
internal fun definitionFactory45(m: ModuleDefinition): Definition<AdminDoubtsRepository> = { AdminDoubtsRepository() }
internal fun definitionFactory46(m: ModuleDefinition): Definition<AdminDoubtsViewModel> = { AdminDoubtsViewModel(m.get()) }
internal fun definitionFactory47(m: ModuleDefinition): Definition<FilterFragmentViewModel> = { FilterFragmentViewModel(m.get()) }
internal fun definitionFactory48(m: ModuleDefinition): Definition<AdminAnswerViewModel> = { AdminAnswerViewModel(m.get()) }
internal fun definitionFactory49(m: ModuleDefinition): Definition<EnquiryViewModel> = { EnquiryViewModel(m.get()) }
internal fun definitionFactory50(m: ModuleDefinition): Definition<AdminEnquiryRepository> = { AdminEnquiryRepository() }
internal fun definitionFactory51(m: ModuleDefinition): Definition<AdminFeeStatViewModel> = { AdminFeeStatViewModel(m.get()) }
internal fun definitionFactory52(m: ModuleDefinition): Definition<DownloadRepository> = { DownloadRepository() }
internal fun definitionFactory53(m: ModuleDefinition): Definition<DownloadViewModel> = { DownloadViewModel(m.get()) }
internal fun definitionFactory54(m: ModuleDefinition): Definition<UploadFileViewModel> = { UploadFileViewModel(m.get()) }
internal fun definitionFactory55(m: ModuleDefinition): Definition<ProfileProgressViewModel> = { ProfileProgressViewModel() }
internal fun definitionFactory56(m: ModuleDefinition): Definition<AdminLeadsRepository> = { AdminLeadsRepository() }
internal fun definitionFactory57(m: ModuleDefinition): Definition<LeadsViewModel> = { LeadsViewModel(m.get()) }
internal fun definitionFactory58(m: ModuleDefinition): Definition<DevicelockRepository> = { DevicelockRepository() }
internal fun definitionFactory59(m: ModuleDefinition): Definition<DeviceViewModel> = { DeviceViewModel(m.get()) }
internal fun definitionFactory60(m: ModuleDefinition): Definition<AdminFeeDashboardRepository> = { AdminFeeDashboardRepository() }
internal fun definitionFactory61(m: ModuleDefinition): Definition<FeeDashboardViewModel> = { FeeDashboardViewModel(m.get()) }
internal fun definitionFactory62(m: ModuleDefinition): Definition<MarketPlaceRepository> = { MarketPlaceRepository() }
internal fun definitionFactory63(m: ModuleDefinition): Definition<PublicStoreViewModel> = { PublicStoreViewModel(m.get()) }
internal fun definitionFactory64(m: ModuleDefinition): Definition<RevenueViewModel> = { RevenueViewModel(m.get()) }
internal fun definitionFactory65(m: ModuleDefinition): Definition<FacebookEventHelper> =
    { FacebookEventHelper(m.androidContext(), m.androidApplication()) }
internal fun definitionFactory66(m: ModuleDefinition): Definition<AdminLiveClassRepository> = { AdminLiveClassRepository() }
internal fun definitionFactory67(m: ModuleDefinition): Definition<AdminLiveClassViewModel> = { AdminLiveClassViewModel(m.get()) }
internal fun definitionFactory68(m: ModuleDefinition): Definition<ScheduledLiveViewModel> = { ScheduledLiveViewModel() }
internal fun definitionFactory69(m: ModuleDefinition): Definition<AdminComplaintRepository> = { AdminComplaintRepository() }
internal fun definitionFactory70(m: ModuleDefinition): Definition<ComplaintViewModel> = { ComplaintViewModel(m.get()) }
internal fun definitionFactory71(m: ModuleDefinition): Definition<MyContentFilesViewModel> = { MyContentFilesViewModel() }
internal fun definitionFactory72(m: ModuleDefinition): Definition<CreateNotificationViewModel> = { CreateNotificationViewModel() }
internal fun definitionFactory73(m: ModuleDefinition): Definition<NotificationsListViewModel> = { NotificationsListViewModel() }
internal fun definitionFactory74(m: ModuleDefinition): Definition<ReceivedNotificationsViewModel> = { ReceivedNotificationsViewModel() }
internal fun definitionFactory75(m: ModuleDefinition): Definition<AdminReceivedNotificationsViewModel> = { AdminReceivedNotificationsViewModel() }
internal fun definitionFactory76(m: ModuleDefinition): Definition<WhatsNewViewModel> = { WhatsNewViewModel() }
internal fun definitionFactory77(m: ModuleDefinition): Definition<RegisterParentViewModel> = { RegisterParentViewModel() }
internal fun definitionFactory78(m: ModuleDefinition): Definition<RegisterStudentByParentViewModel> = { RegisterStudentByParentViewModel() }
internal fun definitionFactory79(m: ModuleDefinition): Definition<AdminParentRepository> = { AdminParentRepository() }
internal fun definitionFactory80(m: ModuleDefinition): Definition<PendingParentsViewModel> = { PendingParentsViewModel(m.get()) }
internal fun definitionFactory81(m: ModuleDefinition): Definition<BulkUploadParentsViewModel> = { BulkUploadParentsViewModel(m.get()) }
internal fun definitionFactory82(m: ModuleDefinition): Definition<ParentCallsViewModel> = { ParentCallsViewModel(m.get()) }
internal fun definitionFactory83(m: ModuleDefinition): Definition<ParentMessageViewModel> = { ParentMessageViewModel(m.get()) }
internal fun definitionFactory84(m: ModuleDefinition): Definition<ParentFeaturesViewModel> = { ParentFeaturesViewModel(m.get()) }
internal fun definitionFactory85(m: ModuleDefinition): Definition<ParentDashboardViewModel> = { ParentDashboardViewModel(m.get()) }
internal fun definitionFactory86(m: ModuleDefinition): Definition<AdminReportsViewModel> = { AdminReportsViewModel(m.get()) }
internal fun definitionFactory87(m: ModuleDefinition): Definition<PendingRequestsRepository> = { PendingRequestsRepository() }
internal fun definitionFactory88(m: ModuleDefinition): Definition<PendingRequestsViewModel> = { PendingRequestsViewModel(m.get()) }
internal fun definitionFactory89(m: ModuleDefinition): Definition<AdminSupportViewModel> = { AdminSupportViewModel() }
internal fun definitionFactory90(m: ModuleDefinition): Definition<com.talnenia.connect.quizrevamp.repository.QuizRepository> =
    { com.talnenia.connect.quizrevamp.repository.QuizRepository() }
internal fun definitionFactory91(m: ModuleDefinition): Definition<com.talnenia.connect.quizrevamp.viewmodel.QuizViewModel> =
    { com.talnenia.connect.quizrevamp.viewmodel.QuizViewModel(m.get()) }
internal fun definitionFactory92(m: ModuleDefinition): Definition<VideoLibraryRepository> = { VideoLibraryRepository(m.get()) }
internal fun definitionFactory93(m: ModuleDefinition): Definition<VideoListViewModel> = { VideoListViewModel() }
internal fun definitionFactory94(m: ModuleDefinition): Definition<DownloadedVideosViewModel> = { DownloadedVideosViewModel(m.get(), m.androidContext()) }
