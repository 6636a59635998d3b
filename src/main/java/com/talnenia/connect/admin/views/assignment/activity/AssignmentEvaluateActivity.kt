/*
 * Screen where an admin grades one student's submission. It fills the form from the launching
 * intent's student, submission, marks and remarks extras, then asks the view model for the
 * submission's attachments. The submit button checks the marks against maxmarks, or skips marks
 * when the marks row is hidden, and calls evaluateAssignment. On success the form is cleared, the
 * returned message is shown and the screen closes; errors go to utils.showError. Tapping an
 * attachment stores its url and name in downloadList and fileName, which
 * onRequestPermissionsResult reads again if storage permission had to be requested first.
 */
package com.talnenia.connect.admin.views.assignment.activity

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnenia.connect.admin.model.assignment.AttachementsItem
import com.talnenia.connect.admin.utility.DownloadUtils
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.assignment.adapter.AssignmentAttachmentAdapter
import com.talnenia.connect.admin.views.assignment.viewmodel.AssignmentsViewModel
import com.talnenia.connect.utils.CheckPermission
import com.talnenia.connect.utils.TimeUtility
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject

class AssignmentEvaluateActivity : AppCompatActivity() {
    private val assignmentsViewModel by inject<AssignmentsViewModel>()
    var student_id = ""
    var submission_id = ""
    var name = ""
    var submissioDate = ""
    private val utils by inject<Utils>()
    /**
     * Holds -1.0 when the intent carries no existing marks, which leaves the marks field empty.
     */
    var marks = 0.0
    var remarks = ""
    var maxmarks = 0.0

