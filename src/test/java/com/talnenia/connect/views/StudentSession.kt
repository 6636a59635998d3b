package com.talnenia.connect.views

import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.retrofit.ApiUtils

/**
 * The session a student's login leaves behind (token, user id, organisation, role and the
 * logged-in flag in Prefs), made by logging in to the stand-in backend as the seeded student.
 * Jobs start here while the start path (splash, login, home) is not in the build yet.
 */
object StudentSession {
    fun signIn(phone: String = "9000000003", password: String = "student123") {
        val user = ApiUtils.userService.loginUser("loginviaphoneno", hashMapOf("phone" to phone, "password" to password)).blockingGet()
        Prefs.putString("token", user.token)
        Prefs.putString("user_id", user.user.userId)
        Prefs.putString("my_organization", user.user.organisations[0].id)
        Prefs.putString("user_role", "1")
        Prefs.putBoolean("loggedIn", true)
    }
}
