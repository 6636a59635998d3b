/*
 * Drives MarketplaceRegisterActivity against a newly started Backend. Each test starts the
 * activity with org, phone and batch extras, fills the form, taps btRequestOtp and then reads the
 * users and batches collections. A successful registration starts AuthActivity next, and the phone
 * typed in the form, not the phone in the extra, is the one stored.
 */
package com.talnenia.connect.model.selfonboarding

import android.content.Intent
import android.widget.EditText
import com.chirm.connect.R
import com.talnenia.connect.ui.login.AuthActivity
import com.talnenia.connect.AppSession.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.Backend
import server.Store

/** Self-registering for the store as a student of the chosen batch, then on to the login. */
@RunWith(RobolectricTestRunner::class)
class MarketplaceRegisterActivityTest {
    /**
     * Started before each test and stopped after it, so every test begins from the seeded store.
     */
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = Backend.start()
    }

    @After
    fun stop() = backend.stop()

    private fun register(phone: String, typedPhone: String = phone): MarketplaceRegisterActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MarketplaceRegisterActivity::class.java)
            .putExtra("orgId", "org-1").putExtra("phone", phone).putExtra("batchId", "batch-1")
        val activity = Robolectric.buildActivity(MarketplaceRegisterActivity::class.java, intent).setup().get()
        // typedPhone defaults to the extra, so the form holds the same number unless a test passes
        // another.
        activity.findViewById<EditText>(R.id.etMno).setText(typedPhone)
        activity.findViewById<EditText>(R.id.etName).setText("Nina New")
        activity.findViewById<EditText>(R.id.etEmail).setText("nina@chirm.example")
        activity.findViewById<EditText>(R.id.etCity).setText("Pune")
        activity.findViewById<android.view.View>(R.id.btRequestOtp).performClick()
        return activity
    }

    @Test
    fun newStudentIsRegisteredInTheBatchAndSentToLogin() {
        val activity = register("9000000077")
        waitUntil { shadowOf(activity).nextStartedActivity?.component?.className == AuthActivity::class.java.name }
        val user = backend.store.first("users", "phone", "9000000077")
        assertEquals("Nina New", Store.str(user, "name"))
        val batch = backend.store.first("batches", "_id", "batch-1")
        // The batch's students array holds user ids, so the new user's _id must appear there.
        assertEquals(true, batch.getAsJsonArray("students").any { it.asString == Store.str(user, "_id") })
    }

    @Test
    fun anEditedPhoneIsTheOneRegistered() {
        val activity = register("9000000077", typedPhone = "9000000078")
        waitUntil { shadowOf(activity).nextStartedActivity?.component?.className == AuthActivity::class.java.name }
        assertEquals(listOf("Nina New"), backend.store.where("users", "phone", "9000000078").map { Store.str(it, "name") })
        // No user at all has the phone from the extra.
        assertEquals(emptyList<String>(), backend.store.where("users", "phone", "9000000077").map { Store.str(it, "name") })
    }

    @Test
    fun aPhoneAlreadyRegisteredIsRefused() {
        // This number is already among the seeded users, so the request is refused with a toast.
        register("9000000003")
        waitUntil { ShadowToast.showedToast("User Already exist") }
    }
}
