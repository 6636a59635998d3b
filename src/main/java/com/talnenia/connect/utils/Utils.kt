package com.talnenia.connect.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.util.Patterns
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import com.chirm.connect.R
import com.google.android.material.snackbar.Snackbar
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.talnenia.connect.persistance.dao.ApplicationDao
import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Locale

/**
 * The app's shared helper (injected as a factory). It extends the quiz helper, whose members
 * (getFileExtension, getSize, showToast, showDialog, checkPermission) the quiz-creation screens call on it.
 * Session values are read from Prefs on each access, so every instance sees the same session.
 * Members read both as a property and as getX() have the getter under a second JVM name.
 */
open class Utils(private val context: Context) : com.talnenia.connect.quiz.utils.Utils(context) {

    /** The analysis adapters build their own helper as Utils(context, null); the activity is not used. */
    constructor(context: Context, activity: Activity?) : this(context)

    val token: String get() = Prefs.getString("token", "")

    val orgId: String @JvmName("orgIdValue") get() = getOrgId()
    fun getOrgId(): String = Prefs.getString("my_organization", "")

    val currentAttemptId: String @JvmName("currentAttemptIdValue") get() = getCurrentAttemptId()
    fun getCurrentAttemptId(): String = Prefs.getString("attempt_id", "")

    val currentQuizId: String @JvmName("currentQuizIdValue") get() = getCurrentQuizId()
    fun getCurrentQuizId(): String = Prefs.getString("current_quiz_id", "")

    val courseId: String get() = Prefs.getString("course_id", "")

    val regularFont: Typeface? @JvmName("regularFontValue") get() = getRegularFont()
    fun getRegularFont(): Typeface? = ResourcesCompat.getFont(context, R.font.interregular)

    val boldFont: Typeface? get() = ResourcesCompat.getFont(context, R.font.intermedium)

    /** The installed version code, as text. */
    val appVersionCode: String
        get() = context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toString()

    fun showError(message: String?) {
        Toast.makeText(context, message ?: "Something went wrong", Toast.LENGTH_SHORT).show()
    }

    fun showMessage(message: String?) {
        Toast.makeText(context, message ?: "", Toast.LENGTH_SHORT).show()
    }

    fun showSnack(message: String?, view: View) {
        Snackbar.make(view, message ?: "", Snackbar.LENGTH_SHORT).show()
    }

    fun showProgress(progress: ProgressBar?) {
        progress?.visibility = View.VISIBLE
    }

    fun hideProgress(progress: ProgressBar?) {
        progress?.visibility = View.GONE
    }

    fun startNewActivity(from: Context, bundle: Bundle?, destination: Class<*>) {
        val intent = Intent(from, destination)
        if (bundle != null) intent.putExtras(bundle)
        if (from !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        from.startActivity(intent)
    }

    fun navigateActivity(from: Context, destination: Class<*>, extras: Intent.() -> Unit) {
        val intent = Intent(from, destination).apply(extras)
        if (from !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        from.startActivity(intent)
    }

    /** Plain text as an HTML page, line breaks kept, for WebViews that load HTML. */
    fun getHtmlString(text: String?): String {
        val body = Html.escapeHtml(text ?: "").replace("\n", "<br>")
        return "<html><body>$body</body></html>"
    }

    /** True when the text holds TeX (a $ or \( \[ delimiter). */
    fun isLatex(text: String): Boolean =
        text.contains("$") || text.contains("\\(") || text.contains("\\[")

    /** The path's extension (the characters after the last '.'). */
    fun getFileExtension(path: String): String = getFileExtension(context, path)

    /** "8.0" gives "8", "2.50" gives "2.5"; text that is not a number is returned as it is. */
    fun returnNonZeroDecimalValue(value: String): String {
        val number = value.trim().toBigDecimalOrNull() ?: return value
        if (number.signum() == 0) return "0"
        return number.stripTrailingZeros().toPlainString()
    }

    /** The amount in Indian grouping, e.g. "123456.5" gives "1,23,456.50"; its callers put the rupee sign before it. */
    fun rupeeFormat(amount: String): String {
        val number = amount.trim().toBigDecimalOrNull() ?: return amount
        return TextUtils.getIndianCurrencyFormat(number.toDouble()).replace("₹", "")
    }

    fun isValidEmail(email: String): Boolean =
        email.isNotBlank() && Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /** Ten digits, optionally after +91 / 91 / 0, the first digit 6-9. */
    fun isValidMobile(phone: String): Boolean =
        Regex("^(\\+?91|0)?[6-9][0-9]{9}$").matches(phone.trim())

    @Suppress("DEPRECATION")
    fun isConnectedToInternet(): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }

    fun sendDataToSegment(data: Map<String, Any?>?, event: String, from: Context) {
        val properties = Properties()
        data?.forEach { (key, value) -> properties.putValue(key, value) }
        Analytics.with(from).track(event, properties)
    }

    fun openInBrowser(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            showError("No app can open this link")
        }
    }

    /** Opens the link in Chrome where it is installed, else in any browser. */
    fun openInChrome(url: String, from: Context) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        intent.setPackage("com.android.chrome")
        try {
            from.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            intent.setPackage(null)
            try {
                from.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                showError("No app can open this link")
            }
        }
    }

    fun openNumberInDialer(from: Context, number: String) {
        from.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))
    }

    fun isWhatsAppInstalled(from: Context): Boolean = try {
        from.packageManager.getPackageInfo(WHATSAPP, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    fun openNumberInWhatsApp(from: Context, number: String) {
        val digits = number.filter { it.isDigit() }
        val phone = if (digits.length == 10) "91$digits" else digits
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=$phone"))
        try {
            from.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            showError("WhatsApp is not installed")
        }
    }

    /** Shares a link to this app through the system share sheet. */
    fun sendInviteLink(from: Context) {
        val appName = Prefs.getString("app_name", from.getString(R.string.app_name))
        val text = "Join $appName: https://play.google.com/store/apps/details?id=${from.packageName}"
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        from.startActivity(Intent.createChooser(intent, "Invite via"))
    }

    /**
     * Ends the session on this device: clears Prefs, Hawk and the offline quiz answers, keeps the
     * push token and turns the showcase hints back on, then opens the login screen as a new task.
     */
    fun logoutUser(from: Context, activity: Activity?, applicationDao: ApplicationDao) {
        val firebaseToken = Prefs.getString("firebase_token", "")
        Prefs.clear()
        Hawk.deleteAll()
        applicationDao.deleteAllData()
        Prefs.putString("firebase_token", firebaseToken)
        Prefs.putBoolean("dashboardshowcase", true)
        Prefs.putBoolean("quizshowcase", true)
        Prefs.putBoolean("practiceshowcase", true)
        Prefs.putBoolean("askdoubtshowcase", true)
        showMessage("Logged out")
        val intent = Intent().setClassName(from.packageName, LOGIN_SCREEN)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        from.startActivity(intent)
        activity?.finish()
    }

    companion object {
        private const val WHATSAPP = "com.whatsapp"
        private const val LOGIN_SCREEN = "com.talnenia.connect.ui.login.AuthActivity"
    }
}
