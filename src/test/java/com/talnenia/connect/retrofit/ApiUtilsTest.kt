/*
 * Calls the Retrofit user service from ApiUtils straight against the in-process Backend, with no
 * app screens. This is why a plain Application hosts it. Each test starts a fresh backend and
 * stops it afterward. Calls run synchronously, through execute() on a Call or blockingGet() on a
 * Single. OTP codes are never delivered: the tests read them from the backend store's "otps"
 * collection. Server-side effects are checked in the store's sessions, users and batches.
 */
package com.talnenia.connect.retrofit

import com.talnenia.connect.model.selfonboarding.ReqOrgId
import com.talnenia.connect.model.selfonboarding.ReqSelfRegister
import com.talnenia.connect.model.selfonboarding.ReqVerifyOtp
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.HttpException
import server.Backend
import server.Store

/** The network layer alone, so a plain Application hosts it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ApiUtilsTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = Backend.start()
    }

    @After
    fun stop() {
        backend.stop()
    }

    /**
     * Reads "message" from the JSON error body of a failed call; any throwable other than
     * HttpException fails the cast.
     */
    private fun errorMessage(e: Throwable): String =
        JSONObject((e as HttpException).response()!!.errorBody()!!.string()).getString("message")

    @Test
    fun looksUpTheOrganisationOfThePackageAndLogsIn() {
        // The organisation is looked up by the package name alone, with an empty ReqOrgId.
        val org = ApiUtils.getUserService().fetchOrgFromPkg("com.chirm.connect", ReqOrgId("")).execute().body()!!
        assertEquals("org-1", org._id)
        assertEquals("Chirm Connect", org.appName)
        assertEquals(false, org.config.isInternational)

        // The first argument picks the login kind: "loginviaphoneno" takes a "phone" key, while
        // the email kind below takes "email".
        val user = ApiUtils.userService.loginUser(
            "loginviaphoneno", hashMapOf("phone" to "9000000003", "password" to "student123")
        ).blockingGet()
        assertEquals("user-student", user.user.userId)
        assertEquals("org-1", user.user.organisations[0].id)
        assertEquals(1, user.user.roles[0].role)
        // The returned token matches a stored session whose userId is the student, so a login
        // writes a session row.
        assertEquals("user-student", Store.str(backend.store.first("sessions", "token", user.token), "userId"))
    }

    @Test
    fun rejectsAWrongPasswordAndAnUnknownUser() {
        val service = ApiUtils.getUserService()
        // exceptionOrNull()!! makes the test fail if the wrong password is accepted.
        val wrong = runCatching {
            service.loginUser("loginviaemail", hashMapOf("email" to "admin@chirm.example", "password" to "nope")).blockingGet()
        }.exceptionOrNull()!!
        assertEquals(401, (wrong as HttpException).code())
        assertEquals("Invalid credentials", errorMessage(wrong))
        val unknown = runCatching {
            service.loginUser("loginviaphoneno", hashMapOf("phone" to "9111111111", "password" to "x")).blockingGet()
        }.exceptionOrNull()!!
        // An unknown phone is refused with its own message.
        assertEquals("Not Registered", errorMessage(unknown))
        // Neither failed login may leave a session behind.
        assertTrue(backend.store.all("sessions").isEmpty())
    }

    @Test
    fun resetsAForgottenPasswordWithTheOtpTheServerSent() {
        val service = ApiUtils.getUserService()
        // The token returned here ties together the send, verify and reset calls; the code itself
        // is read from the store under the phone number.
        val sent = service.sendForgotPasswordOtp(hashMapOf("value" to "9000000002", "type" to "phone")).blockingGet()
        val code = Store.str(backend.store.first("otps", "key", "9000000002"), "code")
        assertNotNull(code)
        // Prefixing "x" makes the OTP certain to mismatch, which gives a 400.
        val badOtp = runCatching {
            service.verifyForgotPasswordOtp(hashMapOf("token" to sent.token!!, "otp" to "x$code")).blockingGet()
        }.exceptionOrNull()
        assertEquals(400, (badOtp as HttpException).code())
        // The reset must come after a successful verify with the same token.
        service.verifyForgotPasswordOtp(hashMapOf("token" to sent.token!!, "otp" to code!!)).blockingGet()
        service.resetPassword(hashMapOf("token" to sent.token!!, "password" to "fresh-pass")).blockingGet()

        // A login with the new password is the proof that the reset changed the faculty user's
        // password.
        val user = service.loginUser("loginviaphoneno", hashMapOf("phone" to "9000000002", "password" to "fresh-pass"))
            .blockingGet()
        assertEquals("user-faculty", user.user.userId)
    }

    @Test
    fun registersANewStudentAfterThePhoneOtp() {
        val service = ApiUtils.getUserService()
        val phone = "9222222222"
        // An unknown phone in org-1 must be told to register before any OTP is sent.
        assertTrue(service.verifyUserExistence(hashMapOf("mobile" to phone, "orgId" to "org-1")).blockingGet().shouldRegister)
        service.sendOtp(hashMapOf("mobile" to phone)).blockingGet()
        val code = Store.str(backend.store.first("otps", "key", phone), "code")
        // With execute(), a 400 comes back as a Response rather than an exception, so its code is
        // read directly.
        val wrong = service.verifyOtp(" ", ReqVerifyOtp(mobile = phone, otp = "x")).execute()
        assertEquals(400, wrong.code())
        assertEquals("success", service.verifyOtp(" ", ReqVerifyOtp(mobile = phone, otp = code)).execute().body()!!.type)

        val register = ReqSelfRegister(batchId = "batch-1", organisationId = "org-1", phone = phone, role = "Student", email = "")
        // Registering the same phone twice gives 200, then 422.
        assertEquals(200, service.registerNewUser(" ", register).execute().code())
        assertEquals(422, service.registerNewUser(" ", register).execute().code())
        val check = service.verifyUserExistence(hashMapOf("mobile" to phone, "orgId" to "org-1")).blockingGet()
        assertEquals(false, check.shouldRegister)
        val user = backend.store.first("users", "phone", phone)
        // The new user's _id must appear in batch-1's students array; the check is a substring
        // search on the serialised array.
        assertTrue(backend.store.first("batches", "_id", "batch-1").getAsJsonArray("students").toString().contains(Store.str(user, "_id")!!))
    }

    @Test
    fun followsTheBaseUrlWhenTheBackendMoves() {
        // Restarting the backend stands in for a moved base URL: getUserService must return a new
        // object that reaches the new backend with 200.
        val first = ApiUtils.getUserService()
        backend.stop()
        backend = Backend.start()
        val second = ApiUtils.getUserService()
        assertTrue(first !== second)
        assertEquals(200, second.fetchOrgFromPkg("com.chirm.connect", ReqOrgId("")).execute().code())
    }
}
