/*
 * Shows scheduled lectures and lets an admin pick batches and a licence email to schedule new
 * ones. onCreate wires up views and LiveData observers, and onResume fires the meeting-list and
 * licence requests, so the observers exist before the first results come back. Licence results
 * fill the spinner and set which email inputs are visible; the spinner and the text field both
 * write the shared email field, so whichever was used last wins. Batch results fill two parallel
 * lists that the multi-select dialog indexes into. Starting or finishing a lecture updates the
 * credential status, and that observer then reloads the licences.
 */
package com.talnenia.connect.admin.views.golive.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.abdeveloper.library.MultiSelectDialog
import com.abdeveloper.library.MultiSelectModel
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.attendance.BatchesItem
import com.talnenia.connect.admin.model.zoom.ReqUpdateZoomMeeting
import com.talnenia.connect.admin.model.zoom.RespGoZoomMeeting
import com.talnenia.connect.admin.model.zoom.RespUpdateZoomMeeting
import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.batch.adapter.BatchesTagAdapter
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.admin.views.golive.adapter.ZoomLectureAdapter
import com.talnenia.connect.admin.views.golive.viewmodel.AdminLiveClassViewModel
import com.talnenia.connect.admin.views.zoom.fragment.ZoomEmailDialog
import com.talnenia.connect.model.zoom.ReqZoomKey
import com.talnenia.connect.model.zoom.RespZoomKey
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.Validator
import com.talnenia.connect.zoom.CryptLib
import com.talnenia.connect.zoom.ZoomCallActivity
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Admin screen that schedules Zoom lectures for one or more batches using
 * a licence email, and lists the current lectures.
 */
