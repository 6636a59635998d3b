package com.talnenia.connect

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.pixplicity.easyprefs.library.Prefs
import com.razorpay.PaymentData
import com.talnenia.connect.retrofit.ApiUtils
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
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
        logIn(phone, password, role)
        return backend
    }

    /** Logs in as [phone] to the running backend and writes the session to Prefs (a test that switches users). */
    fun logIn(phone: String, password: String, role: Int) {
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
    }

    /** Runs the main looper (first at once) until [done] holds (the server's answers arrive on it), or fails after 10 s. */
    fun waitUntil(what: String = "the screen", done: () -> Boolean) {
        val until = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > until) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /**
     * A finished attempt of the seeded legacy quiz lquiz-1, answered as a student would through the engine's calls:
     * MCQ right, SCQ wrong, Numeric right, the passage's first sub-question right and its second left out.
     * It becomes the current attempt (Prefs attempt_id, current_quiz_id).
     */
    fun finishedLegacyAttempt(): String {
        val service = ApiUtils.getUserService()
        val token = "Bearer " + Prefs.getString("token", "")
        val attemptId = service.startLegacyAttempt(token, mapOf("quizId" to "lquiz-1")).execute().body()!!.get("attemptId").asString
        fun answer(question: String, type: String, vararg options: String, typed: String? = null) {
            val body = hashMapOf<String, Any>("attemptId" to attemptId, "questionId" to question, "questionType" to type,
                "responseTime" to 20, "quizId" to "lquiz-1", "options" to JsonArray().apply { options.forEach { add(it) } })
            typed?.let { body["answer"] = it }
            service.storeLegacyResponse(token, body).execute().body()!!
        }
        answer("lq-1", "MCQ", "lq-1-a", "lq-1-c")
        answer("lq-2", "SCQ", "lq-2-a")
        answer("lq-3", "Numeric", typed = "10")
        answer("lq-4-1", "SCQ", "lq-4-1-a")
        service.finishLegacyAttempt(token, mapOf("attemptId" to attemptId)).execute()
        Prefs.putString("attempt_id", attemptId)
        Prefs.putString("current_quiz_id", "lquiz-1")
        return attemptId
    }

    /**
     * The payment gateway's side, which no stand-in plays: records a captured payment of [paise] for [orderId] (only a
     * test's own call does) and returns what the gateway's checkout hands the app when it reports the payment done.
     */
    fun capture(backend: Backend, orderId: String, paise: Long): PaymentData {
        backend.store.insert("payments", JsonObject().apply {
            addProperty("orderId", orderId); addProperty("amount", paise); addProperty("status", "captured")
        })
        return gatewayReport(orderId)
    }

    /** What the gateway's checkout hands the app for a payment of [orderId] it reports done (set as the SDK sets it). */
    fun gatewayReport(orderId: String): PaymentData = PaymentData().apply {
        for ((setter, value) in listOf("setOrderId" to orderId, "setPaymentId" to "pay_$orderId", "setSignature" to "signature")) {
            PaymentData::class.java.getDeclaredMethod(setter, String::class.java).apply { isAccessible = true }.invoke(this, value)
        }
    }

    /** Ticks the first row of the latest choice dialog (the batch pickers) and confirms it. */
    fun pickFirstInLatestDialog() {
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.listView.performItemClick(dialog.listView.adapter.getView(0, null, dialog.listView), 0, 0)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** The row at adapter [position] of a list laid out on a phone-sized screen tall enough for the tests' lists. */
fun RecyclerView.row(position: Int): View {
    measure(0, 0)
    layout(0, 0, 1080, 5000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}
