package com.talnenia.connect.admin

import android.os.Looper
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.repository.AdminFeeDashboardRepository
import com.talnenia.connect.admin.repository.FeesRepository
import com.talnenia.connect.admin.repository.MainRepository
import com.talnenia.connect.admin.repository.PendingRequestsRepository
import com.talnenia.connect.admin.repository.AdminBatchRepository
import com.talnenia.connect.admin.repository.AdminParentRepository
import com.talnenia.connect.admin.repository.AdminLiveClassRepository
import com.talnenia.connect.admin.views.golive.viewmodel.AdminLiveClassViewModel
import com.talnenia.connect.devicelock.repository.DevicelockRepository
import com.talnenia.connect.devicelock.viewmodel.DeviceViewModel
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.admin.views.parent.bulkupload.viewmodel.BulkUploadParentsViewModel
import com.talnenia.connect.admin.views.parent.main.viewmodel.ParentDashboardViewModel
import com.talnenia.connect.admin.views.parent.messages.viewmodel.ParentMessageViewModel
import com.talnenia.connect.admin.views.parent.reports.viewmodel.AdminReportsViewModel
import com.talnenia.connect.admin.views.feedashboard.viewmodel.FeeDashboardViewModel
import com.talnenia.connect.admin.views.fees.viewmodel.AdminFeesViewModel
import com.talnenia.connect.admin.views.feestats.viewmodel.AdminFeeStatViewModel
import com.talnenia.connect.admin.views.notification.viewmodel.CreateNotificationViewModel
import com.talnenia.connect.admin.views.notification.viewmodel.NotificationsListViewModel
import com.talnenia.connect.admin.views.pendingrequest.viewmodel.PendingRequestsViewModel
import com.talnenia.connect.admin.views.support.viewmodel.AdminSupportViewModel
import com.talnenia.connect.data.route.RouteManager
import com.talnenia.connect.utils.AlertDialogHelper
import com.talnenia.connect.utils.Utils
import org.junit.Assert.fail
import org.koin.dsl.definition.BeanDefinition
import org.koin.dsl.definition.Kind
import org.koin.dsl.module.module
import org.koin.standalone.StandAloneContext
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Backend

/**
 * The admin jobs' tests start at the job's own screen with the session a login leaves (Prefs token, user_id,
 * my_organization, user_role) against the stand-in backend, while the start path (splash, login, admin home)
 * is not yet in the build. Koin holds what the app's DI module registers for these screens: singles for the
 * repositories, factories for the view models and helpers.
 */
object AdminJobSupport {
    fun start(): Backend {
        val backend = Backend.start()
        // The session the admin's login left, so routes that look the signed-in user up by token find the admin too.
        backend.store.insert("sessions", com.google.gson.JsonObject().apply {
            addProperty("token", "user-admin"); addProperty("userId", "user-admin")
        })
        Prefs.putString("token", "user-admin")
        Prefs.putString("user_id", "user-admin")
        Prefs.putString("my_organization", "org-1")
        Prefs.putInt("user_role", 2)
        val app = RuntimeEnvironment.getApplication()
        val fees = FeesRepository()
        val main = MainRepository()
        val feeDashboard = AdminFeeDashboardRepository()
        val requests = PendingRequestsRepository()
        val batches = AdminBatchRepository()
        val parents = AdminParentRepository()
        StandAloneContext.startKoin(listOf(module {
            definitions.add(BeanDefinition("", Utils::class, Kind.Factory, definition = { Utils(app) }))
            definitions.add(BeanDefinition("", RouteManager::class, Kind.Factory, definition = { RouteManager(app) }))
            definitions.add(BeanDefinition("", AlertDialogHelper::class, Kind.Single, definition = { AlertDialogHelper() }))
            definitions.add(BeanDefinition("", AdminFeesViewModel::class, Kind.Factory, definition = { AdminFeesViewModel(fees) }))
            definitions.add(BeanDefinition("", AdminFeeStatViewModel::class, Kind.Factory, definition = { AdminFeeStatViewModel(fees) }))
            definitions.add(BeanDefinition("", FeeDashboardViewModel::class, Kind.Factory, definition = { FeeDashboardViewModel(feeDashboard) }))
            definitions.add(BeanDefinition("", PendingRequestsViewModel::class, Kind.Factory, definition = { PendingRequestsViewModel(requests) }))
            definitions.add(BeanDefinition("", AdminSupportViewModel::class, Kind.Factory, definition = { AdminSupportViewModel() }))
            definitions.add(BeanDefinition("", NotificationsListViewModel::class, Kind.Factory, definition = { NotificationsListViewModel() }))
            definitions.add(BeanDefinition("", CreateNotificationViewModel::class, Kind.Factory, definition = { CreateNotificationViewModel() }))
            definitions.add(BeanDefinition("", MainRepository::class, Kind.Single, definition = { main }))
            definitions.add(BeanDefinition("", BatchViewModel::class, Kind.Factory, definition = { BatchViewModel(batches) }))
            definitions.add(BeanDefinition("", AdminLiveClassViewModel::class, Kind.Factory, definition = { AdminLiveClassViewModel(AdminLiveClassRepository()) }))
            definitions.add(BeanDefinition("", DeviceViewModel::class, Kind.Factory, definition = { DeviceViewModel(DevicelockRepository()) }))
            definitions.add(BeanDefinition("", BulkUploadParentsViewModel::class, Kind.Factory, definition = { BulkUploadParentsViewModel(parents) }))
            definitions.add(BeanDefinition("", ParentDashboardViewModel::class, Kind.Factory, definition = { ParentDashboardViewModel(parents) }))
            definitions.add(BeanDefinition("", ParentMessageViewModel::class, Kind.Factory, definition = { ParentMessageViewModel(parents) }))
            definitions.add(BeanDefinition("", AdminReportsViewModel::class, Kind.Factory, definition = { AdminReportsViewModel(parents) }))
        }))
        return backend
    }

    fun stop(backend: Backend) {
        StandAloneContext.stopKoin()
        backend.stop()
    }

    /** Runs the main looper until [done] holds (server answers arrive on background threads). */
    fun waitUntil(what: String, done: () -> Boolean) {
        val until = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }
}
