package com.talnenia.connect.views.selfonboarding

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.google.android.material.radiobutton.MaterialRadioButton
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.mukesh.OtpView
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.AppSession.loginScreen
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.row
import com.talnenia.connect.ui.organisation.SelectOrganisation
import com.talnenia.connect.views.selfonboarding.fragment.RegisterStudentOtpFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.Backend
import server.Store

/** Registration (the "register" link of the login screen the launcher reaches, then a batch picked from the organisation's list): a student registers by phone with the OTP sent, also when the answer comes before the organisation list. */
@RunWith(RobolectricTestRunner::class)
class RegisterStudentActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = Backend.start()
    }

    @After
    fun stop() = backend.stop()

    /** From the launcher, the register link lists the organisation's batches (a second one opened here); picking it shows Proceed, which carries its id on. */
    private fun pickSecondBatch(): Intent {
        backend.store.insert("batches", JsonObject().apply {
            addProperty("_id", "batch-3"); addProperty("name", "Class 11 A"); addProperty("organisation", "org-1")
            add("students", JsonArray()); add("faculty", JsonArray())
        })
        val login = loginScreen()
        login.findViewById<View>(R.id.registerNow).performClick()
        val screen = Robolectric.buildActivity(OrgBatchesActivity::class.java, shadowOf(login).nextStartedActivity).setup().visible().get()
        val list = screen.findViewById<RecyclerView>(R.id.rvOrgBatch)
        waitUntil("the batches") { list.adapter != null }
        assertEquals(listOf("Class 12 A", "Class 11 A"), (0 until list.adapter!!.itemCount).map { list.row(it).findViewById<TextView>(R.id.tvBatch).text.toString() })
        val proceed = screen.findViewById<View>(R.id.btnProceed)
        assertEquals(View.GONE, proceed.visibility)
        list.row(1).findViewById<View>(R.id.mcvContainer).performClick()
        assertTrue(list.row(1).findViewById<MaterialRadioButton>(R.id.rbBatch).isChecked)
        assertEquals(View.VISIBLE, proceed.visibility)
        proceed.performClick()
        return shadowOf(screen).nextStartedActivity.also { assertEquals("batch-3", it.getStringExtra("batchId")) }
    }

    /** Fills the form and asks for the OTP; answers the sheet that asks for it. */
    private fun askForOtp(phone: String): Pair<RegisterStudentActivity, OtpView> {
        val activity = Robolectric.buildActivity(RegisterStudentActivity::class.java, pickSecondBatch()).setup().get()
        waitUntil { Hawk.get<ArrayList<String>>("allorgforpackage") != null }
        activity.findViewById<EditText>(R.id.etName).setText("Ravi Roll")
        activity.findViewById<EditText>(R.id.etPhoneNum).setText(phone)
        activity.findViewById<EditText>(R.id.etPassword).setText("ravi-pass")
        activity.findViewById<View>(R.id.btnGetStarted).performClick()
        var sheet: RegisterStudentOtpFragment? = null
        waitUntil {
            sheet = activity.supportFragmentManager.findFragmentByTag("OTP Bottom Sheet") as RegisterStudentOtpFragment?
            sheet?.view != null
        }
        return activity to sheet!!.requireView().findViewById(R.id.otp_view)
    }

    @Test
    fun theSentOtpRegistersTheStudentInTheBatch() {
        val (activity, otp) = askForOtp("9000000088")
        // the registration is answered before the organisation list is stored (as when its lookup is still on its way)
        Hawk.delete("allorgforpackage")
        otp.setText(Store.str(backend.store.first("otps", "key", "9000000088"), "code"))
        waitUntil { shadowOf(activity).nextStartedActivity?.component?.className == SelectOrganisation::class.java.name }
        assertTrue(Prefs.getString("token", "").isNotBlank())
        val user = backend.store.first("users", "phone", "9000000088")
        assertTrue(backend.store.first("batches", "_id", "batch-3").getAsJsonArray("students").toString().contains(Store.str(user, "_id")!!))
        // the password chosen here is the one the login takes
        ApiUtils.getUserService().loginUser("loginviaphoneno", hashMapOf("phone" to "9000000088", "password" to "ravi-pass")).blockingGet()
    }

    @Test
    fun aWrongOtpRegistersNobody() {
        val (_, otp) = askForOtp("9000000089")
        val code = Store.str(backend.store.first("otps", "key", "9000000089"), "code")!!
        otp.setText(String.format("%04d", (code.toInt() + 1) % 10_000))
        waitUntil { ShadowToast.showedToast("Invalid OTP") }
        assertNull(backend.store.first("users", "phone", "9000000089"))
        assertEquals("", Prefs.getString("token", ""))
    }
}
