package com.talnenia.connect.admin.views.parent.features

import android.os.Looper
import com.chirm.connect.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.repository.AdminParentRepository
import com.talnenia.connect.admin.views.parent.features.activity.ParentFeaturesActivity
import com.talnenia.connect.admin.views.parent.features.viewmodel.ParentFeaturesViewModel
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.utils.Utils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.dsl.definition.BeanDefinition
import org.koin.dsl.definition.Kind
import org.koin.dsl.module.module
import org.koin.standalone.StandAloneContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Backend
import server.Store

/**
 * Job A24, switching parent-facing features: the admin's screen shows the institute's stored rights, and a switch
 * turned off and saved is stored off. Starts at the screen with the admin session a login leaves (the login call
 * gives the token; organisation, user and role go to Prefs as the login screen writes them), since the start path needs every area; Koin holds the view
 * model over AdminParentRepository as the app's DI module registers it.
 */
@RunWith(RobolectricTestRunner::class)
class ParentFeaturesActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = Backend.start()
        val app = RuntimeEnvironment.getApplication()
        val admin = ApiUtils.getUserService().loginUser(
            "loginviaphoneno", hashMapOf("phone" to "9000000001", "password" to "admin123")
        ).blockingGet()
        Prefs.putString("token", admin.token)
        Prefs.putString("my_organization", "org-1")
        Prefs.putString("user_id", "user-admin")
        Prefs.putInt("user_role", 2)
        val repository = AdminParentRepository()
        StandAloneContext.startKoin(listOf(module {
            definitions.add(BeanDefinition("", ParentFeaturesViewModel::class, Kind.Factory, definition = { ParentFeaturesViewModel(repository) }))
            definitions.add(BeanDefinition("", Utils::class, Kind.Single, definition = { Utils(app) }))
        }))
    }

    @After
    fun stop() {
        StandAloneContext.stopKoin()
        backend.stop()
    }

    private fun waitFor(condition: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
    }

    @Test
    fun showsStoredRightsAndSavesASwitchedOffFeature() {
        val activity = Robolectric.buildActivity(ParentFeaturesActivity::class.java).setup().get()
        val fees = activity.findViewById<SwitchMaterial>(com.connect.talnenia.R.id.switchFeesPayment)
        waitFor { fees.isChecked }
        assertTrue(fees.isChecked)

        fees.isChecked = false
        activity.findViewById<MaterialButton>(com.connect.talnenia.R.id.btnSaveChanges).performClick()
        val rights = backend.store.first("parent_rights", "orgId", "org-1")
        waitFor { rights.get("feesPayment").asBoolean.not() }
        assertEquals(false, rights.get("feesPayment").asBoolean)
        assertEquals(true, rights.get("announcements").asBoolean)
        assertEquals("org-1", Store.str(rights, "orgId"))
    }
}
