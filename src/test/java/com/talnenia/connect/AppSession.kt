package com.talnenia.connect

import android.os.Looper
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.retrofit.ApiUtils
import org.robolectric.Shadows.shadowOf
import server.Backend

/**
 * What a job's test starts from: the stand-in backend and the session a login leaves for a seeded user, written to
 * Prefs as LoginActivity and SelectOrganisation write it. The app's Koin module is the one ConnectApp starts.
 */
object AppSession {
    const val STUDENT = 1
    const val ADMIN = 2
    const val FACULTY = 3
    const val PARENT = 6
    private val seeded = mapOf(
        STUDENT to ("9000000003" to "student123"), ADMIN to ("9000000001" to "admin123"),
        FACULTY to ("9000000002" to "faculty123"), PARENT to ("9000000004" to "parent123"))

    fun signIn(role: Int): Backend {
        val backend = Backend.start()
        val (phone, password) = seeded.getValue(role)
        val login = ApiUtils.getUserService()
            .loginUser("loginviaphoneno", hashMapOf("phone" to phone, "password" to password)).blockingGet()
        Prefs.putString("token", login.token)
        Prefs.putString("user_id", login.user.userId)
        Prefs.putString("userName", login.user.name)
        Prefs.putString("my_organization", login.user.organisations[0].id)
        Prefs.putInt("user_role", role)
        when (role) {
            STUDENT -> Prefs.putBoolean("loggedIn", true)
            PARENT -> Prefs.putBoolean("parent_logged_in", true)
            else -> Prefs.putBoolean("admin_logged_in", true)
        }
        return backend
    }

    /** Runs the main looper until [done] holds (the server's answers arrive on it), or fails after 10 s. */
    fun waitUntil(what: String = "the screen", done: () -> Boolean) {
        val until = System.currentTimeMillis() + 10_000
        while (!done()) {
            if (System.currentTimeMillis() > until) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
