/*
 * Screen that offers three ways to add students to one batch: opening a manual-entry screen,
 * picking phone contacts, or sending an invite through the com.whatsapp app. The batch id and name
 * arrive as intent extras in onCreate, and the click handlers and the request builder read them
 * later. Picking contacts first goes through the READ_CONTACTS permission flow. Then
 * onActivityResult normalizes each picked number, and bulkAddStudents sends one registration
 * request per unique number through the Retrofit client built in onCreate. The requests are zipped
 * so that one toast reports the overall outcome, and onDestroy clears any pending subscriptions.
 */
package com.talnenia.connect.admin.views.batch.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.card.MaterialCardView
import com.pixplicity.easyprefs.library.Prefs
import com.wafflecopter.multicontactpicker.LimitColumn
import com.wafflecopter.multicontactpicker.MultiContactPicker
import com.talnenia.connect.admin.model.batch.ReqAddStudent
import com.talnenia.connect.admin.model.batch.RespAddStudent
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.utils.Utils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.koin.android.ext.android.inject

import com.talnenia.connect.retrofit.ApiUtils
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

class BatchAddStudentsActivity : AppCompatActivity() {
    private val batchViewModel: BatchViewModel by inject()
    private val utils: Utils by inject()


    /**
     * Built at the end of onCreate and used only by bulkAddStudents, which runs after a
     * contact-pick result, so it is set by then.
     */
    private lateinit var retrofit: Retrofit
    /**
     * Holds the zipped registration subscription so onDestroy can cancel requests still in flight.
     */
    private val disposables = CompositeDisposable()

    /**
     * Request code that onActivityResult matches to recognise results from the contact picker.
     */
    private val CONTACT_PICK_CODE: Int = 1001
    private val REQUEST_CONTACT_PERMISSION = 1002


