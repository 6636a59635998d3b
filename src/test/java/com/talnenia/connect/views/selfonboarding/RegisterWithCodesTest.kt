/*
 * Runs registration by codes against a fresh backend. RegisterActivity sends the institute and
 * batch codes and, on a match, starts RegisterUserDetailsActivity and stores the batch in Prefs.
 * The details screen then creates the user in that batch. With an unknown institute code, no next
 * screen is started.
 */
package com.talnenia.connect.views.selfonboarding

import android.view.View
import android.widget.TextView
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.textfield.TextInputEditText
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.AppSession.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.Backend

/**
 * A new user registers with the institute's and the batch's codes, then with name and e-mail; the server
 * keeps the new student in that batch. Codes that match no batch go no further.
 */
@RunWith(RobolectricTestRunner::class)
class RegisterWithCodesTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = Backend.start()
    }

    @After
    fun stop() = backend.stop()

    /**
     * Fills in both codes and submits, then returns at once without waiting for the server. Each
     * caller waits for its own outcome.
     */
    private fun codes(institute: String, batch: String): RegisterActivity {
        val screen = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        screen.findViewById<TextInputEditText>(ViewIds.etInstituteCode).setText(institute)
        screen.findViewById<TextInputEditText>(ViewIds.etBatchCode).setText(batch)
        screen.findViewById<View>(ViewIds.btRegister).performClick()
        return screen
    }

    @Test
    fun codesThenEmailRegisterTheStudentInTheBatch() {
        val screen = codes("CHIRM", "batch-1")
        // peek leaves the intent in the queue, so the next line can still take it.
        waitUntil("the details step") { shadowOf(screen).peekNextStartedActivity() != null }
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(RegisterUserDetailsActivity::class.java.name, next.component!!.className)
        assertEquals("batch-1", Prefs.getString("register_batch", ""))

        val details = Robolectric.buildActivity(RegisterUserDetailsActivity::class.java, next).setup().get()
        details.findViewById<TextInputEditText>(ViewIds.etName).setText("Nisha New")
        // The e-mail address goes into the etMno field. The stored user is later found by that
        // address.
        details.findViewById<TextInputEditText>(ViewIds.etMno).setText("nisha@mail.example")
        details.findViewById<TextInputEditText>(ViewIds.etCity).setText("Pune")
        details.findViewById<View>(ViewIds.btRequestOtp).performClick()
        val answer = details.findViewById<TextView>(ViewIds.tvResponseRegister)
        // The details screen reports success only through this text view's wording.
        waitUntil("the registration") { answer.text.toString() == "Registered successfully" }
        val user = backend.store.first("users", "email", "nisha@mail.example")
        assertEquals("Nisha New", user["name"].asString)
        // The first batch on the new user must be the one whose code was entered.
        assertEquals("batch-1", user.getAsJsonArray("batches")[0].asString)
    }

    @Test
    fun unknownCodesGoNoFurther() {
        val screen = codes("NOPE", "batch-1")
        // Waits until the code check has reached the server, then gives its answer time to be
        // handled on the main looper before checking that nothing was started.
        waitUntil("the code check") { synchronized(backend) { backend.log.contains("POST /api/v1/auth/register/code") } }
        Thread.sleep(300)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(shadowOf(screen).nextStartedActivity)
    }
}
