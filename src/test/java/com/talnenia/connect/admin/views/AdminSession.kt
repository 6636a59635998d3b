package com.talnenia.connect.admin.views

import android.app.Application
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.repository.AdminAttendanceRepository
import com.talnenia.connect.admin.repository.AdminBatchRepository
import com.talnenia.connect.admin.repository.AdminComplaintRepository
import com.talnenia.connect.admin.repository.AdminContentRepository
import com.talnenia.connect.admin.repository.AdminDoubtsRepository
import com.talnenia.connect.admin.repository.AdminEnquiryRepository
import com.talnenia.connect.admin.repository.AdminEventsRepository
import com.talnenia.connect.admin.repository.AdminFeedbackRepository
import com.talnenia.connect.admin.repository.AssignmentsRepository
import com.talnenia.connect.admin.views.assignment.viewmodel.AssignmentsViewModel
import com.talnenia.connect.admin.views.attendance.viewmodel.AttendanceViewModel
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.admin.views.complaints.viewmodel.ComplaintViewModel
import com.talnenia.connect.admin.views.content.viewmodel.ContentViewModel
import com.talnenia.connect.admin.views.doubts.FilterFragmentViewModel
import com.talnenia.connect.admin.views.enquiry.viewmodel.EnquiryViewModel
import com.talnenia.connect.admin.views.events.viewmodel.EventsViewModel
import com.talnenia.connect.admin.views.feedback.viewmodel.FeedbackViewModel
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.data.route.RouteManager
import com.talnenia.connect.devicelock.repository.DevicelockRepository
import com.talnenia.connect.devicelock.viewmodel.DeviceViewModel
import com.talnenia.connect.download.repository.DownloadRepository
import com.talnenia.connect.download.viewmodel.DownloadViewModel
import com.talnenia.connect.utils.Utils
import org.koin.dsl.context.ModuleDefinition
import org.koin.dsl.definition.BeanDefinition
import org.koin.dsl.definition.Kind
import org.koin.dsl.module.module
import org.koin.standalone.StandAloneContext
import org.robolectric.Shadows.shadowOf
import server.Backend

/**
 * What the start path leaves behind for an admin, until splash -> login -> home compiles whole: the stand-in backend,
 * the admin's session written to Prefs the way the login and organisation screens write it (token, user_id,
 * my_organization, user_role 2), and a container holding this area's classes as the app's module defines them.
 */
object AdminSession {
    fun start(phone: String = "9000000001", password: String = "admin123", role: Int = 2): Backend {
        val backend = Backend.start()
        val login = ApiUtils.getUserService()
            .loginUser("loginviaphoneno", hashMapOf("phone" to phone, "password" to password)).blockingGet()
        Prefs.putString("token", login.token)
        Prefs.putString("user_id", login.user.userId)
        Prefs.putString("my_organization", login.user.organisations[0].id)
        Prefs.putInt("user_role", role)
        val app: Application = RuntimeEnvironment.getApplication()
        StandAloneContext.startKoin(listOf(module {
            single { Utils(app) }
            factory { RouteManager(app) }
            single { DevicelockRepository() }
            single { DownloadRepository() }
            factory { DeviceViewModel(get()) }
            factory { DownloadViewModel(get()) }
            single { AdminBatchRepository() }
            single { AdminAttendanceRepository() }
            single { AdminComplaintRepository() }
            single { AdminContentRepository() }
            single { AdminDoubtsRepository() }
            single { AdminEnquiryRepository() }
            single { AdminEventsRepository() }
            single { AdminFeedbackRepository() }
            single { AssignmentsRepository() }
            factory { BatchViewModel(get()) }
            factory { AttendanceViewModel(get()) }
            factory { ComplaintViewModel(get()) }
            factory { ContentViewModel(get()) }
            factory { FilterFragmentViewModel(get()) }
            factory { EnquiryViewModel(get()) }
            factory { EventsViewModel(get()) }
            factory { FeedbackViewModel(get()) }
            factory { AssignmentsViewModel(get()) }
        }))
        return backend
    }

    /** Lets the requests finish and their answers reach the main thread, until [done] holds (at most 10 s). */
    fun waitFor(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        check(done()) { "timed out" }
    }

    private inline fun <reified T : Any> ModuleDefinition.single(noinline build: () -> T) {
        definitions.add(BeanDefinition("", T::class, Kind.Single, definition = build))
    }

    private inline fun <reified T : Any> ModuleDefinition.factory(noinline build: () -> T) {
        definitions.add(BeanDefinition("", T::class, Kind.Factory, definition = build))
    }
}
