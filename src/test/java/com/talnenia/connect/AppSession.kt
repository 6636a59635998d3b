package com.talnenia.connect

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.google.gson.JsonObject
import com.pixplicity.easyprefs.library.Prefs
import com.razorpay.PaymentData
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.ui.appintro.WelcomeActivity
import com.talnenia.connect.ui.login.AuthActivity
import com.talnenia.connect.ui.parent.analysis.QuizAnalysisActivity
import com.talnenia.connect.ui.parent.practice.PracticeActivity
import com.talnenia.connect.ui.parent.instructions.InstructionsActivity
import com.talnenia.connect.views.quiz.QuizActivity
import com.talnenia.parentmodule.ui.dashboard.activity.SelectStudentActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.Backend
import java.time.Duration

/**
 * What a test starts from: the stand-in backend and the session a login leaves for a seeded user, written to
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

    /** Logs in as a parent ([phone], [password]) and picks the one child on the picker the parent's login opens. */
    fun parentPicksTheChild(phone: String = "9000000004", password: String = "parent123") {
        logIn(phone, password, PARENT)
        val pick = Robolectric.buildActivity(SelectStudentActivity::class.java).setup().get()
        val children = pick.findViewById<RecyclerView>(com.talnenia.parentmodule.R.id.rvStudents)
        waitUntil("the parent's children") { children.adapter?.itemCount == 1 }
        children.row(0).performClick()
    }

    /** The student answers the first practice question of chapter-1 (its first option) and the answer is stored. */
    fun answerOnePracticeQuestion(backend: Backend) {
        val practice = Robolectric.buildActivity(PracticeActivity::class.java,
            Intent().putExtra("practice_topic_id", "chapter-1").putExtra("practice_type", "Chapter")).setup().get()
        lateinit var question: Fragment
        waitUntil("the first question") {
            practice.supportFragmentManager.fragments.firstOrNull { it.arguments?.getInt("no") == 1 && it.view != null }?.also { question = it } != null
        }
        question.requireView().findViewById<View>(ViewIds.option1_click_web).performClick()
        question.requireView().findViewById<View>(ViewIds.submit_answer).performClick()
        waitUntil("the stored answer") { backend.log.count { it.endsWith("/practice/response") } == 1 }
    }

    /**
     * The login screen a person reaches from the launcher (the splash after its delay, the intro's Get started), once it
     * has read the organisation (its pay-fees link shows).
     */
    fun loginScreen(): AuthActivity {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val splash = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        lateinit var intro: Intent
        waitUntil("the intro") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            shadowOf(splash).nextStartedActivity?.also { intro = it } != null
        }
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java, intro).setup().get()
        welcome.findViewById<View>(ViewIds.btnGetStarted).performClick()
        val login = Robolectric.buildActivity(AuthActivity::class.java, shadowOf(welcome).nextStartedActivity).setup().get()
        waitUntil("the organisation") { login.findViewById<View>(ViewIds.tvPayment).visibility == View.VISIBLE }
        return login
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
     * Starts the day's quiz quiz-daily-1 as the daily-dose hub opens it (instructions, terms, a new attempt) and answers
     * the quiz screen's intent (the older engine's when [old]); [limit] is the per-subject answer limit forwarded.
     */
    fun startQuizOfTheDay(old: Boolean = false, duration: Long = 10L, limit: HashMap<String, Any>? = null): Intent {
        val start = Intent(RuntimeEnvironment.getApplication(), InstructionsActivity::class.java).putExtra("startedby", "qod")
            .putExtra("quiz_id", "quiz-daily-1").putExtra("duration", duration).putExtra("isold", old)
        limit?.let { start.putExtra("quizcountmap", it).putExtra("quizsubjectlist", arrayListOf("Physics")) }
        val instructions = Robolectric.buildActivity(InstructionsActivity::class.java, start).setup().get()
        instructions.findViewById<View>(ViewIds.takeExamRipple).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        check(shadowOf(instructions).peekNextStartedActivity() == null) { "started before the terms were accepted" }
        instructions.findViewById<CheckBox>(ViewIds.cb).isChecked = true
        instructions.findViewById<View>(ViewIds.takeExamRipple).performClick()
        waitUntil("the quiz screen") { shadowOf(instructions).peekNextStartedActivity() != null }
        return shadowOf(instructions).nextStartedActivity
    }

    /** The quiz screen of [intent] once its first question shows. */
    fun openQuiz(intent: Intent): QuizActivity {
        val quiz = Robolectric.buildActivity(QuizActivity::class.java, intent).setup().get()
        waitUntil("the first question") { quiz.findViewById<TextView>(ViewIds.tvType).text == "SCQ" }
        return quiz
    }

    /** Taps the option [row] of the question on the quiz screen. */
    fun choose(quiz: QuizActivity, row: Int) {
        quiz.findViewById<RecyclerView>(ViewIds.rvOptions).row(row).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Takes the day's quiz on its screen as a student does: the single-choice option row [scq], the multiple-choice
     * rows [mcq], the typed [numeric] answer, then Finish; answers the analysis screen the quiz opens for the attempt.
     */
    fun takeQuizOfTheDay(scq: Int, mcq: List<Int>, numeric: String): QuizAnalysisActivity {
        val quiz = openQuiz(startQuizOfTheDay())
        choose(quiz, scq)
        quiz.findViewById<View>(ViewIds.tvQueNext).performClick()
        mcq.forEach { choose(quiz, it) }
        quiz.findViewById<View>(ViewIds.tvQueNext).performClick()
        quiz.findViewById<EditText>(ViewIds.user_answer).setText(numeric)
        quiz.findViewById<View>(ViewIds.tvQueNext).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return analysisOf(quiz)
    }

    /** The analysis screen [quiz] opened once the server had scored the attempt. */
    fun analysisOf(quiz: android.app.Activity): QuizAnalysisActivity {
        waitUntil("the analysis") { shadowOf(quiz).peekNextStartedActivity() != null }
        return Robolectric.buildActivity(QuizAnalysisActivity::class.java,
            shadowOf(quiz).nextStartedActivity).setup().get()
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
