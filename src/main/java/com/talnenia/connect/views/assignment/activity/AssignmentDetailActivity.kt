/*
 * Shows one student homework assignment of the kind named by the "assignment_type" extra
 * ("upcoming", "ongoing" or "completed"), with its details, the teacher's attachments, the
 * student's stored files, and a grade report. onCreate reads the kind, builds the screen in
 * setupUI, then subscribes to the view model's LiveData. onResume starts the submission and report
 * fetches, and their results come back through those observers. A picked document is copied into
 * the cache, wrapped as a multipart part and sent by the FileUploadHelper dialog. Each uploaded
 * file joins submissionQueue until the submit button stores the whole queue, and the stored count
 * plus the queue size is capped at 10.
 */
package com.talnenia.connect.views.assignment.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.chirm.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.assignment.ReqDeleteStudentAttachment
import com.talnenia.connect.admin.model.assignment.ReqFetchStudentSubmission
import com.talnenia.connect.admin.model.assignment.ReqStoreSubmission
import com.talnenia.connect.admin.model.assignment.RespFetchStudentAssignment
import com.talnenia.connect.admin.model.assignment.RespFetchStudentAssignmentReport
import com.talnenia.connect.admin.model.assignment.RespFetchStudentSubmission
import com.talnenia.connect.admin.utility.DownloadUtils
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.data.model.analysis.UploadResponse
import com.talnenia.connect.data.repository.UserRepository
import com.talnenia.connect.utils.AlertDialogHelper
import com.talnenia.connect.utils.AttachmentManager
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.DeleteCacheFilesService
import com.talnenia.connect.utils.FileUploadHelper
import com.talnenia.connect.utils.TimeUtility
import com.talnenia.connect.utils.UploadBody
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils.hide
import com.talnenia.connect.utils.ViewUtils.show
import com.talnenia.connect.views.assignment.adapter.AssignmentAttachmentAdapter
import com.talnenia.connect.views.assignment.adapter.AssignmentSubmissionAdapter
import com.talnenia.connect.views.assignment.adapter.AssignmentToBeUploadedAdapter
import com.talnenia.connect.views.assignment.model.GenericAttachment
import com.talnenia.connect.views.assignment.viewmodel.StudentAssignmentViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import kotlin.math.min
import kotlinx.android.synthetic.main.activity_assignment_detail.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.koin.android.ext.android.inject

/**
 * Implements FileUploadHelper.FileUploadListener, so the upload dialog opened by showUploadUI
 * reports its result back through onFileUploadSuccess and onFIleUploadFailure.
 */