class ZoomLectureCreateActivity : AppCompatActivity() {
    /**
     * Kept in step with batchList: both are rebuilt in the same observer and in the same order, so
     * index i in each refers to the same batch.
     */
    private val batchViewModel by inject<BatchViewModel>()
    var batches = ArrayList<BatchesItem>()
    var batchList = ArrayList<String>()
    /**
     * Parallel lists holding the chosen batch ids and names, filled together in the dialog's
     * submit callback and cleared together after a successful schedule.
     */
    var selectedBatchId = ArrayList<String>(); var selectedBatchName = ArrayList<String>()
    private val adminLiveClassViewModel by inject<AdminLiveClassViewModel>()
    /**
     * Holds the email sent with the schedule request; the spinner, the text watcher and the create
     * button all write to it.
     */
    var email = ""
    var licenseAdapter: ArrayAdapter<String>? = null
    /**
     * Used for direct Retrofit calls that do not go through the view models: finishing one meeting
     * and fetching call keys.
     */
    val userService: UserService = ApiUtils.getUserService()
    var emailList = ArrayList<String>(); var freeLicenseCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState); setContentView(R.layout.activity_zoom_lecture_create)
        findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text = "Go Live"
        findViewById<LinearLayout>(ViewIds.btAdminToolbarBack).setOnClickListener { onBackPressed() }
        // "finish" button — finishes all currently-running meetings.
        findViewById<MaterialTextView>(ViewIds.tvResetCredentials).setOnClickListener { adminLiveClassViewModel.finishZoomMeeting() }
        findViewById<RelativeLayout>(ViewIds.rvViewZoomAttendance).setOnClickListener {
            startActivity(Intent(this, ZoomMeetingHistoryActivity::class.java))
        }

        // Fires after the toolbar action finishes all meetings.
        adminLiveClassViewModel.finishZoomMeetingSuccess().observe(this) {
            Toast.makeText(this, "Meetings finished successfully", Toast.LENGTH_SHORT).show()
            // Refresh both lectures and licence inventory so the UI
            // reflects the released state.
            adminLiveClassViewModel.getZoomMeetingList()
            adminLiveClassViewModel.getAllZoomLicense()
        }
        adminLiveClassViewModel.finishZoomMeetingError().observe(this) { Toast.makeText(this, "Error while finishing meetings", Toast.LENGTH_SHORT).show() }

        // Open the Zoom license purchase dialog.
        findViewById<MaterialCardView>(ViewIds.cdBuyLicense).setOnClickListener { ZoomEmailDialog().show(supportFragmentManager, "License Purchase") }

        adminLiveClassViewModel.scheduleMeetingError().observe(this) { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }

        // Receives the full licence list on every refresh and rebuilds the spinner from scratch.
        adminLiveClassViewModel.getAllZoomLicenseSuccess().observe(this) {
            // Reset on each emission because the loop below counts again from zero.
            freeLicenseCount = 0
            // With no licences, the only way to supply an email is typing it into the text field.
            if (it.isEmpty()) { // No license
                findViewById<Spinner>(ViewIds.spLicense).visibility = GONE
                findViewById<EditText>(ViewIds.etEmail).visibility = VISIBLE
                Toast.makeText(this, "No license available at the moment", Toast.LENGTH_SHORT).show()
            } else {
                emailList.clear()
                // Example: licences [a (inactive, free), b (active, paid)] give emailList ["a", "b
                // (In Use)"] and freeLicenseCount 1. The suffix starts with two spaces.
                repeat(it.size) { pos ->
                    // Mark already-active licences with an "(In Use)"
                    // suffix in the spinner.
                    if (!it[pos].active!!) {
                        emailList.add(it[pos].email!!)
                    } else { emailList.add("${it[pos].email!!}  (In Use)") }
                    if (it[pos].licenseType == "free") { freeLicenseCount++ }
                }
                
                // Only the counts 0, 1 and 2 change visibility here; any other count leaves the
                // views as the earlier branches set them.
                when (freeLicenseCount) {
                    2 -> { // Email field hidden when exactly 2 free licences exist
                        findViewById<EditText>(ViewIds.etEmail).visibility = GONE
                    }
                    1 -> { // Free License - 1
                        findViewById<Spinner>(ViewIds.spLicense).visibility = VISIBLE
                        findViewById<EditText>(ViewIds.etEmail).visibility = VISIBLE
                    }
                    0 -> { // Free License - 0
                        findViewById<Spinner>(ViewIds.spLicense).visibility = VISIBLE
                        findViewById<EditText>(ViewIds.etEmail).visibility = VISIBLE
                    }
                }
                
                if (emailList.isEmpty()) { // Show spinner only if there are licences to list
                    findViewById<Spinner>(ViewIds.spLicense).visibility = GONE
                } else { findViewById<Spinner>(ViewIds.spLicense).visibility = VISIBLE }
                
                // A new adapter is built on each emission, so the spinner's selection starts again
                // from the first entry.
                licenseAdapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, emailList)
                licenseAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                findViewById<Spinner>(ViewIds.spLicense).adapter = licenseAdapter
            }
        }
        
        findViewById<Spinner>(ViewIds.spLicense).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Entries are matched by the "(In Use)" substring added above; selecting one shows
                // a toast and leaves email unchanged.
                if (emailList[position].contains("(In Use)")) {
                    Toast.makeText(this@ZoomLectureCreateActivity, "License already in use", Toast.LENGTH_SHORT).show()
                } else {
                    email = emailList[position]
                }
            }
            
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        
        findViewById<EditText>(ViewIds.etEmail).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every keystroke overwrites email, replacing any value set from the spinner.
                email = findViewById<EditText>(ViewIds.etEmail).text.toString()
            }
        })
        // The request is issued before the observer is registered; LiveData still delivers its
        // latest value once the observer becomes active.
        batchViewModel.fetchAllBatchesInOrg()
        batchViewModel.getOrgBatches().observe(this) {
            batchList.clear(); batches.clear()
            // Skip soft-deleted batches.
            repeat(it.batches!!.size) { pos ->
                if (it.batches[pos]!!.deletedAt == null) { batches.add(it.batches[pos]!!) }
            }
            repeat(batches.size) { pos -> batchList.add(batches[pos].name!!) }
        }

        adminLiveClassViewModel.scheduleMeetingSuccess().observe(this) {
            // After success: clear the batch selection, then refresh the
            // licence and meeting lists.
            Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
            showTags(ArrayList())
            selectedBatchId.clear(); selectedBatchName.clear()
            adminLiveClassViewModel.getAllZoomLicense()
            adminLiveClassViewModel.getZoomMeetingList()
        }
        // Each emission rebuilds the lecture list adapter through setRv.
        adminLiveClassViewModel.zoomMeetingListSuccess().observe(this) { setRv(it) }
        // updateZoomCredential is called when a meeting is started or finished, and that changes
        // which licences are in use, so the licences are reloaded.
        adminLiveClassViewModel.zoomCredentialStatusSuccess().observe(this) { adminLiveClassViewModel.getAllZoomLicense() }
        
        findViewById<ConstraintLayout>(ViewIds.clSelectBatch).setOnClickListener { showMultiSelectDialog() }
        // Checks run in order: a batch must be selected, then email must be non-blank, then it
        // must pass Validator.checkEmailType. Only the first failing check shows its toast.
        findViewById<TextView>(ViewIds.btCreateLecture).setOnClickListener {
            when {
                selectedBatchId.isEmpty() -> Toast.makeText(this, "Select atleast one batch", Toast.LENGTH_SHORT).show()
                email.isBlank() -> Toast.makeText(this, "Enter valid email", Toast.LENGTH_SHORT).show()
                else -> {
                    if (Validator.checkEmailType(email)) {
                        adminLiveClassViewModel.scheduleZoomMeeting(email, selectedBatchId)
                        // Clearing the field fires the text watcher, which sets email to "". The
                        // explicit reset on the next line also covers an email picked from the
                        // spinner.
                        findViewById<EditText>(ViewIds.etEmail).text.clear()
                        // The current selection stays shown as tags until the success observer
                        // clears it.
                        email = ""; showTags(selectedBatchName)
                    } else { Toast.makeText(this, "Invalid email format", Toast.LENGTH_SHORT).show() }
                }
            }
        }
    }
    
    /**
     * Each MultiSelectModel id is the item's position. Example: ["A", "B"] gives (0, "A") and (1,
     * "B"), so the ids that come back are indices into batchList and batches.
     */
    private fun getMultiSelectModelList(data: ArrayList<String>) : ArrayList<MultiSelectModel> {
        val list = ArrayList<MultiSelectModel>()
        repeat(data.size) { list.add(MultiSelectModel(it, data[it])) }
        return list
    }
    
    /**
     * The dialog requires at least one batch before Done is accepted.
     */
    private fun showMultiSelectDialog() {
        val singleSelectDialog = MultiSelectDialog()
            .title("Select Batches")
            .titleSize(20F).positiveText("Done")
            .negativeText("Cancel").setMinSelectionLimit(1)
            .multiSelectList(getMultiSelectModelList(batchList))
            .onSubmit(object: MultiSelectDialog.SubmitCallbackListener {
                override fun onSelected(selectedIds: ArrayList<Int>?, selectedNames: ArrayList<String>?, dataString: String?) {
                    // A null selectedIds leaves the previous selection untouched.
                    if (selectedIds != null) {
                        // Map selected ids back to their batch IDs.
                        selectedBatchId.clear(); selectedBatchName.clear()
                        // Selection is matched by id, not by name, so batches that share a name
                        // are selected separately.
                        repeat(batches.size) {
                            // Example: batches [X, Y, Z] and selectedIds [0, 2] give ids and names
                            // for X and Z. The order follows the batches list, not the order of
                            // the clicks.
                            if (selectedIds.contains(it)) {
                                selectedBatchId.add(batches[it]._id!!)
                                selectedBatchName.add(batches[it].name!!)
                            }
                        } ; showTags(selectedBatchName)
                    }
                }
                
                // Cancelling keeps any earlier selection; the toast appears only when nothing is
                // selected yet.
                override fun onCancel() {
                    if (selectedBatchId.isEmpty()) Toast.makeText(this@ZoomLectureCreateActivity, "Select one or more Batches", Toast.LENGTH_SHORT).show()
                }
            })
        singleSelectDialog.show(supportFragmentManager, "TAG")
    }
    
    /**
     * An empty list shows the hint text; otherwise a new flex layout manager and tag adapter are
     * built on each call.
     */
    private fun showTags(nameList: List<String>){
        if (nameList.isEmpty()) {
            findViewById<TextView>(ViewIds.tvHintSelectBatch).visibility = VISIBLE
            findViewById<RecyclerView>(ViewIds.rvBatchTags).visibility = GONE
        } else {
            findViewById<TextView>(ViewIds.tvHintSelectBatch).visibility = GONE
            findViewById<RecyclerView>(ViewIds.rvBatchTags).visibility = VISIBLE
            val layoutManager = FlexboxLayoutManager(this, FlexDirection.ROW).also { it.justifyContent = JustifyContent.FLEX_START }
            findViewById<RecyclerView>(ViewIds.rvBatchTags).layoutManager = layoutManager
            // The cast holds for the callers shown here, which all pass an ArrayList. Removing a
            // tag removes the id at that position from selectedBatchId only, so tag positions must
            // match positions in the id list.
            findViewById<RecyclerView>(ViewIds.rvBatchTags).adapter = BatchesTagAdapter(nameList as ArrayList<String>, this, object : EventListeners {
                override fun click(pos: Int) { selectedBatchId.removeAt(pos) }
            })
        }
    }

    /** RecyclerView for the scheduled zoom lecture section */
    fun setRv(list: List<RespGoZoomMeeting>) {
        // The layout manager and adapter are replaced on every meeting-list emission.
        findViewById<RecyclerView>(ViewIds.rvLecture).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.rvLecture).adapter = ZoomLectureAdapter(this, list, object : DualEventListeners {
            override fun click(pos: Int, flag: Int) {
                when (flag) {
                    1 -> { // To open the meeting start URL in Chrome
                        // streamStartUrl comes encrypted from the backend;
                        // decrypt it before opening.
                        val cipherText = CryptLib().decryptCipherTextWithRandomIV(list[pos].streamStartUrl!!, "STREAM_URL_KEY_PLACEHOLDER")
                        openInChrome(cipherText!!)
                        // Marks the credential as in use after the browser is launched; the
                        // credential-status observer then reloads the licences.
                        adminLiveClassViewModel.updateZoomCredential(list[pos].id!!, true)
                    }

                    2 -> { // To finish a particular meeting
                        // Flag 2 both finishes the meeting through the direct API call and marks
                        // the credential as no longer in use through the view model.
                        updateZoomMeeting(list[pos].id!!)
                        adminLiveClassViewModel.updateZoomCredential(list[pos].id!!, false)
                    }
                }
            }
        })
    }

    fun updateZoomMeeting(id: String) {
        // The token is read from Prefs, with " " as the default when none is stored, and sent as a
        // Bearer header.
        userService.UpdateGoZoomMeetings("Bearer ${Prefs.getString("token", " ")}", ReqUpdateZoomMeeting().also { it.zoomMeetingId = id }).enqueue(object : Callback<RespUpdateZoomMeeting> {
            override fun onResponse(call: Call<RespUpdateZoomMeeting>, response: Response<RespUpdateZoomMeeting>) {
                // Only HTTP 200 counts as success: it shows the server message and reloads the
                // meeting list. Other codes are ignored, and a null body throws.
                if (response.code() == 200) { Toast.makeText(this@ZoomLectureCreateActivity, response.body()!!.message, Toast.LENGTH_SHORT).show(); adminLiveClassViewModel.getZoomMeetingList() }
            }

            override fun onFailure(call: Call<RespUpdateZoomMeeting>, t: Throwable) {
                Toast.makeText(this@ZoomLectureCreateActivity, "Failed to update meetings", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Fetches encrypted SDK keys for one meeting and, on HTTP 200, starts ZoomCallActivity with
     * the decrypted keys plus the given meeting number and password as extras.
     */
    fun fetchZoomKey(id: String, meetingNo: String, password: String) {
        userService.fetchZoomMeetingKeys("Bearer ${Prefs.getString("token", " ")}", ReqZoomKey().also { it.zoomMeetingId = id }).enqueue(object : Callback<RespZoomKey> {
            override fun onResponse(call: Call<RespZoomKey>, response: Response<RespZoomKey>) {
                if (response.code() == 200) {
                    val data = response.body()!!
                    val cryptLib = CryptLib()
                    // The Zoom SDK keys arrive encrypted; decrypt them
                    // before handing them to the call screen.
                    val apiKey = cryptLib.decryptCipherTextWithRandomIV(data.tokenA!!, "ZOOM_KEY_PLACEHOLDER")
                    val secretKey = cryptLib.decryptCipherTextWithRandomIV(data.tokenS!!, "ZOOM_KEY_PLACEHOLDER")
                    // ZoomCallActivity reads these extras under the keys apikey, secretkey,
                    // meetingno and password.
                    startActivity(Intent(this@ZoomLectureCreateActivity, ZoomCallActivity::class.java).apply {
                        putExtra("apikey", apiKey)
                        putExtra("secretkey", secretKey)
                        putExtra("meetingno", meetingNo)
                        putExtra("password", password)
                    })
                }
            }

            // A network failure is ignored, so no call screen opens and no message is shown.
            override fun onFailure(call: Call<RespZoomKey>, t: Throwable) {}
        })
    }

    /** To open an url in chrome */
    private fun openInChrome(url: String) {
        val uri = Uri.parse(url)
        // When the intent causes the app to be selected, a new task should
        // always be started, even if there is already an activity for this
        // app in the current task.
        val intent = Intent(Intent.ACTION_VIEW, uri).apply { this.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
        // Limiting the intent to the Chrome package makes startActivity throw
        // ActivityNotFoundException when Chrome is not installed.
        intent.setPackage("com.android.chrome")
        try { startActivity(intent) }
        catch (ex: ActivityNotFoundException) {
            // Clearing the package lets any app that handles ACTION_VIEW open the URL.
            intent.setPackage(null)
            startActivity(intent) // opens in other browser if exists
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every return to this screen, including after the history screen or the browser,
        // so both lists are reloaded each time.
        adminLiveClassViewModel.getZoomMeetingList()
        adminLiveClassViewModel.getAllZoomLicense()
    }
}
