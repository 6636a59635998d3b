/*
 * Shows a full-screen payment prompt that sends the user either to PaymentSubscriptionActivity or
 * through a logout that wipes local storage. The click handlers are wired in onStart, after the
 * dialog window and inflated view exist, so they are set again each time the dialog starts.
 * callInitiateTransactionApi is a separate network path that posts the organization id with the
 * bearer token and closes the dialog when the call fails or the server answers 200.
 */
package com.talnenia.connect.views.payment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.payment.ReqTransactionInit
import com.talnenia.connect.model.payment.RespTransactionInit
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.ui.login.AuthActivity
import com.talnenia.connect.utils.Utils

import org.koin.android.ext.android.inject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckPaymentFragment : DialogFragment(){

    private val utils: Utils by inject()
    private val applicationDao: ApplicationDao by inject()
    val userService: UserService = ApiUtils.getUserService()
    var cost="1"
    var logo=""
    var coursename=""
    private var courseId:String=""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_check_payment, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Stretches the dialog window to fill the screen; the dialog must already exist, so this
        // runs in onStart rather than onCreateView.
        dialog!!.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        view!!.findViewById<TextView>(ViewIds.tvPay).text = "Pay"
        view!!.findViewById<RelativeLayout>(ViewIds.btPay).setOnClickListener {
            val intent = Intent(activity, PaymentSubscriptionActivity::class.java)
            requireActivity().startActivity(intent)
            // Dismissed right after launching the subscription screen so the dialog does not stay
            // over it when the user comes back.
            dismiss()
        }
        view!!.findViewById<RelativeLayout>(ViewIds.btLogout).setOnClickListener {
            // The firebase token and charges are read before the wipe and written back after it,
            // so these two values survive logout; if charges was never stored, it is 2.95 after
            // logout.
            val fcmTokenMain = Prefs.getString("firebase_token", "")
            val chargesSave = Prefs.getDouble("charges", 2.95)
            val clearedDate = clearAppData()
            if (clearedDate) {
                Prefs.putString("firebase_token", fcmTokenMain)
                Prefs.putDouble("charges", chargesSave)
                // All four showcase flags end up true after every logout from this dialog.
                Prefs.putBoolean("dashboardshowcase", true)
                Prefs.putBoolean("quizshowcase", true)
                Prefs.putBoolean("practiceshowcase", true)
                Prefs.putBoolean("askdoubtshowcase", true)
                utils.showMessage("Logged out")
                val intent = Intent(context, AuthActivity::class.java)
                // CLEAR_TASK together with NEW_TASK empties the back stack, so Back on the login
                // screen cannot return to the logged-in screens.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                requireActivity().finish()
            } else {
                utils.showError("Error while logging out")
            }
        }
    }
    //for signOut
    private fun clearAppData(): Boolean {
        // Clears three stores in turn: Prefs, Hawk, and the database through applicationDao; it
        // returns true once all three calls finish without throwing.
        Prefs.clear()
        Hawk.deleteAll()
        applicationDao.deleteAllData()
        return true
    }

    fun callInitiateTransactionApi() {

        // With no stored token the header becomes "Bearer " followed by a single space.
        val token = "Bearer " + Prefs.getString("token", " ")
        val transactionParam = ReqTransactionInit()
        transactionParam.orgId = Prefs.getString("my_organization", "")
        val courseApi =  userService.getTransactionInit(token,transactionParam)
        courseApi.enqueue(object : Callback<RespTransactionInit> {
            override fun onFailure(call: Call<RespTransactionInit>, t: Throwable) {
                Toast.makeText(activity, "Transaction Initiation Failed", Toast.LENGTH_SHORT).show()
                dismiss()
            }

            override fun onResponse(call: Call<RespTransactionInit>, response: Response<RespTransactionInit>) {
            // A non-200 answer leaves the dialog open and shows nothing; only a failed call shows
            // a toast.
            if (response.code() == 200)
                    dismiss()

            }

        })


    }



}