class AssignmentDetailActivity : AppCompatActivity(),
    FileUploadHelper.FileUploadListener {

    /**
     * Only the field matching assignmentType is filled by setupUI; the other two stay null.
     */
    private var upcomingAssignment: RespFetchStudentAssignment.Upcoming? = null
    private var ongoingAssignment: RespFetchStudentAssignment.Ongoing? = null
    private var completedAssignment: RespFetchStudentAssignment.Completed? = null
    private var toBeUploadedAdapter: AssignmentToBeUploadedAdapter? = null
    /**
     * Holds the observer created by uploadFileToServer, which adds the uploaded file to the queue
     * on success and only logs on error.
     */
    var uploadFileDisposable: DisposableSingleObserver<UploadResponse>? = null

    /**
     * Number of files already stored on the server for this submission, taken from the latest
     * submission fetch and added to submissionQueue.size when checking the 10-file limit.
     */
    private var numberOfSubmittedAssignments: Int = 0
    private var isAllowedToUpload = false
    /**
     * True when the report response list is non-empty, in which case its first element is shown as
     * remarks and marks.
     */
    private var isSubmitted = false
    private var hasReadWritePermission = false
    private val studentAssignmentViewModel: StudentAssignmentViewModel by inject()
    private val utils: Utils by inject()
    private val userRepository: UserRepository by inject()
    private val alertDialogHelper: AlertDialogHelper by inject()
    /**
     * Empty when the extra is missing, in which case no branch of setupUI's when matches and
     * assignmentID stays empty.
     */
    private var assignmentType = ""
    private var assignmentID = ""
    /**
     * Filled from the submission fetch or the store response; callDeleteFileAPI sends it, so it
     * stays empty until one of those responses arrives.
     */
    private var submissionID = ""
    /**
     * Kept while storage permission is being requested, then replayed by
     * onRequestPermissionsResult on a grant.
     */
    private var pendingDownloadLink: String? = null
    private var pendingDownloadName: String? = null

    /**
     * type, size and name describe only the most recently picked file; an upload result labels its
     * queue entry with whatever values are current when it arrives.
     */
    private var type = ""
    private var size = ""
    private var name = ""

    private var ongoingAttachmentList =
        arrayListOf<RespFetchStudentAssignment.Ongoing.Attachement>()
    private var completedAttachmentList =
        arrayListOf<RespFetchStudentAssignment.Completed.Attachement>()

    private var studentAssignmentReport = RespFetchStudentAssignmentReport()
    /**
     * Attachments uploaded but not yet stored; the same list object goes into ReqStoreSubmission
     * and is cleared once the store response arrives.
     */
    private val submissionQueue = arrayListOf<ReqStoreSubmission.Attachement>()

    /**
     * Request codes that tell permission results and picker results apart in the callbacks below.
     */
    private val WRITE_PERMISSION_CODE = 1001
    private val PICK_DOCUMENT = 2002
    private val TAG = "AssignmentDetailActivityTAG"
    /**
     * Remembers the hook this instance installed, so onDestroy resets the shared companion field
     * only while it still points here.
     */
    private var detailHook: AssignmentDetailInterface? = null

    companion object {
        /**
         * This is replaced each time setupUI runs, so it routes to the most recently created
         * activity. Once that activity is destroyed it is replaced by a no-op.
         */
        lateinit var assignmentDetailInterface: AssignmentDetailInterface
    }

    /**
     * assignmentType must be read before setupUI, because setupUI branches on it to fill the
     * header and decide which controls stay visible.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assignment_detail)

        assignmentType = intent.getStringExtra("assignment_type") ?: ""
        setupUI()

        // A report error shows the empty-state view as well as an error message.
        studentAssignmentViewModel.assignmentReportError().observe(this, {
            llNoItemError.show()
            utils.showError("Error fetching details")
        })

        // While loading, the progress bar replaces the scrolling content and the content returns
        // when loading ends.
        studentAssignmentViewModel.assignmentReportLoader().observe(this, {
            pbDetails.isVisible = it
            nsvContainer.isVisible = !it
        })

        // A non-empty list is treated as graded: only element 0 is shown. An empty list hides the
        // remarks and shows "Marks not assigned".
        studentAssignmentViewModel.fetchStudentAssignmentDetailsResponse().observe(this, {
            it?.let {
                isSubmitted = it.isNotEmpty()
                if (isSubmitted) {
                    studentAssignmentReport = it[0]
                    tvRemarks.text = studentAssignmentReport.remarks
                    tvMarksObtained.text = "${studentAssignmentReport.marks} Marks"
                } else {
                    tvRemarksHeading.hide()
                    tvRemarks.hide()
                    tvMarksObtained.text = "Marks not assigned"
                }
            }
        })

        // This observer has an empty body, so a submission error shows no message here.
        studentAssignmentViewModel.submissionError().observe(this, {

        })

        studentAssignmentViewModel.assignmentError().observe(this, {
            utils.showError("Some error Occurred")
        })

        // Both _id and attachements are dereferenced with !!, so a response missing either throws.
        // For example, 7 stored files plus 3 queued files reach 10 and hide the upload button,
        // while 7 plus 2 give 9 and show it, but only for ongoing assignments.
        studentAssignmentViewModel.fetchStudentSubmissionResponse().observe(this, {
            it?.let {
                submissionID = it._id!!
                numberOfSubmittedAssignments = it.attachements?.size ?: 0
                if (numberOfSubmittedAssignments + submissionQueue.size >= 10) {/** Maximum 10 files we can upload*/
                    isAllowedToUpload = false
                    btnAssignmentUpload.visibility = View.GONE
                } else {
                    isAllowedToUpload = true
                    if (assignmentType == "ongoing")
                        btnAssignmentUpload.visibility = View.VISIBLE
                }
                setupSubmissionRV(it.attachements!!)
            }
        })

        // After a delete the stored list is fetched again, which also rechecks the 10-file limit.
        studentAssignmentViewModel.deleteStudentAttachmentResponse().observe(this, {
            utils.showMessage("File removed")
            callFetchStudentSubmissionsAPI()
        })

        // On a successful store, the refetch moves the new files into the stored list, the queue
        // is emptied and the pending-upload heading and submit button are hidden. submission_id!!
        // throws if the response lacks it.
        studentAssignmentViewModel.storeSubmissionResponse().observe(this, {
            callFetchStudentSubmissionsAPI()
            submissionID = it.submission_id!!
            submissionQueue.clear()
            textView31.visibility = View.GONE
            btnAssignmentSubmit.visibility = View.GONE
            Toast.makeText(this, "Homework submitted successfully", Toast.LENGTH_SHORT).show()
        })

    }

    /**
     * Each branch reads the parcelled assignment and dereferences its dates and id with !!, so a
     * missing extra or field throws here. Upcoming hides every upload control, completed hides the
     * upload button, and ongoing leaves the button for the submission fetch to decide.
     */
    private fun setupUI() {
        new_toolbar.findViewById<TextView>(com.connect.talnenia.R.id.tvToolbarHeading).text =
            getString(R.string.homework)
        new_toolbar.setOnClickListener { super.onBackPressed() }
        when (assignmentType) {
            "upcoming" -> {
                intent?.getParcelableExtra<RespFetchStudentAssignment.Upcoming>("assignment_details")
                    ?.let {
                        upcomingAssignment = it
                    }
                tvAssignTitle.text = upcomingAssignment?.title
                tvAssignDesc.text = upcomingAssignment?.description
                tvAssignStartDate.text =
                    "${TimeUtility.getDateText(upcomingAssignment?.startDate!!)} : ${
                        TimeUtility.getTime(
                            upcomingAssignment?.startDate!!
                        )
                    }"
                tvAssignEndDate.text =
                    "${TimeUtility.getDateText(upcomingAssignment?.endDate!!)} : ${
                        TimeUtility.getTime(
                            upcomingAssignment?.endDate!!
                        )
                    }"

                // A null or non-positive marks value hides both the max-marks label and its
                // heading.
                val marks = upcomingAssignment?.marks

                if (marks != null && marks > 0) {
                    tvAssignMaxMarks.text = "$marks Marks"
                } else {
                    textView27.visibility = View.GONE
                    tvAssignMaxMarks.visibility = View.GONE
                }

                assignmentID = upcomingAssignment?.assignmentId!!
                btnAssignmentUpload.visibility = View.GONE
                textView29.visibility = View.GONE
                textView30.visibility = View.GONE
                tvAssignNoUpload.visibility = View.GONE
            }
            "ongoing" -> {
                intent.getParcelableExtra<RespFetchStudentAssignment.Ongoing>("assignment_details")
                    ?.let {
                        ongoingAssignment = it
                    }
                tvAssignTitle.text = ongoingAssignment?.title
                tvAssignDesc.text = ongoingAssignment?.description
                tvAssignStartDate.text =
                    "${TimeUtility.getDateText(ongoingAssignment?.startDate!!)} : ${
                        TimeUtility.getTime(
                            ongoingAssignment?.startDate!!
                        )
                    }"
                tvAssignEndDate.text =
                    "${TimeUtility.getDateText(ongoingAssignment?.endDate!!)} : ${
                        TimeUtility.getTime(
                            ongoingAssignment?.endDate!!
                        )
                    }"

                val marks = ongoingAssignment?.marks

                if (marks != null && marks > 0) {
                    tvAssignMaxMarks.text = "$marks Marks"
                } else {
                    textView27.visibility = View.GONE
                    tvAssignMaxMarks.visibility = View.GONE
                }

                assignmentID = ongoingAssignment?.assignmentId!!
                // The cast needs the parcelled list to be an ArrayList; a null or different list
                // type fails the cast.
                ongoingAttachmentList =
                    ongoingAssignment?.attachements as ArrayList<RespFetchStudentAssignment.Ongoing.Attachement>
                // Flag 0 makes setupAttachmentRV read the first (ongoing) list argument.
                setupAttachmentRV(ongoingAttachmentList, null, 0)

            }
            "completed" -> {
                intent?.getParcelableExtra<RespFetchStudentAssignment.Completed>("assignment_details")
                    ?.let {
                        completedAssignment = it
                    }

                tvAssignTitle.text = completedAssignment?.title
                tvAssignDesc.text = completedAssignment?.description
                tvAssignStartDate.text =
                    "${TimeUtility.getDateText(completedAssignment?.startDate!!)} : ${
                        TimeUtility.getTime(
                            completedAssignment?.startDate!!
                        )
                    }"
                tvAssignEndDate.text =
                    "${TimeUtility.getDateText(completedAssignment?.endDate!!)} : ${
                        TimeUtility.getTime(
                            completedAssignment?.endDate!!
                        )
                    }"

                val marks = completedAssignment?.marks

                if (marks != null && marks > 0) {
                    tvAssignMaxMarks.text = "$marks Marks"
                } else {
                    textView27.visibility = View.GONE
                    tvAssignMaxMarks.visibility = View.GONE
                }

                assignmentID = completedAssignment?.assignmentId!!
                completedAttachmentList =
                    completedAssignment?.attachements as ArrayList<RespFetchStudentAssignment.Completed.Attachement>
                setupAttachmentRV(null, completedAttachmentList, 1)
                btnAssignmentUpload.visibility = View.GONE
            }
        }

        // An empty queue makes the submit button do nothing.
        btnAssignmentSubmit.setOnClickListener {
            if (submissionQueue.isNotEmpty()) {
                callSubmitHomeWorkAPI()
            }
        }

        // The picker opens only when utils.checkPermission() passes; otherwise the helper's dialog
        // is shown.
        btnAssignmentUpload.setOnClickListener {
            if (utils.checkPermission()) {
                pickFile()
            } else {
                alertDialogHelper.showDialog(this@AssignmentDetailActivity)
            }
        }

        // Replaces the shared companion hook with one bound to this instance, so list adapters
        // calling assignmentDetailInterface reach this activity's download and delete methods.
        assignmentDetailInterface = object : AssignmentDetailInterface {
            override fun onDownload(fileLink: String, fileName: String) {
                downloadFile(fileLink, fileName)
            }

            override fun onDelete(attachmentID: String) {
                callDeleteFileAPI(attachmentID)
            }
        }
        detailHook = assignmentDetailInterface
    }

    /**
     * Flag 0 reads the ongoing list and any other value reads the completed list. Each item is
     * copied into a GenericAttachment with _id, name and url, and a null list yields an empty
     * adapter.
     */
    private fun setupAttachmentRV(
        ongoingAttachmentList: List<RespFetchStudentAssignment.Ongoing.Attachement>?,
        completedAttachmentList: List<RespFetchStudentAssignment.Completed.Attachement>?,
        flag: Int
    ) {
        val attachmentList = arrayListOf<GenericAttachment>()
        if (flag == 0) {

            if (ongoingAttachmentList != null) {
                ongoingAttachmentList.forEach {
                    val tempAttachment = GenericAttachment().apply {
                        this._id = it._id
                        this.name = it.name
                        this.url = it.url
                    }

                    attachmentList.add(tempAttachment)
                }
            }
        } else {

            if (completedAttachmentList != null) {

                completedAttachmentList.forEach {
                    val tempAttachment = GenericAttachment().apply {
                        this._id = it._id
                        this.name = it.name
                        this.url = it.url
                    }

                    attachmentList.add(tempAttachment)
                }
            }

        }

        rvAssignmentAttachment.layoutManager = LinearLayoutManager(this)
        rvAssignmentAttachment.adapter = AssignmentAttachmentAdapter(attachmentList, this)

    }

    /**
     * The adapter is told whether the assignment is ongoing. An empty list shows the "no upload"
     * text and hides submit only if nothing is queued.
     */
    private fun setupSubmissionRV(submissionsList: List<RespFetchStudentSubmission.Attachement>) {
        rvAssignmentUploaded.layoutManager = LinearLayoutManager(this)
        rvAssignmentUploaded.adapter = AssignmentSubmissionAdapter(
            submissionsList,
            assignmentType == "ongoing",
            this
        )
        if (submissionsList.isEmpty()) {
            tvAssignNoUpload.visibility = View.VISIBLE
            if (submissionQueue.isEmpty())
                btnAssignmentSubmit.visibility = View.GONE
        } else {
            tvAssignNoUpload.visibility = View.GONE
        }
    }

    /**
     * Appends the item, then rebuilds the adapter on every call. The remove callback deletes the
     * item at pos and hides submit once the queue is empty, but the 10-file limit is only
     * rechecked on the next add or fetch.
     */
    private fun setToBeUploadedRV(subAttachment: ReqStoreSubmission.Attachement) {
        submissionQueue.add(subAttachment)
        rvAssignmentToBeUploaded.layoutManager = LinearLayoutManager(this)
        toBeUploadedAdapter =
            AssignmentToBeUploadedAdapter(submissionQueue, this, object : EventListeners {
                override fun click(pos: Int) {
                    submissionQueue.removeAt(pos)
                    toBeUploadedAdapter!!.notifyDataSetChanged()
                    if (submissionQueue.isEmpty()) {
                        btnAssignmentSubmit.visibility = View.GONE
                    }
                }
            })
        rvAssignmentToBeUploaded.adapter = toBeUploadedAdapter
        toBeUploadedAdapter?.notifyDataSetChanged()

        if (submissionQueue.isNotEmpty()) {
            textView31.visibility = View.VISIBLE
            btnAssignmentSubmit.visibility = View.VISIBLE
        } else {
            textView31.visibility = View.GONE
            btnAssignmentSubmit.visibility = View.GONE
        }

        // For example, 3 queued files plus 6 stored files give 9, so ongoing assignments keep the
        // upload button; a fourth queued file reaches 10 and hides it.
        if (submissionQueue.size + numberOfSubmittedAssignments >= 10) {
            isAllowedToUpload = false
            btnAssignmentUpload.visibility = View.GONE
        } else {
            isAllowedToUpload = true
            if (assignmentType == "ongoing")
                btnAssignmentUpload.visibility = View.VISIBLE
        }
    }

    /**
     * The organization comes from Prefs with an empty default, so a missing preference sends an
     * empty organization id.
     */
    private fun callFetchStudentSubmissionsAPI() {
        studentAssignmentViewModel.fetchStudentSubmission(
            ReqFetchStudentSubmission(
                assignmentID,
                Prefs.getString("my_organization", "")
            )
        )
    }

    /**
     * Sends the current submissionID, so a delete only targets a submission once a fetch or store
     * has set it.
     */
    private fun callDeleteFileAPI(attId: String) {
        studentAssignmentViewModel.deleteAttachment(
            ReqDeleteStudentAttachment(
                attId,
                Prefs.getString("my_organization", ""),
                submissionID
            )
        )
    }

    /**
     * The request carries the live queue list; the queue is cleared only in the store response
     * observer.
     */
    private fun callSubmitHomeWorkAPI() {
        studentAssignmentViewModel.storeSubmission(
            ReqStoreSubmission(
                assignmentID,
                submissionQueue,
                Prefs.getString("my_organization", "")
            )
        )
    }

    /**
     * The chosen document comes back through onActivityResult with PICK_DOCUMENT as the request
     * code.
     */
    private fun pickFile() {
        AttachmentManager.selectDocument(this, PICK_DOCUMENT)
    }

    /**
     * The upload runs on the IO scheduler and its result is delivered on the main thread, so
     * setToBeUploadedRV can touch views. On success the file is queued just as onFileUploadSuccess
     * does, and errors are only logged.
     */
    private fun uploadFileToServer(body: MultipartBody.Part) {
        uploadFileDisposable = object : DisposableSingleObserver<UploadResponse>() {
            override fun onSuccess(t: UploadResponse) {
                val submissionItem = ReqStoreSubmission.Attachement().apply {
                    this.name = this@AssignmentDetailActivity.name
                    this.orgId = Prefs.getString("my_organization", "")
                    this.size = this@AssignmentDetailActivity.size
                    this.url = t.url

                }
                setToBeUploadedRV(submissionItem)

            }

            override fun onError(e: Throwable) {
                Log.i(TAG, Constants.getErrorMessage(e))
            }

        }

        userRepository.uploadFileToServer(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(uploadFileDisposable!!)
    }

    /**
     * Permission is requested only when both write and read storage are denied, and the link and
     * name are stored for replay. Otherwise DownloadUtils starts the download at once.
     */
    private fun downloadFile(link: String, fileName: String) {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            pendingDownloadLink = link
            pendingDownloadName = fileName
            requestWritePermission()
        } else {
            DownloadUtils.downloadFiles(listOf(link), fileName, this)
            Toast.makeText(this, "Downloading", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Scans backwards from the end up to the last '.', then reverses the collected characters. For
     * example, "/x/report.pdf" collects "fdp" and returns "pdf". The dot can belong to a
     * directory, so "/a.b/file" returns "b/file".
     */
    private fun getFileExtension(path: String): String {
        var extension = ""
        var i = path.length - 1
        while (i >= 0) {
            if (path[i] == '.')
                break
            extension += path[i]
            i -= 1
        }

        return extension.reversed()
    }

    /**
     * Integer division truncates, so 1536 gives "1 KB" and 5,000,000 gives 4 MB (5,000,000 /
     * 1,048,576). At 1024 GB or more, the GB count is returned without a unit.
     */
    private fun getSize(size: Long): String {
        if (size < 1024) {
            return "$size bytes"
        } else if (size / 1024 < 1024) {
            return "${size / 1024} KB"
        } else if (size / (1024 * 1024) < 1024) {
            return "${size / (1024 * 1024)} MB"
        } else if (size / (1024 * 1024 * 1024) < 1024) {
            return "${size / (1024 * 1024 * 1024)} GB"
        } else {
            return "${size / (1024 * 1024 * 1024)}"
        }
    }

    /**
     * The rationale dialog cannot be dismissed by back or an outside tap; its OK button issues the
     * same request as the direct path.
     */
    private fun requestWritePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            AlertDialog.Builder(this)
                .setMessage("Please provide permission to download the file")
                .setPositiveButton("OK") { _, _ ->
                    ActivityCompat.requestPermissions(
                        this, arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ), WRITE_PERMISSION_CODE
                    )
                }
                .setCancelable(false)
                .show()
        } else {
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), WRITE_PERMISSION_CODE
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A download request resumes the pending download on a grant. For other requests only the
        // first requested permission and result are checked, and a grant opens the file picker.
        if (requestCode == WRITE_PERMISSION_CODE) {
            if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                val link = pendingDownloadLink
                val fileName = pendingDownloadName
                if (link != null && fileName != null) downloadFile(link, fileName)
            } else utils.showMessage("Permission Not granted")
            return
        }
        if (permissions.firstOrNull() == Manifest.permission.WRITE_EXTERNAL_STORAGE && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED)
            pickFile()
        else utils.showMessage("Permission Not granted")
    }

    /**
     * A null data intent, as on a cancelled pick, returns early. Any other request code or result
     * is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) {
            return
        }

        if (resultCode == Activity.RESULT_OK && requestCode == PICK_DOCUMENT) {


            val uri = data.data
            if (uri != null) {

                val path = getFilePath(uri)
                if (path != null) {
                    val file = File(path)
                    // The extension and the size are read from the cached copy, whose name comes
                    // from the same display name as name.
                    val ext = getFileExtension(file.toString())
                    val size = file.length()
                    type = ext
                    this.size = getSize(size)
                    name = getFileName(uri)

                    // The part uses the wildcard media type. If the display name is "notes.txt",
                    // type is "txt" and the name ends with ".txt", so it is sent unchanged.
                    val mimetype = "*/*"
                    val requestBody = RequestBody.create(MediaType.parse(mimetype), file)
                    val multiPartFile =
                        MultipartBody.Part.createFormData(
                            "file",
                            if (name.endsWith(".$type")) name else "${name}.${getFileExtension(file.toString())}",
                            requestBody
                        )

                    // The dialog performs the actual send, and its result reaches this activity
                    // through the listener methods.
                    showUploadUI(multiPartFile, name)
                }
            }
        }
    }

    /**
     * Copies the picked content into cacheDir/uploadFiles, named after its display name, and
     * returns that path, or null on failure. A later pick with the same display name overwrites
     * the earlier copy.
     */
    private fun getFilePath(uri: Uri): String? {

        // Copy the picked content into the cache's upload folder
        val dir = File("$cacheDir${File.separator}uploadFiles")

        if (!dir.exists()) {
            dir.mkdirs()
        }

        // Taking .name keeps only the last segment of the display name, and the canonical check
        // below returns null for any name that still resolves outside the upload folder.
        val fileName = File(getFileName(uri)).name
        val file = File(dir, fileName)

        if (!file.canonicalPath.startsWith(dir.canonicalPath + File.separator)) {
            return null
        }

        var inputStream: InputStream? = null
        var outputStream: FileOutputStream? = null
        try {
            inputStream = contentResolver.openInputStream(uri)

            // The buffer follows available() but is capped at 1 MB: 300,000 available bytes give a
            // 300,000-byte buffer, and 5 MB gives 1 MB.
            val maxBufferSize: Int = 1 * 1024 * 1024
            val bytesAvailable: Int = inputStream?.available() ?: 0

            // available() may report 0; a zero-length buffer would never reach end of stream
            val bufferSize = if (bytesAvailable > 0) min(bytesAvailable, maxBufferSize) else maxBufferSize

            val buffers = ByteArray(bufferSize)

            outputStream = FileOutputStream(file)

            var read: Int = 0

            // Reads until -1 and writes only the bytes actually read, so a short final read is not
            // padded.
            while (inputStream!!.read(buffers).also { read = it } != -1) {
                outputStream.write(buffers, 0, read)
            }

            inputStream.close()
            outputStream.close()

        } catch (exception: FileNotFoundException) {
            exception.printStackTrace()
            return null
        } catch (exception: IOException) {
            exception.printStackTrace()
            return null
        } finally {
            // The finally block also runs on the exception paths; an IOException from closing a
            // stream a second time is swallowed.
            try {
                inputStream?.close()
            } catch (ignored: IOException) {
            }
            try {
                outputStream?.close()
            } catch (ignored: IOException) {
            }
        }

        return file.path
    }


    /**
     * For content URIs the provider's DISPLAY_NAME is used. Otherwise, or when no row is found,
     * the last path segment is used, for example "/docs/a.pdf" gives "a.pdf". A URI with a null
     * path throws at the !!.
     */
    private fun getFileName(uri: Uri): String {
        var result: String? = null
        if (uri.scheme == "content") {
            val cursor = contentResolver.query(uri, null, null, null, null)
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                }
            } finally {
                cursor?.close()
            }
        }

        if (result == null) {
            result = uri.path
            val cut = result!!.lastIndexOf('/')
            if (cut != -1) {
                result = result.substring(cut + 1)
            }
        }

        return result
    }

    /**
     * Opens the upload dialog fragment with this activity as its listener.
     */
    private fun showUploadUI(multiPartFile: MultipartBody.Part, name: String) {
        val uploadBody = UploadBody(multiPartFile, name)
        val uploadHelper = FileUploadHelper.newInstance(uploadBody, FileUploadHelper.DIALOG_TYPE_FILE_UPLOADED)
        uploadHelper.setUploadListener(this)
        uploadHelper.show(supportFragmentManager, "Upload")
    }

    /**
     * Runs on every resume, so returning to the screen refreshes the stored files and the report.
     * It relies on assignmentID set earlier by setupUI.
     */
    override fun onResume() {
        super.onResume()
        callFetchStudentSubmissionsAPI()
        studentAssignmentViewModel.fetchStudentAssignmentReport(assignmentID)
    }


    /**
     * The shared hook is replaced by a no-op only if it is still this instance's. If A opens, then
     * B opens, then A is destroyed, the hook keeps routing to B.
     */
    override fun onDestroy() {
        startService(Intent(this, DeleteCacheFilesService::class.java))
        super.onDestroy()
        studentAssignmentViewModel.disposeElements()
        if (detailHook != null && assignmentDetailInterface === detailHook) {
            assignmentDetailInterface = object : AssignmentDetailInterface {
                override fun onDelete(attachmentID: String) {}
                override fun onDownload(fileLink: String, fileName: String) {}
            }
        }
        detailHook = null
    }

    /**
     * Builds the queue entry from the current name and size plus the returned url, then adds it to
     * the queue and rechecks the limit.
     */
    override fun onFileUploadSuccess(url: String, message: String) {
        val submissionItem = ReqStoreSubmission.Attachement().apply {
            this.name = this@AssignmentDetailActivity.name
            this.orgId = Prefs.getString("my_organization", "")
            this.size = this@AssignmentDetailActivity.size
            this.url = url

        }
        setToBeUploadedRV(submissionItem)
    }

    /**
     * A failed upload only shows the message; nothing is added to the queue.
     */
    override fun onFIleUploadFailure(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }


    /**
     * Implemented by the object built in setupUI and reached through the companion field.
     */
    interface AssignmentDetailInterface {
        fun onDelete(attachmentID: String)
        fun onDownload(fileLink: String, fileName: String)
    }
}