    /**
     * Holds at most one URL, because each attachment tap clears it before adding. It is a field so
     * the permission callback can download the same file after the user answers the dialog.
     */
    var downloadList = ArrayList<String>()
    var fileName = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.chirm.connect.R.layout.activity_assignment_evaluate)
        name = intent.getStringExtra("student_name") ?: ""
        submissioDate = intent.getStringExtra("submission_date") ?: ""
        submission_id = intent.getStringExtra("submission_id") ?: ""
        student_id = intent.getStringExtra("student_id") ?: ""
        findViewById<TextView>(com.connect.talnenia.R.id.tvAdminToolbarHeading).text = "Evaluation"
        findViewById<LinearLayout>(com.connect.talnenia.R.id.btAdminToolbarBack).setOnClickListener {
            super.onBackPressed()
        }
        // A missing "maxmarks" extra also gives -1.0, so the marks row is hidden in that case too.
        maxmarks = intent.getDoubleExtra("maxmarks", -1.0)
        // -1.0 means the assignment is not graded with marks
        if (maxmarks == -1.0) {
            findViewById<RelativeLayout>(com.connect.talnenia.R.id.rlMarks).visibility = View.GONE
        } else {
            findViewById<TextView>(com.connect.talnenia.R.id.tvMaxMarks).text = "These marks are out of ${maxmarks}"
        }
        marks = intent.getDoubleExtra("marks", -1.0)
        remarks = intent.getStringExtra("remarks") ?: ""
        // Any value other than -1.0 is shown through Double.toString, so stored marks of 7 appear
        // as "7.0".
        findViewById<EditText>(com.connect.talnenia.R.id.etMarks).setText((if (marks == -1.0) "" else marks).toString())
        findViewById<EditText>(com.connect.talnenia.R.id.etRemarks).setText(remarks)
        findViewById<TextView>(com.connect.talnenia.R.id.tvStudentName).text = name
        findViewById<TextView>(com.connect.talnenia.R.id.tvSubmissionDate).text = TimeUtility.getLocalFromUTC(submissioDate)
        // The answer arrives later through the studentAssignmentDetails observer registered below.
        assignmentsViewModel.getStudentAssignmentDetails(student_id,submission_id)

        findViewById<TextView>(com.connect.talnenia.R.id.tvSubmitMarks).setOnClickListener {
            val etMarks = findViewById<EditText>(com.connect.talnenia.R.id.etMarks)
            val etRemarks = findViewById<EditText>(com.connect.talnenia.R.id.etRemarks)
            // The marks row's visibility picks the mode: when it is hidden, only remarks are sent
            // and marks go to the view model as 0.0.
            if(findViewById<RelativeLayout>(com.connect.talnenia.R.id.rlMarks).visibility == View.GONE){
                // Whitespace-only remarks count as blank and are sent as an empty string.
                if (etRemarks.text.isNotBlank()) {
                    assignmentsViewModel.evaluateAssignment(submission_id,
                            0.0,
                            etRemarks.text.toString())
                } else {
                    assignmentsViewModel.evaluateAssignment(submission_id,
                            0.0,
                            "")
                }
            }else {
                // The text must parse as a Double no larger than maxmarks. With maxmarks 10, "10"
                // and "9.5" pass, while "10.5" and "abc" show the snackbar.
                if (etMarks.text.isNotBlank() && etMarks.text.toString().toDoubleOrNull()?.let { it <= maxmarks } == true) {
                    if (etRemarks.text.isNotBlank()) {
                        assignmentsViewModel.evaluateAssignment(submission_id,
                                etMarks.text.toString().toDouble(),
                                etRemarks.text.toString())
                    } else {
                        assignmentsViewModel.evaluateAssignment(submission_id,
                                etMarks.text.toString().toDouble(),
                                "")
                    }
                } else {
                    utils.showSnack("Please enter valid marks ", findViewById<LinearLayout>(com.connect.talnenia.R.id.llEvaluation))
                }
            }
        }
        // The form is cleared before the screen closes, using the message carried by the success
        // result.
        assignmentsViewModel.evaluateAssignmentSuccess()
            .observe(this) {
                findViewById<EditText>(com.connect.talnenia.R.id.etMarks).text.clear()
                findViewById<EditText>(com.connect.talnenia.R.id.etRemarks).text.clear()

                Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
                super.onBackPressed()
            }
        assignmentsViewModel.assignmentError()
            .observe(this) {
                utils.showError(it)
            }
        // Only the first entry's attachments are used. If its attachements list is null, the !!
        // throws. If the list is empty, the RecyclerView gets no adapter.
        assignmentsViewModel.studentAssignmentDetails().observe(this){

            if(it.isNotEmpty()){
                if(it[0].attachements!!.isNotEmpty()){
                    setRv(it[0].attachements as List<AttachementsItem>)
                }
            }
        }
    }
    /**
     * Installs a vertical list of attachments whose click handler downloads the tapped file,
     * requesting storage permission first when the check fails.
     */
    fun setRv(list:List<AttachementsItem>){
        val rvAssignmentAttachment = findViewById<RecyclerView>(com.connect.talnenia.R.id.rvAssignmentAttachment)
        rvAssignmentAttachment.layoutManager = LinearLayoutManager(this@AssignmentEvaluateActivity)
        rvAssignmentAttachment.adapter = AssignmentAttachmentAdapter(this, list, object : EventListeners {
            override fun click(pos: Int) {
                downloadList.clear()
                downloadList.add(list[pos].url!!)
                fileName = list[pos].name!!
                // When the check returns false, the download waits for onRequestPermissionsResult.
                // Below API 23 nothing is requested, so that tap does nothing.
                val flag = CheckPermission.readAndWriteExternalStorage(this@AssignmentEvaluateActivity)
                if (!flag) {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        this@AssignmentEvaluateActivity.requestPermissions(
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                            1
                        )
                    }
                } else {
                    if (downloadList.isNotEmpty()) {
                        DownloadUtils.downloadFiles(downloadList, fileName, this@AssignmentEvaluateActivity)
                        Toast.makeText(this@AssignmentEvaluateActivity, "Downloading ...", Toast.LENGTH_SHORT).show()
                    }
                }

            }
        })
    }


    /**
     * The request code is not checked. Results 0 and 1 match the write and read permissions in the
     * order they were requested, and both must be granted before the stored download runs.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                DownloadUtils.downloadFiles(
                    downloadList, fileName, this@AssignmentEvaluateActivity
                )
            } else {
                Toast.makeText(this, "Access Denied !!", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(this, "Access Denied !!", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Called after super.onDestroy so the view model can release its resources when the screen
        // goes away.
        assignmentsViewModel.disposeElements()
    }
}
