/*
 * Shows one student's profile inside a batch and lets an admin act on that student: list and
 * remove devices, dial, text or email the student and parent, change password or batch, notify,
 * open fees, edit or delete. onCreate reads the batchID, student_id and user_role extras and
 * registers observers on the two injected view models. onResume then requests the profile, and its
 * response fills the views. The static studentProfileInterface is pointed at this instance in
 * setupUI and routes message, password, delete and notify callbacks to request builders that each
 * add the "my_organization" preference. onDestroy resets that static to a no-op only while it
 * still belongs to this instance.
 */
package com.talnenia.connect.admin.views.batch.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.chirm.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.batch.ReqChangeStudentPassword
import com.talnenia.connect.admin.model.batch.ReqNotifyStudent
import com.talnenia.connect.admin.model.batch.ReqSendMessage
import com.talnenia.connect.admin.model.batch.ReqUserDelete
import com.talnenia.connect.admin.model.batch.ReqUserProfileDetail
import com.talnenia.connect.admin.model.batch.RespUserProfileDetail
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.batch.adapter.DeviceDetailsAdpater
import com.talnenia.connect.admin.views.batch.fragment.ChangeBatchFragment
import com.talnenia.connect.admin.views.batch.fragment.ChangePaswordBottomFragment
import com.talnenia.connect.admin.views.batch.fragment.SendMessageBottomFragment
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.admin.views.fees.activity.InstallmentActivity
import com.talnenia.connect.admin.views.main.fragment.DeleteConfirmationFragment
import com.talnenia.connect.devicelock.viewmodel.DeviceViewModel
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils

import kotlinx.android.synthetic.main.activity_batch_student_profile.*

import org.koin.android.ext.android.inject

class BatchStudentProfileActivity : AppCompatActivity() {

