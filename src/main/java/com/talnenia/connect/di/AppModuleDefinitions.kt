/*
 * Registers the app's object graph in a Koin ModuleDefinition by appending one BeanDefinition per
 * class to the module's definitions list. The view models behind the screens are declared as
 * factories. Most repositories, the database, its DAOs and several helpers are declared as
 * singles, so each newly built view model draws on shared data-layer objects. When a caller asks
 * the container for a type, Koin matches the class and the empty name and runs the stored
 * definition function. For a single it also keeps the result for reuse. The extension must run on
 * the module before that module is loaded, because only what is in definitions at that point can
 * be resolved.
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
internal fun ModuleDefinition.appModuleDefinitions() {
    // Factory kind: every request builds a new LoginViewModel, so no state is carried from one
    // screen to the next through this container.
    BeanDefinition(
        "",
        LoginViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = loginViewModelDefinition(this)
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
        definition = userRepositoryDefinition(this)
    )
        .also { definitions.add(it) }
    // Single, so one AdminBatchRepository serves every caller. If the definitions of two
    // BatchViewModel instances built one after another both request it, both are handed this same
    // object.
    BeanDefinition(
        "",
        AdminBatchRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = adminBatchRepositoryDefinition(this)
    )
        .also { definitions.add(it) }
    // The definition function is called right here with this module, and the function it returns
    // is what gets stored. That stored function, not this call, runs later when an
    // AdminContentRepository is first requested.
    BeanDefinition(
        "",
        AdminContentRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = adminContentRepositoryDefinition(this)
    )
        .also { definitions.add(it) }
    // Appending to definitions is the only step that registers the entry. Without the also block,
    // the BeanDefinition would be built and then dropped, and lookups for AdminFeedbackRepository
    // would find nothing.
    BeanDefinition(
        "",
        AdminFeedbackRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = adminFeedbackRepositoryDefinition(this)
    )
        .also { definitions.add(it) }
    // QuizRepository here is the data.repository class named in the imports. The quiz revamp
    // repository with the same simple name is written out in full near the end so that the two
    // stay distinct types.
    BeanDefinition(
        "",
        QuizRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = quizRepositoryDefinition(this)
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
        definition = utilsDefinition(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        ToolbarHelper::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = toolbarHelperDefinition(this)
    )
        .also { definitions.add(it) }
    // QuizViewModel resolves through the imports to the parent dashboard class. Three requests for
    // it produce three separate objects, even when all three come from one screen, because a
    // factory entry caches nothing.
    BeanDefinition(
        "",
        QuizViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = quizViewModelDefinition(this)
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
        definition = customToastDefinition(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        ImageHelper::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = imageHelperDefinition(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        AlertDialogHelper::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = alertDialogHelperDefinition(this)
    )
        .also { definitions.add(it) }
    // Like the other view models, this is a factory. The container holds no ProfileViewModel after
    // handing it out, so how long an instance lives is up to the code that requested it.
    BeanDefinition(
        "",
        ProfileViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = profileViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    // AskDoubtViewModel and DoubtsViewModel are separate factory entries. Requesting one never
    // yields or reuses the other, even though both sit in the same doubts package.
    BeanDefinition(
        "",
        AskDoubtViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = askDoubtViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    // Single: the first request builds PracticeRepository. Later requests from any screen receive
    // that stored object rather than a new one.
    BeanDefinition(
        "",
        PracticeRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = practiceRepositoryDefinition(this)
    )
        .also { definitions.add(it) }
    // This data-layer DoubtsRepository and the admin-layer AdminDoubtsRepository are different
    // classes, each registered once. Each therefore gets its own single instance, and the
    // container never hands one out in place of the other.
    BeanDefinition(
        "",
        DoubtsRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = doubtsRepositoryDefinition(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        DoubtsViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = doubtsViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    // DashBoardViewModel is keyed by its exact class with no extra bound types. A request for a
    // supertype, or for another dashboard view model, does not reach this entry.
    BeanDefinition(
        "",
        DashBoardViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = dashBoardViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    // FeeViewModel, from the parent fee module, and AdminFeesViewModel further down are distinct
    // classes, each with its own factory entry. A request for one never returns the other.
    BeanDefinition(
        "",
        FeeViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = feeViewModelDefinition(this)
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
        definition = connectionLiveDataDefinition(this)
    )
        .also { definitions.add(it) }
    // QuizFetchViewModel is a factory too, so it shares no state with QuizViewModel through the
    // container. Any data the two have in common has to come from a single that both of them
    // request.
    BeanDefinition(
        "",
        QuizFetchViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = quizFetchViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    // BatchViewModel is a factory while AdminBatchRepository is a single. With two batch screens
    // open, the container has built two view models but at most one repository.
    BeanDefinition(
        "",
        BatchViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = batchViewModelDefinition(this)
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
        definition = detectHtmlDefinition
    )
        .also { definitions.add(it) }
    // LogoUtils is a single, so whatever it holds after its first build is what every later caller
    // gets. A change to that state is visible to all of them.
    BeanDefinition(
        "",
        LogoUtils::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = logoUtilsDefinition(this)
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
        definition = databaseDefinition(this)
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
        definition = applicationDaoDefinition(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        AddressDao::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = addressDaoDefinition(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        OfflineVideoDao::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = offlineVideoDaoDefinition(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        RouteManager::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = routeManagerDefinition(this)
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
        definition = assignmentsRepositoryDefinition(this)
    )
        .also { definitions.add(it) }
    // AssignmentsViewModel and StudentAssignmentViewModel are separate factory entries, one from
    // the admin assignment package and one from the views assignment package. A request for either
    // builds only that class.
    BeanDefinition(
        "",
        AssignmentsViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = assignmentsViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    // FeesRepository is a single. If AdminFeesViewModel and another caller both request it, the
    // first request builds it and the second receives the stored object.
    BeanDefinition(
        "",
        FeesRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = feesRepositoryDefinition(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        AdminFeesViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = adminFeesViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    // AdminEventsRepository is built at most once per container. Four EventsViewModel builds whose
    // definitions request it would therefore still share one repository object.
    BeanDefinition(
        "",
        AdminEventsRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = adminEventsRepositoryDefinition(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        EventsViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = eventsViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        MainRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = mainRepositoryDefinition(this)
    )
        .also { definitions.add(it) }
    // MainViewModel is a factory, so a second request returns a new object. A caller that wants
    // one instance shared across screens has to hold on to it itself.
    BeanDefinition(
        "",
        MainViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = mainViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    // ContentViewModel and MyContentFilesViewModel are separate factory entries, one from the
    // admin content package and one from the views content package. Each request builds only the
    // class asked for.
    BeanDefinition(
        "",
        ContentViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = contentViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    // AdminQuizRepository is a third quiz-related single alongside the data QuizRepository and the
    // revamp QuizRepository. All three are distinct types, so the container may hold three
    // separate quiz repository objects at once.
    BeanDefinition(
        "",
        AdminQuizRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = adminQuizRepositoryDefinition(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        AdminQuizViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = adminQuizViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        FeedbackViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = feedbackViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        StudentAssignmentViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = studentAssignmentViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    // Three requests for AttendanceViewModel build three objects. If each definition asks for
    // AdminAttendanceRepository, that single is built on the first request and reused by the other
    // two, so one repository serves all three view models.
    BeanDefinition(
        "",
        AttendanceViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = attendanceViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        AdminAttendanceRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = adminAttendanceRepositoryDefinition(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        AdminDoubtsRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = adminDoubtsRepositoryDefinition(this)
    )
        .also { definitions.add(it) }
    // AdminDoubtsViewModel, FilterFragmentViewModel and AdminAnswerViewModel are three factory
    // entries from the same admin doubts package. No instance of one is ever returned for another,
    // so any state they share has to live outside them, for example in a single.
    BeanDefinition(
        "",
        AdminDoubtsViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = adminDoubtsViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        FilterFragmentViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = filterFragmentViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        AdminAnswerViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = adminAnswerViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    // EnquiryViewModel is a factory and AdminEnquiryRepository just below is a single. Building
    // EnquiryViewModel again never rebuilds that repository once it exists.
    BeanDefinition(
        "",
        EnquiryViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = enquiryViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        AdminEnquiryRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = adminEnquiryRepositoryDefinition(this)
    )
        .also { definitions.add(it) }
    // AdminFeeStatViewModel has its own factory entry, separate from AdminFeesViewModel and
    // FeeDashboardViewModel. Each of the three is looked up by its exact class.
    BeanDefinition(
        "",
        AdminFeeStatViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = adminFeeStatViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    // DownloadRepository is a single, so any state it keeps outlives the DownloadViewModel
    // instances that are built and dropped over time.
    BeanDefinition(
        "",
        DownloadRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = downloadRepositoryDefinition(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        DownloadViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = downloadViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    // UploadFileViewModel is a factory like the other view models, even though its class sits in
    // the utils package. The package makes no difference to how the container builds or keys it.
    BeanDefinition(
        "",
        UploadFileViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = uploadFileViewModelDefinition(this)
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
        definition = profileProgressViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    // AdminLeadsRepository is a single and LeadsViewModel is a factory. For two leads screens, the
    // container creates two view models and at most one repository.
    BeanDefinition(
        "",
        AdminLeadsRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = adminLeadsRepositoryDefinition(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        LeadsViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = leadsViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    // DevicelockRepository is stored once per container. It is not rebuilt when a DeviceViewModel
    // is requested again.
    BeanDefinition(
        "",
        DevicelockRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = devicelockRepositoryDefinition(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        DeviceViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = deviceViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        AdminFeeDashboardRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = adminFeeDashboardRepositoryDefinition(this)
    )
        .also { definitions.add(it) }
    // FeeDashboardViewModel and the single AdminFeeDashboardRepository follow the same split: a
    // new view model for each request and one repository for all of them.
    BeanDefinition(
        "",
        FeeDashboardViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = feeDashboardViewModelDefinition(this)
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
        definition = marketPlaceRepositoryDefinition(this)
    )
        .also { definitions.add(it) }
    // If the definition of PublicStoreViewModel requests MarketPlaceRepository, every new store
    // view model also triggers a new repository build, because both entries are factories. Two
    // requests therefore give two view models and two repositories.
    BeanDefinition(
        "",
        PublicStoreViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = publicStoreViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    // RevenueViewModel is keyed by its own class, even though it sits in the admin main viewmodel
    // package beside MainViewModel. The two are unrelated entries.
    BeanDefinition(
        "",
        RevenueViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = revenueViewModelDefinition(this)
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
        definition = facebookEventHelperDefinition(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        AdminLiveClassRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = adminLiveClassRepositoryDefinition(this)
    )
        .also { definitions.add(it) }
    // AdminLiveClassViewModel and ScheduledLiveViewModel are separate factory entries. If both
    // request AdminLiveClassRepository, they receive the same single object.
    BeanDefinition(
        "",
        AdminLiveClassViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = adminLiveClassViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        ScheduledLiveViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = scheduledLiveViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        AdminComplaintRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = adminComplaintRepositoryDefinition(this)
    )
        .also { definitions.add(it) }
    // ComplaintViewModel is a factory, so a second request yields a fresh view model. The single
    // AdminComplaintRepository stays the same object across both requests.
    BeanDefinition(
        "",
        ComplaintViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = complaintViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        MyContentFilesViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = myContentFilesViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    // This is the first of four notification view model entries, three from the admin notification
    // package and one from the views package. Each is a separate factory, and each request builds
    // only the exact class named.
    BeanDefinition(
        "",
        CreateNotificationViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = createNotificationViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        NotificationsListViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = notificationsListViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        ReceivedNotificationsViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = receivedNotificationsViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        AdminReceivedNotificationsViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = adminReceivedNotificationsViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    // WhatsNewViewModel is a factory, so the container keeps no record of whether one was built
    // before. Each request starts from a new object.
    BeanDefinition(
        "",
        WhatsNewViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = whatsNewViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    // RegisterParentViewModel and RegisterStudentByParentViewModel come from the same
    // self-onboarding package but are distinct entries. A request for either builds just that
    // class.
    BeanDefinition(
        "",
        RegisterParentViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = registerParentViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        RegisterStudentByParentViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = registerStudentByParentViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    // AdminParentRepository is a single, and the parent view models that follow are factories. If
    // several of them request it, for example PendingParentsViewModel and ParentCallsViewModel,
    // both receive this one object.
    BeanDefinition(
        "",
        AdminParentRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = adminParentRepositoryDefinition(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        PendingParentsViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = pendingParentsViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    // BulkUploadParentsViewModel is a factory, so a second request gets a fresh instance rather
    // than one left over from an earlier upload screen.
    BeanDefinition(
        "",
        BulkUploadParentsViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = bulkUploadParentsViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        ParentCallsViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = parentCallsViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        ParentMessageViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = parentMessageViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    BeanDefinition(
        "",
        ParentFeaturesViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = parentFeaturesViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    // ParentDashboardViewModel in the admin parent package is a different class from the
    // DashBoardViewModel registered earlier. Each has its own factory entry, and neither lookup
    // reaches the other.
    BeanDefinition(
        "",
        ParentDashboardViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = parentDashboardViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    // AdminReportsViewModel is a factory keyed by its own class. Nothing in this entry ties it to
    // AdminParentRepository, so any such link lives in its definition function.
    BeanDefinition(
        "",
        AdminReportsViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = adminReportsViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    // PendingRequestsRepository is built at most once, on its first request, and shared with every
    // caller after that.
    BeanDefinition(
        "",
        PendingRequestsRepository::class,
        kind = Kind.Single,
        isEager = false,
        allowOverride = false,
        definition = pendingRequestsRepositoryDefinition(this)
    )
        .also { definitions.add(it) }
    // PendingRequestsViewModel, from the admin pendingrequest package, and
    // PendingParentsViewModel, from the admin parent package, are two distinct factory entries.
    BeanDefinition(
        "",
        PendingRequestsViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = pendingRequestsViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    // AdminSupportViewModel is a factory, and no repository in this list carries a matching
    // support name. Whatever it needs is resolved through its definition function.
    BeanDefinition(
        "",
        AdminSupportViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = adminSupportViewModelDefinition(this)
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
        definition = revampQuizRepositoryDefinition(this)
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
        definition = revampQuizViewModelDefinition(this)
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
        definition = videoLibraryRepositoryDefinition(this)
    )
        .also { definitions.add(it) }
    // Two VideoListViewModel requests give two objects. The container keeps neither of them once
    // it has been returned.
    BeanDefinition(
        "",
        VideoListViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = videoListViewModelDefinition(this)
    )
        .also { definitions.add(it) }
    // DownloadedVideosViewModel is the last entry and, as a factory, is rebuilt on each request.
    // It is unrelated to DownloadViewModel, which has its own entry from the download package.
    BeanDefinition(
        "",
        DownloadedVideosViewModel::class,
        kind = Kind.Factory,
        isEager = false,
        allowOverride = false,
        definition = downloadedVideosViewModelDefinition(this)
    )
        .also { definitions.add(it) }
}
