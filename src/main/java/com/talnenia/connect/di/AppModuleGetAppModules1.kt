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

import org.koin.dsl.context.ModuleDefinition
import org.koin.dsl.definition.BeanDefinition
import org.koin.dsl.definition.Kind

/**
 * Adds every definition to this module's list in source order; nothing is built here. Each entry
 * has an empty name, so lookups match on class alone, and isEager is false everywhere, so each
 * instance is built on first request. Dependencies are looked up only when an instance is built,
 * so the order of entries does not decide which dependency is available. Each class may appear
 * once per container unless the entry that repeats it allows override.
 */
internal fun ModuleDefinition.appModuleGetAppModules1() {
    // Factory kind: every request builds a new LoginViewModel, so no state is carried from one
    // screen to the next through this container.
    BeanDefinition(
        "",
        LoginViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory1(this)
    )
        .also { definitions.add(it) }
    // Single kind: built on the first request, then the same UserRepository goes to every later
    // caller for the life of the container. Any state it holds is shared by all of them.
    BeanDefinition(
        "",
        UserRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory2(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        AdminBatchRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory3(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        AdminContentRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory4(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        AdminFeedbackRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory5(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        QuizRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory6(this)
    )
        .also { definitions.add(it) }
    // Utils, ToolbarHelper and RouteManager are factories, unlike the other helpers here. Each
    // caller gets its own instance, so storing something on one is never seen by another.
    BeanDefinition(
        "",
        Utils::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory7(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        ToolbarHelper::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory8(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        QuizViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory9(this)
    )
        .also { definitions.add(it) }
    // CustomToast, ImageHelper and AlertDialogHelper are singles, so one instance serves every
    // caller. Anything it keeps from its first construction stays in use for every later caller.
    BeanDefinition(
        "",
        CustomToast::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory10(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        ImageHelper::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory11(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        AlertDialogHelper::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory12(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        ProfileViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory13(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        AskDoubtViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory14(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        PracticeRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory15(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        DoubtsRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory16(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        DoubtsViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory17(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        DashBoardViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory18(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        FeeViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory19(this)
    )
        .also { definitions.add(it) }
    // One ConnectionLiveData is shared, so every observer sees the same connectivity stream
    // instead of each starting its own.
    BeanDefinition(
        "",
        ConnectionLiveData::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory20(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        QuizFetchViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory21(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        BatchViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory22(this)
    )
        .also { definitions.add(it) }
    // Unlike the other entries, this definition is passed as a value, not built by calling a
    // factory with this module. Its construction does not receive the module.
    BeanDefinition(
        "",
        DetectHtml::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory23
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        LogoUtils::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory24(this)
    )
        .also { definitions.add(it) }
    // Single, so one Database instance backs all callers. It is opened on first request, not when
    // the module loads.
    BeanDefinition(
        "",
        Database::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory25(this)
    )
        .also { definitions.add(it) }
    // The DAOs are singles as well, so each is created once and then reused by every repository
    // that asks for it.
    BeanDefinition(
        "",
        ApplicationDao::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory26(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        AddressDao::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory27(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        OfflineVideoDao::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory28(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        RouteManager::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory29(this)
    )
        .also { definitions.add(it) }
    // The repositories here are mostly singles and the view models that use them are factories.
    // Each new view model therefore shares the same repository and its cached state with the view
    // models built before it.
    BeanDefinition(
        "",
        AssignmentsRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory30(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        AssignmentsViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory31(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        FeesRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory32(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        AdminFeesViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory33(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        AdminEventsRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory34(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        EventsViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory35(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        MainRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory36(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        MainViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory37(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        ContentViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory38(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        AdminQuizRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory39(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        AdminQuizViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory40(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        FeedbackViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory41(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        StudentAssignmentViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory42(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        AttendanceViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory43(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        AdminAttendanceRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory44(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        AdminDoubtsRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory45(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        AdminDoubtsViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory46(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        FilterFragmentViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory47(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        AdminAnswerViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory48(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        EnquiryViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory49(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        AdminEnquiryRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory50(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        AdminFeeStatViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory51(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        DownloadRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory52(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        DownloadViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory53(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        UploadFileViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory54(this)
    )
        .also { definitions.add(it) }
    // allowOverride is true, so a second definition of ProfileProgressViewModel with the same
    // empty name replaces the first when loaded instead of raising an override error. Whichever is
    // saved last is the one callers receive.
    BeanDefinition(
        "",
        ProfileProgressViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = true,
        definition = definitionFactory55(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        AdminLeadsRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory56(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        LeadsViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory57(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        DevicelockRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory58(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        DeviceViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory59(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        AdminFeeDashboardRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory60(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        FeeDashboardViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory61(this)
    )
        .also { definitions.add(it) }
    // MarketPlaceRepository is a factory, unlike the other repositories here. PublicStoreViewModel
    // and any other caller each get a separate instance, with nothing shared between them.
    BeanDefinition(
        "",
        MarketPlaceRepository::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory62(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        PublicStoreViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory63(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        RevenueViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory64(this)
    )
        .also { definitions.add(it) }
    // A single that also allows override: another definition for FacebookEventHelper may replace
    // this one without a load error. The single that remains is still built only once, on first
    // request.
    BeanDefinition(
        "",
        FacebookEventHelper::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = true,
        definition = definitionFactory65(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        AdminLiveClassRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory66(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        AdminLiveClassViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory67(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        ScheduledLiveViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory68(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        AdminComplaintRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory69(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        ComplaintViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory70(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        MyContentFilesViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory71(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        CreateNotificationViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory72(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        NotificationsListViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory73(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        ReceivedNotificationsViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory74(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        AdminReceivedNotificationsViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory75(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        WhatsNewViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory76(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        RegisterParentViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory77(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        RegisterStudentByParentViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory78(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        AdminParentRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory79(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        PendingParentsViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory80(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        BulkUploadParentsViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory81(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        ParentCallsViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory82(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        ParentMessageViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory83(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        ParentFeaturesViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory84(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        ParentDashboardViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory85(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        AdminReportsViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory86(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        PendingRequestsRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory87(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        PendingRequestsViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory88(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        AdminSupportViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory89(this)
    )
        .also { definitions.add(it) }
    // This QuizRepository is a different class from the one registered earlier, despite the same
    // simple name. Definitions are keyed by the full class, so the two never clash, and each is
    // resolved by its own type.
    BeanDefinition(
        "",
        com.talnenia.connect.quizrevamp.repository.QuizRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory90(this)
    )
        .also { definitions.add(it) }
    // Likewise, this QuizViewModel is a different class from the earlier one. A caller asking for
    // the earlier type never receives this one, and the reverse also holds.
    BeanDefinition(
        "",
        com.talnenia.connect.quizrevamp.viewmodel.QuizViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory91(this)
    )
        .also { definitions.add(it) }
    // Single, so the video list and downloaded-videos view models share one
    // VideoLibraryRepository, as do any other callers that request it.
    BeanDefinition(
        "",
        VideoLibraryRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory92(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        VideoListViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory93(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        DownloadedVideosViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = definitionFactory94(this)
    )
        .also { definitions.add(it) }
}