    private val utils: Utils by inject()
    /**
     * Last profile response, handed to the edit screen as the "STUDENT" extra. It is null until
     * the first profile response arrives, so an edit tap before then passes null.
     */
    private var studentObject: RespUserProfileDetail? = null
    private val batchViewModel: BatchViewModel by inject()
    val deviceViewModel: DeviceViewModel by inject()
    /**
     * Stays empty if the intent has no student_id, and every request below is then built with that
     * empty id.
     */
    var studentID: String = ""
    private var studentName: String = ""
    private var studentNum: String = ""
    private var studentEmail: String = ""
    private var parentsNum: String = ""
    private var batchID: String = ""
    /**
     * Defaults to 1 when the extra is absent. Only the value 3 changes the screen, by hiding the
     * parent, fees and notify views once the profile loads.
     */
    private var userType: Int = 1
    /**
     * Remembers the exact callback object this instance stored in the static, so onDestroy can
     * compare identities.
     */
    private var profileCallback: StudentProfileInterface? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_batch_student_profile)
        intent.getStringExtra("batchID")?.let {
            batchID = it
        }
        intent.getStringExtra("student_id")?.let {
            studentID = it
        }
        // setupUI must run after the extras are read, because its click handlers capture
        // studentID, batchID and userType.
        userType = intent.getIntExtra("user_role", 1)
        setupUI()
        deviceViewModel.fetchAIndividualDeviceDetails(studentID)
        // Each emission builds a new layout manager and adapter. The remove click indexes into the
        // list captured by that emission, so position must come from the adapter built from the
        // same list.
        deviceViewModel.fetchAIndividualDeviceDetailsSuccess().observe(this) { devices ->
            rvDevices.layoutManager = LinearLayoutManager(this)
            rvDevices.adapter =
                DeviceDetailsAdpater(this, devices, object : EventListeners {
                    override fun click(position: Int) {
                        deviceViewModel.removeDevice(studentID, devices[position])
                    }
                })
            // isNullOrEmpty also covers a null list, which then shows the empty-state text instead
            // of the list.
            if (devices.isNullOrEmpty()) {
                ViewUtils.hide(rvDevices)
                ViewUtils.show(tvNoActiveDevices)
            } else {
                ViewUtils.show(rvDevices)
                ViewUtils.hide(tvNoActiveDevices)
            }
        }
        deviceViewModel.removeDeviceSuccess().observe(this) {
            Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
            // After a successful removal the list is fetched again, so the adapter is rebuilt from
            // the server's current devices.
            deviceViewModel.fetchAIndividualDeviceDetails(studentID)
        }
        deviceViewModel.removeDeviceError().observe(this) {
            Toast.makeText(this, "Error removing device", Toast.LENGTH_SHORT).show()
        }
        batchViewModel.batchError().observe(this) {
            utils.showError("Some error occurred")
        }
        batchViewModel.sendMessageResponse().observe(this) { resp ->
            Toast.makeText(this, resp.message, Toast.LENGTH_SHORT).show()
        }

        batchViewModel.changeStudentPasswordResponse().observe(this) { resp ->
            Toast.makeText(this, resp.message, Toast.LENGTH_SHORT).show()
        }
        // For each contact field, a blank value, such as a missing phone or one made only of
        // spaces, shows "Not Available" and hides that field's action buttons. A dial, message or
        // email button is therefore visible only when it has something to act on.
        batchViewModel.userProfileDetailResponse().observe(this) { resp1 ->
            resp1?.let {
                this.tvStudentName.text = it.name
                this.studentName = it.name ?: ""
                this.tvStudentInitials.text = TextUtils.getInitials(it.name ?: "")
                this.studentNum = it.phone ?: ""
                if (studentNum.isNotBlank()) {
                    this.tvStudentMobile.text = studentNum
                    ViewUtils.show(this.btnCallStudent)
                    ViewUtils.show(this.btnMessageStudent)
                } else {
                    this.tvStudentMobile.text = "Not Available"
                    ViewUtils.hide(this.btnCallStudent)
                    ViewUtils.hide(this.btnMessageStudent)
                }
                this.studentEmail = it.extras?.email ?: ""
                if (studentEmail.isNotBlank()) {
                    this.tvStudentEmail.text = studentEmail
                    ViewUtils.show(this.btnEmailStudent)
                } else {
                    this.tvStudentEmail.text = "Not Available"
                    ViewUtils.hide(this.btnEmailStudent)
                }
                val parentName = it.extras?.fathersName ?: ""
                if (parentName.isNotBlank()) {
                    this.tvParentsName.text = parentName
                } else {
                    this.tvParentsName.text = "Not Available"
                }
                this.parentsNum = it.extras?.parentPhone ?: ""
                if (parentsNum.isNotBlank()) {
                    this.tvParentPhone.text = parentsNum
                    ViewUtils.show(this.btnCallParent)
                    ViewUtils.show(this.btnMessageParent)
                } else {
                    this.tvParentPhone.text = "Not Available"
                    ViewUtils.hide(this.btnCallParent)
                    ViewUtils.hide(this.btnMessageParent)

                }
                // Stored only after the views are filled. The edit button sends whatever was
                // stored last.
                studentObject = it
                // With userType 3, the parent rows and dividers and the fees and notify entries
                // are hidden after each profile update.
                if (userType == 3) {
                    ViewUtils.hide(tvParentPhone)
                    ViewUtils.hide(tvParentsName)
                    ViewUtils.hide(ivNotify)
                    ViewUtils.hide(ivFees)
                    ViewUtils.hide(tvParentsNameHead)
                    ViewUtils.hide(tvParentsNumHead)
                    ViewUtils.hide(tvFeesTitle)
                    ViewUtils.hide(tvNotifyTitle)
                    ViewUtils.hide(dividerParentAddress)
                    ViewUtils.hide(dividerParentName)
                }
            }
        }
        // After a delete response the screen closes through super.onBackPressed, skipping any
        // onBackPressed override on this class.
        batchViewModel.userDeleteResponse().observe(this) {
            utils.showError("User deleted successfully")
            super.onBackPressed()
        }
        batchViewModel.notifyStudentResponse().observe(this) {
            utils.showMessage("Notification sent successfully")
        }

    }


    private fun setupUI() {

        // The heading id comes from com.connect.talnenia.R, while the layout and string come from
        // com.chirm.connect.R.
        admin_toolbar.findViewById<TextView>(com.connect.talnenia.R.id.tvAdminToolbarHeading).text =
            getString(R.string.student_profile)
        llBack.setOnClickListener {
            super.onBackPressed()
        }
        imgDelete.visibility = View.VISIBLE
        imgEdit.visibility = View.VISIBLE

        imgDelete.setOnClickListener {
            // The confirmation dialog gets the argument 3. The delete request itself is built in
            // callDeleteStudentAPI, which runs when the onDeleteStudent callback is invoked.
            val deleteConfirmationFragment = DeleteConfirmationFragment(3)
            deleteConfirmationFragment.show(supportFragmentManager, "Delete Confirmation")
        }
        imgEdit.setOnClickListener {
            val intent = Intent(this, EditStudentProfileActivity::class.java)
            intent.putExtra("STUDENT", studentObject)
            intent.putExtra("user_role", userType)
            startActivity(intent)
        }
        ivNotify.setOnClickListener {
            // Uses the same bottom sheet as sendMessage, but with an empty number and 1 as the
            // second argument instead of the phone number and 0.
            val frag = SendMessageBottomFragment("", 1)
            frag.show(supportFragmentManager, "Notify Student")

        }
        this.ivChangePassword.setOnClickListener {
            changePassword()
        }
        this.ivChangeBatch.setOnClickListener {
            val changeBatch = ChangeBatchFragment(studentID)
            changeBatch.show(supportFragmentManager, "Change Batch")
        }
        this.ivFees.setOnClickListener {
            val intent = Intent(this, InstallmentActivity::class.java)
            intent.putExtra("student_id", studentID)
            intent.putExtra("batchID", batchID)
            startActivity(intent)
        }
        // The number is read when the button is clicked, not when the listener is set, so the
        // handler uses the latest profile loaded.
        this.btnMessageStudent.setOnClickListener { sendMessage(this.studentNum) }
        this.btnMessageParent.setOnClickListener { sendMessage(this.parentsNum) }
        this.btnCallStudent.setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL)
            // ACTION_DIAL only opens the dialer with the number filled in and places no call, so
            // it needs no call permission.
            intent.data = Uri.parse("tel:${this.studentNum}")
            startActivity(intent)
        }
        this.btnCallParent.setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:${this.parentsNum}")
            startActivity(intent)
        }
        this.btnEmailStudent.setOnClickListener {
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.type = "message/rfc822"
            intent.data = Uri.parse("mailto:")
            // The recipient goes in as a one-element array, because EXTRA_EMAIL expects a String
            // array.
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(studentEmail))
            startActivity(Intent.createChooser(intent, "Send mail"))
        }

        // Every tap in the bottom sheets funnels into one of these four methods, which turn user
        // input into a view-model request.
        studentProfileInterface = object : StudentProfileInterface {
            override fun onMessageSend(message: String, phoneNum: String) {
                callSendMessageAPI(message, phoneNum)
            }

            override fun onChangePassword(newPass: String, shouldSendNotif: Boolean) {
                callChangePasswordAPI(newPass, shouldSendNotif)
            }

            override fun onDeleteStudent() {
                callDeleteStudentAPI()
            }

            override fun onNotifyStudent(message: String) {
                callNotifyStudentAPI(message)
            }
        }
        // Both references point to the same object here. onDestroy depends on that identity.
        profileCallback = studentProfileInterface
    }

    private fun sendMessage(phoneNum: String) {
        val sendMessageBottomFragment = SendMessageBottomFragment(phoneNum, 0)
        sendMessageBottomFragment.show(supportFragmentManager, "Message")
    }

    private fun changePassword() {
        val changePasswordBottomFragment = ChangePaswordBottomFragment()
        changePasswordBottomFragment.show(supportFragmentManager, "Password")
    }

    /**
     * Runs from onResume, so the profile reloads after returning from the edit screen or any other
     * activity.
     */
    private fun callFetchUserDetailsAPI() {
        batchViewModel.fetchUserProfileDetail(ReqUserProfileDetail(studentID))
    }

    /**
     * Sends one message to a single-number list. The organization comes from preferences and falls
     * back to "" when it was never stored.
     */
    private fun callSendMessageAPI(message: String, phoneNum: String) {
        val req = ReqSendMessage(
            message,
            listOf(phoneNum),
            Prefs.getString("my_organization", "")
        )
        batchViewModel.sendMessage(req)

    }

    private fun callChangePasswordAPI(newPass: String, shouldSendNotif: Boolean) {
        // Arguments go in the order notify flag, organization, new password, then a one-element
        // list holding the current studentID.
        val req = ReqChangeStudentPassword(
            shouldSendNotif,
            Prefs.getString("my_organization", ""),
            newPass, listOf(studentID)
        )
        batchViewModel.changePassword(req)
    }

    private fun callDeleteStudentAPI() {
        // Deletes only the current student. The success observer then closes this screen.
        val req = ReqUserDelete(listOf(studentID), Prefs.getString("my_organization", ""))
        batchViewModel.deleteUser(req)
    }

    private fun callNotifyStudentAPI(message: String) {
        // Unlike sendMessage, this addresses the student by id rather than by phone number.
        val req = ReqNotifyStudent(message, Prefs.getString("my_organization", ""), studentID)
        batchViewModel.sendIndividualNotification(req)
    }


    companion object {
        /**
         * Static, so it holds whichever live activity ran setupUI most recently, or a no-op once
         * that activity is destroyed. Reading it before any
         * onCreate throws UninitializedPropertyAccessException, because it is lateinit.
         */
        lateinit var studentProfileInterface: StudentProfileInterface
    }

    /**
     * Callback contract for actions confirmed outside this activity, each mapping to one call
     * method above.
     */
    interface StudentProfileInterface {
        fun onMessageSend(message: String, phoneNum: String)
        fun onChangePassword(newPass: String, shouldSendNotif: Boolean)
        fun onDeleteStudent()
        fun onNotifyStudent(message: String)
    }

    override fun onResume() {
        super.onResume()
        // The fetch runs on every resume, not only the first, so data edited elsewhere shows up
        // when this screen comes back into view.
        callFetchUserDetailsAPI()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Called after super.onDestroy, once the observers bound to this activity are no longer
        // active.
        batchViewModel.disposeElements()
        // The identity check covers overlapping instances. For example, if A opens and then B
        // opens, the static holds B's callback. When A is destroyed, the static no longer matches
        // A's profileCallback, so B's callback is left in place.
        if (profileCallback != null && studentProfileInterface === profileCallback) {
            studentProfileInterface = object : StudentProfileInterface {
                override fun onMessageSend(message: String, phoneNum: String) {}
                override fun onChangePassword(newPass: String, shouldSendNotif: Boolean) {}
                override fun onDeleteStudent() {}
                override fun onNotifyStudent(message: String) {}
            }
        }
        // Cleared so a second onDestroy or stale comparison cannot match the static again.
        profileCallback = null
    }
}