    /**
     * Stays empty if the launching intent has no "batchID" extra; it is then forwarded and sent in
     * requests as an empty string.
     */
    private var batchID: String = ""
    private var batchName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_batch_add_students)

        this.intent.getStringExtra("batchID")?.let {
            batchID = it
        }

        this.intent.getStringExtra("course_batch_name")?.let {
            batchName = it
        }

        setupUI()
        // the registration API sits under the app's own server address (a setting), at api/v1/
        retrofit = Retrofit.Builder().baseUrl(ApiUtils.getRetrofit().baseUrl().resolve("api/v1/")!!)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    private fun setupUI() {
        val adminToolbar = findViewById<View>(ViewIds.admin_toolbar)

        adminToolbar.findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text =
            getString(R.string.add_students)
        // Tapping anywhere on the toolbar acts as the back action.
        adminToolbar.setOnClickListener {
            super.onBackPressed()
        }

        findViewById<MaterialCardView>(ViewIds.mcvAddManually).apply {
            setOnClickListener {
                val intent = Intent(this@BatchAddStudentsActivity, BatchAddStudentsManuallyActivity::class.java)
                // The manual screen gets only the batch id, not the batch name.
                intent.putExtra("batchID", batchID)
                startActivity(intent)
            }
        }

        findViewById<MaterialCardView>(ViewIds.mcvAddFromContacts).apply {
            setOnClickListener {
                pickContact()
            }

        }
        // The share card is hidden entirely when the com.whatsapp package is not found.
        if (checkWhatsAppInstalled()) {
            findViewById<MaterialCardView>(ViewIds.mcvShareWhatsapp).apply {
                setOnClickListener {
                    shareWithWhatsApp()
                }
            }
        } else {
            findViewById<MaterialCardView>(ViewIds.mcvShareWhatsapp).visibility =
                View.GONE
        }
    }

    private fun pickContact() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_CONTACTS
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // Results come back to onActivityResult under CONTACT_PICK_CODE; limiting to the phone
            // column keeps the picked contacts to ones with phone numbers.
            MultiContactPicker.Builder(this)
                .theme(R.style.MyMultiContactPickerTheme)
                .showTrack(true)
                .searchIconColor(resources.getColor(R.color.mainblue))
                .setChoiceMode(0)
                .bubbleColor(resources.getColor(R.color.white))
                .bubbleTextColor(resources.getColor(R.color.mainblue))
                .setLoadingType(0)
                .limitToColumn(LimitColumn.PHONE)
                .showPickerForResult(CONTACT_PICK_CODE)
        } else {
            // Permission to read contacts is missing. Show rationale and request permission
            requestContactPermission()
        }
    }

    /**
     * Requests the Contacts permission.
     * If the permission has been denied previously, a dialog will prompt the user to grant the
     * permission, otherwise it is requested directly.
     */
    private fun requestContactPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.READ_CONTACTS
            )
        ) {
            // The dialog cannot be dismissed, so the only way out is OK, which always goes on to
            // the system permission request.
            AlertDialog.Builder(this)
                .setMessage("Please provide permission to read contacts")
                .setPositiveButton("OK") { dialog, id ->
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.READ_CONTACTS),
                        REQUEST_CONTACT_PERMISSION
                    )
                }
                .setCancelable(false)
                .show()
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.READ_CONTACTS),
                REQUEST_CONTACT_PERMISSION
            )
        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // grantResults can be empty when the request was interrupted, so the length check
            // comes before reading index 0; a grant restarts pickContact, which now takes the
            // picker branch.
            REQUEST_CONTACT_PERMISSION -> {
                // Received permission result for contacts permission has been requested.
                // Check if the only required permission has been granted
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Contact permissions were granted. Start the pick intent.
                    pickContact()
                } else {
                    Toast.makeText(
                        this,
                        "Please provide permission to proceed",
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled picker or any other request code is ignored.
        if (requestCode == CONTACT_PICK_CODE &&
            resultCode == Activity.RESULT_OK
        ) {
            val results = MultiContactPicker.obtainResult(data)
            // Keyed by the normalized number, so two contacts sharing a number produce one
            // request, with the later contact's name.
            val contactsMap = HashMap<String, String>()
            for (result in results) {
                // only the first number of each contact is used
                val phNum = result.phoneNumbers[0].number
                val first3Digits = phNum.take(3)
                // The prefix checks run on the raw string before separators are removed. For
                // example, "+91 98765-43210" loses "+91", then its space and dash, and becomes
                // "9876543210". By contrast, "098765 43210" is 12 characters, keeps its 0 and ends
                // as 11 digits.
                var finalPhoneNum = if (first3Digits == "+91") {
                    phNum.substring(3)
                } else if (phNum.startsWith("0") && phNum.length == 11) {
                    phNum.substring(1)
                } else {
                    phNum
                }
                val REGEX = Regex("[- .()]")
                if (finalPhoneNum.contains(REGEX)) {
                    finalPhoneNum = finalPhoneNum.replace(REGEX, "")
                }
                // Only exactly 10 characters survive; longer, shorter or other foreign formats are
                // silently skipped.
                if (finalPhoneNum.length == 10) {
                    contactsMap[finalPhoneNum] = result.displayName
                }
            }
            // Called even when no number survived; bulkAddStudents then does nothing.
            bulkAddStudents(contactsMap)
        }
    }

    private fun checkWhatsAppInstalled(): Boolean {
        return try {
            // Throws NameNotFoundException when the package is absent, which the catch turns into
            // false.
            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    private fun shareWithWhatsApp() {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        // The invite text combines this app's store page, built from packageName, with the batch
        // name from the intent.
        sendIntent.putExtra(
            Intent.EXTRA_TEXT,
            "I am inviting you to download my app from https://play.google.com/store/apps/details?id=$packageName" +
                    " and join the batch: $batchName"
        )
        sendIntent.type = "text/plain"
        // Restricting the send intent to that package skips the system chooser.
        sendIntent.setPackage("com.whatsapp")
        startActivity(sendIntent)
    }

    private fun bulkAddStudents(contactsMap: HashMap<String, String>) {
        // The empty check also keeps zip from getting an empty source list.
        if (contactsMap.isNotEmpty()) {
            val reqAddStudentObservableList: ArrayList<Observable<RespAddStudent>> = ArrayList()
            for (i in contactsMap) {
                val student = getAddStudentRequestBody(i.value, i.key)
                val reqAddStudentObservable: Observable<RespAddStudent> =
                    retrofit.create(ContactAddApiService::class.java).addUser(utils.token, student)
                reqAddStudentObservableList.add(reqAddStudentObservable)
            }

            // The zipper runs once, after every request has emitted a response. If any request
            // fails, it is skipped and the error callback runs instead.
            val reqAddStudentObservable = Observable.zip(
                reqAddStudentObservableList
            ) {
                Log.i(TAG, "success")
                // The zipper may run off the main thread, so the toast goes through runOnUiThread.
                showToastOnUI("Contacts added successfully")
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

            // The success callback only logs, since the user-facing message is already shown
            // inside the zipper.
            disposables.add(reqAddStudentObservable.subscribe({ result: Unit? ->
                Log.i(TAG, "subscribe success")
            }, { error: Throwable ->
                showToastOnUI("Error while adding contacts")
                Log.i(TAG, "Failure: ${error.message}")
            }))
        }
    }

    private fun showToastOnUI(string: String) {
        // Safe to call from any thread; utils.showMessage always runs on the UI thread.
        this.runOnUiThread { this.utils.showMessage(string) }
    }

    private fun getAddStudentRequestBody(studName: String, studNum: String): ReqAddStudent {
        val reqAddStudent = ReqAddStudent()

        // Falls back to an empty org id when the preference was never stored.
        reqAddStudent.orgId = Prefs.getString("my_organization", "")
        reqAddStudent.batchId = batchID

        reqAddStudent.name = studName
        // The same normalized 10-digit number fills phone, roll number and password.
        reqAddStudent.phone = studNum
        reqAddStudent.rollNumber = studNum

        reqAddStudent.password = studNum // set roll number as default password
        reqAddStudent.params = "Student"

        // All eight extras fields are sent as null.
        val extras = ReqAddStudent.Extras(null, null, null, null, null, null, null, null)
        reqAddStudent.extras = extras
        return reqAddStudent
    }


    override fun onDestroy() {
        super.onDestroy()
        // Clearing the disposables cancels outstanding registration requests so their callbacks do
        // not touch a destroyed activity.
        batchViewModel.disposeElements()
        disposables.clear()
    }

    /**
     * Resolved against the api/v1/ base URL from onCreate; each call posts one student to
     * auth/register with utils.token as the Authorization header.
     */
    interface ContactAddApiService {
        @POST("auth/register")
        fun addUser(
            @Header("Authorization") header: String?,
            @Body body: ReqAddStudent
        ): Observable<RespAddStudent>
    }

    companion object {
        /**
         * Log tag used for the success and failure messages of the bulk add.
         */
        private const val TAG = "BatchAddStudentsActivityTAG"
    }
}
