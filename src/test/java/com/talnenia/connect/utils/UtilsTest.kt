/*
 * Checks Utils against the real Prefs, Hawk and the local database in the Robolectric application.
 * The logout test fills every store, logs out, and then checks what was wiped, what was kept and
 * which screen opened. The session test shows that a new Utils reads values other code wrote under
 * the same keys. The last test pins the number, phone, email and file helpers to exact results.
 */
package com.talnenia.connect.utils

import android.app.Application
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.quiz.QuizUserResponse
import com.talnenia.connect.persistance.local.Database
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new test object for each test, so each test gets its own Utils over the same
     * shared Prefs.
     */
    private val utils = Utils(app)

    @Test
    fun logoutEndsTheSessionButKeepsThePushToken() {
        Prefs.putString("token", "abc")
        Prefs.putString("user_id", "u1")
        Prefs.putString("user_role", "2")
        Prefs.putBoolean("admin_logged_in", true)
        Prefs.putString("firebase_token", "push-1")
        Hawk.put("organisation", listOf("o1"))
        val database = Database(app)
        val dao = database.applicationDao()
        // One stored quiz response, so the test can show that logout empties the database table
        // too.
        dao.insertUserResponse(QuizUserResponse().apply { ques_id = "q1"; ques_status = 1 })

        // The second argument is null here, so the call needs only the context and the DAO.
        utils.logoutUser(app, null, dao)

        // The token reads as empty afterwards, so no session is left.
        assertEquals("", utils.token)
        assertEquals("", Prefs.getString("user_id", ""))
        assertEquals("", Prefs.getString("user_role", ""))
        assertFalse(Prefs.getBoolean("admin_logged_in", false))
        assertFalse(Hawk.contains("organisation"))
        assertNull(dao.getQuestionStatusById("q1"))
        // The push token survives logout, so a new sign-in on this device can keep using it.
        assertEquals("push-1", Prefs.getString("firebase_token", ""))
        // Logout sets this flag to true.
        assertTrue(Prefs.getBoolean("dashboardshowcase", false))

        // The login screen is started from the application context.
        val next = shadowOf(app).nextStartedActivity
        assertEquals("com.talnenia.connect.ui.login.AuthActivity", next.component!!.className)
        // The clear-task flag removes the old screens, so back cannot return into the ended
        // session.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        database.close()
    }

    @Test
    fun sessionValuesAreReadUnderTheKeysTheScreensWrite() {
        Prefs.putString("my_organization", "org-7")
        Prefs.putString("attempt_id", "a-3")
        Prefs.putString("current_quiz_id", "quiz-9")

        // A second instance (the container hands out a new one per screen) sees the same values.
        val other = Utils(app)
        // The property and the getter read the same key, so both give org-7.
        assertEquals("org-7", other.orgId)
        assertEquals("org-7", other.getOrgId())
        assertEquals("a-3", other.currentAttemptId)
        assertEquals("quiz-9", other.getCurrentQuizId())
    }

    @Test
    fun numbersAndContactsAreCheckedAndTrimmed() {
        // Trailing zeros and a bare point are dropped: 8.0 gives 8 and 2.50 gives 2.5. Text that
        // is not a number is returned unchanged.
        assertEquals("8", utils.returnNonZeroDecimalValue("8.0"))
        assertEquals("2.5", utils.returnNonZeroDecimalValue("2.50"))
        assertEquals("-0.25", utils.returnNonZeroDecimalValue("-0.25"))
        assertEquals("n/a", utils.returnNonZeroDecimalValue("n/a"))

        // Ten digits with an optional +91 prefix pass; too few digits, or a number starting with
        // 1, are rejected.
        assertTrue(utils.isValidMobile("9876543210"))
        assertTrue(utils.isValidMobile("+919876543210"))
        assertFalse(utils.isValidMobile("12345"))
        assertFalse(utils.isValidMobile("1876543210"))
        assertTrue(utils.isValidEmail("asha@example.org"))
        assertFalse(utils.isValidEmail("asha@"))

        // The quiz helper's members are reached through the injected Utils.
        assertEquals("pdf", utils.getFileExtension("/sdcard/report.final.pdf"))
        // 1536 bytes give "1 KB" here, while TextUtils.getFileSize gives "1.5 KB" for the same
        // size.
        assertEquals("1 KB", utils.getSize(1536))
    }
}
