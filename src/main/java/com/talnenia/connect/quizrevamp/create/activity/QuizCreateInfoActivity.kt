/*
 * Collects a new quiz's name, duration in minutes and course, and in bulk-upload mode a question
 * file, then submits them through QuizViewModel and opens the next screen chosen by the "incoming"
 * extra. onCreate reads that mode, asks for the organisation's courses, wires the views and then
 * registers observers. The course list arrives asynchronously and fills the spinner, whose
 * selection sets courseId. A picked document returns in onActivityResult and is uploaded as a
 * multipart part. The upload result is kept in respUploadQuestions, which the submit button
 * requires in bulk mode and which is passed on to the preview screen.
 */
package com.talnenia.connect.quizrevamp.create.activity

import android.Manifest
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.chirm.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.csm.RespCsmDetails
import com.talnenia.connect.admin.views.main.viewmodel.MainViewModel
import com.talnenia.connect.quiz.model.create.ReqSetQuizInfo
import com.talnenia.connect.quiz.model.create.RespFetchOrgCourses
import com.talnenia.connect.quiz.route.RouteManager
import com.talnenia.connect.quiz.utils.AttachmentManager
import com.talnenia.connect.quizrevamp.model.create.RespUploadQuestions
import com.talnenia.connect.quizrevamp.viewmodel.QuizViewModel
import com.talnenia.connect.utils.FileDownloader
import com.talnenia.connect.utils.Utils
import java.io.File
import java.util.Calendar
import java.util.HashMap
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_quiz_create_info.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.koin.android.ext.android.inject

class QuizCreateInfoActivity : AppCompatActivity() {

    var day = 0
    var mth = 0
    var yr: Int = 0
    private val startCalendar = Calendar.getInstance()
    var start: String = ""
    var end = ""
    var b_id: String = ""
    var q_id: String = ""
    /**
     * Holds course names in the same order as respFetchOrgCourses.courseOffered, so one spinner
     * position indexes both lists.
     */
    var courseList: ArrayList<String> = ArrayList()
    /**
     * Stays empty until the spinner reports a selection, and the submit button refuses to proceed
     * while it is blank.
     */
    var courseId: String = ""
    /**
     * Expected to be "MANUAL", "AUTOGENERATE" or "BULKUPLOAD". With any other value the quiz is
     * still saved, but the success observer opens no screen.
     */
    var incomingType = ""
    private val quizViewModel: QuizViewModel by inject()
    private val utils: Utils by inject()
    /**
     * type, size and name describe the last picked file. name and type together form the uploaded
     * part's filename.
     */
    var type = ""
    var size = ""
    var name = ""

    var selectedIdList = ArrayList<String>()
    var selectedNameList = ArrayList<String>()

    private val WRITE_PERMISSION_CODE = 1001
    /**
     * Non-blank only after a successful upload, and while it is set, tapping rlFileUpload does not
     * open the picker again.
     */
    var filename = ""
    var respFetchOrgCourses: RespFetchOrgCourses? = null
    /**
     * Null means no file has been accepted. imgRemove resets it to null, which forces a new upload
     * before a bulk-mode submit.
     */
    var respUploadQuestions: RespUploadQuestions? = null
    var courseAdapter: ArrayAdapter<String>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz_create_info)

        tvHeading.text = "Create a new quiz"

        bt_back.setOnClickListener {
            super.onBackPressed()
        }
        // A missing "incoming" key yields the empty default, but an Intent with no extras at all
        // makes the !! throw.
        incomingType = intent?.extras?.getString("incoming", "")!!
        quizViewModel?.fetchOrgCourses()
        // setupUI installs the spinner listener before any course data can set an adapter. Setting
        // the adapter then selects position 0, which fills courseId with the first course.
        setupUI()
        setupObservers()

    }

    fun setupObservers() {
        quizViewModel?.fetchOrgCoursesSuccess()?.observe(this, {
            this.respFetchOrgCourses = it
            // Clearing first stops a repeated delivery from appending duplicate course names.
            courseList.clear()
            setupCourseSpinner()
        })
        quizViewModel?.setQuizInfoSuccess()?.observe(this, {
            utils.showToast(this, it?.message!!)
            val bundle = Bundle()
            // The response's data field carries the new quiz id as text, and toLong throws if it
            // is not numeric.
            bundle.putLong("quizid", it.data!!.toLong())
            // Each branch forwards courseId and then finishes, so pressing back from the next
            // screen skips this form.
            when (incomingType) {
                "MANUAL" -> {
                    sendDataToSegment("add manually")
                    bundle.putSerializable("courseid", courseId)
                    RouteManager.startNewActivity(this, bundle, AddQuizQuestionsActivity::class.java)
                    finish()
                }
                "AUTOGENERATE" -> {
                    sendDataToSegment("auto gen")
                    bundle.putSerializable("courseid", courseId)
                    RouteManager.startNewActivity(
                        this,
                        bundle,
                        AutoGenerateFiltersActivity::class.java
                    )
                    finish()
                }
                "BULKUPLOAD" -> {
                    sendDataToSegment("upload a file")
                    bundle.putSerializable("courseid", courseId)
                    bundle.putSerializable("upload_response", respUploadQuestions)
                    RouteManager.startNewActivity(this, bundle, QuizPreviewActivity::class.java)

                    finish()

                }
            }
        })
        quizViewModel?.quizError()?.observe(this, {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        })

        quizViewModel?.bulkUploadQuestionsSuccess()?.observe(this, {
            // The server's error flag decides between showing the accepted file and listing
            // per-question errors. The !! assumes the flag is always present.
            if (!it.error!!) {
                Toast.makeText(this, "File uploaded successfully", Toast.LENGTH_SHORT).show()
                tvUploadFailReason.text = ""
                tvUploadFailReason.visibility = View.GONE
                // Keeps the parsed result for submission and swaps the upload prompt for the
                // uploaded-file row.
                respUploadQuestions = it
                filename = respUploadQuestions?.fileName!!
                tvFileName.text = filename
                rlUploadedFile.visibility = View.VISIBLE
                llFileUpload.visibility = View.GONE
            } else {
                Toast.makeText(this, "Error in file", Toast.LENGTH_SHORT).show()
                var errorReason = ""
                tvUploadFailReason.text = ""
                tvUploadFailReason.visibility = View.VISIBLE
                // Numbers each error from 1. For example, errors "A" and "B" give "Errors in file
                // are:\n1. A\n2. B\n".
                for (i in 0 until it.errorForQuestions!!.size) {
                    errorReason += "${i + 1}. ${it.errorForQuestions!![i].error}\n"
                }
                errorReason = "Errors in file are:\n$errorReason"
                tvUploadFailReason.text = errorReason


            }
        })

        // The expert contact row appears only when details arrive non-null, and the call and
        // WhatsApp buttons read the same stored details.
        mainViewModel.csmDetailsSuccess().observe(this) {
            this@QuizCreateInfoActivity.respCsmDetails = it
            if (it != null) {
                llExpert.visibility = View.VISIBLE
            } else {
                llExpert.visibility = View.GONE
            }
        }


    }

    private val mainViewModel by inject<MainViewModel>()
    var respCsmDetails: RespCsmDetails? = null
    fun setupUI() {
        // The upload section is shown only in bulk mode, the one mode that needs a question file.
        if (incomingType == "BULKUPLOAD") {
            llUpload.visibility = View.VISIBLE
        } else {
            llUpload.visibility = View.GONE

        }



        // Both template links go through downloadFile, which may ask for storage permission
        // instead of downloading.
        llDocDownload.setOnClickListener {
            downloadFile("https://files.example/1634048964878.docx")

        }
        llExcelDownload.setOnClickListener {
            downloadFile("https://files.example/1639568735067.xlsx")

        }
        // Opens the document picker with request code 1011. The chosen file is handled in
        // onActivityResult.
        rlFileUpload.setOnClickListener {
            if (filename.isBlank()) {
                AttachmentManager.selectDocument(this, 1011)
            }

        }
        // Clearing respUploadQuestions as well as the filename returns the screen to its
        // not-uploaded state.
        imgRemove.setOnClickListener {
            tvFileName.text = ""
            filename = ""
            rlUploadedFile.visibility = View.GONE
            llFileUpload.visibility = View.VISIBLE
            respUploadQuestions = null

        }
        imgSupportCall.setOnClickListener {


            // An absent CSM record or phone falls back to "", which shows the toast instead of
            // dialling.
            val no = respCsmDetails?.userId?.phone ?: ""
            if (!no.isBlank()) {
                val phone = "tel:$no"
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse(phone)
                startActivity(intent)
            } else {
                Toast.makeText(this, "Contact number not available", Toast.LENGTH_SHORT).show()
            }
        }
        imgSupportWhatsapp.setOnClickListener {
            val no = respCsmDetails?.userId?.phone ?: ""
            if (!no.isBlank()) {

                openWhatsApp(no, "jns")
            } else {
                Toast.makeText(this, "Contact number not available", Toast.LENGTH_SHORT).show()
            }
        }

        spCourses.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The position indexes courseOffered directly, because courseList was built from
                // it in order. The !! throws if the course or its id is null.
                courseId = respFetchOrgCourses?.courseOffered!![position]?._id!!
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }
        // Checks run in order: name, duration, course, then file in bulk mode. Only the first
        // failing check shows its toast.
        btStartQuizCreate.setOnClickListener {
            if (etQuizName.text.isNotBlank()) {
                if (etDuration.text.isNotBlank()) {
                    if (courseId.isNotBlank()) {
                        if (incomingType == "BULKUPLOAD" && respUploadQuestions == null) {
                            Toast.makeText(this, "Please upload a file", Toast.LENGTH_SHORT).show()
                            return@setOnClickListener
                        } else {
                            val reqSetQuizInfo = ReqSetQuizInfo()
                            reqSetQuizInfo.name = etQuizName.text.toString()
                            // Converts the entered minutes to seconds, for example "30" becomes
                            // 1800. Non-numeric text makes toLong throw.
                            reqSetQuizInfo.duration =
                                TimeUnit.MINUTES.toSeconds(etDuration.text.toString().toLong())
                            // Reads the organisation from preferences and sends an empty string if
                            // it was never stored.
                            reqSetQuizInfo.orgId = Prefs.getString("my_organization", "")
                            reqSetQuizInfo.courseIds = arrayListOf(courseId)
                            quizViewModel?.setQuizInfo(reqSetQuizInfo)


                        }
                    } else {
                        Toast.makeText(this, "Please select course", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this, "Please enter quiz duration", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(this, "Please enter quiz name", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun openWhatsApp(no: String, name: String) {
        if (whatsappInstalledOrNot()) {
            val sendIntent = Intent(Intent.ACTION_MAIN)
            sendIntent.component = ComponentName("com.whatsapp", "com.whatsapp.Conversation")
            sendIntent.putExtra(
                "jid",
                PhoneNumberUtils.stripSeparators(no) + "@s.whatsapp.net"
            )

            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Hi, I am ")
            sendIntent.putExtra(Intent.EXTRA_TEXT, "")
            startActivity(sendIntent)

        } else {
            val uri = Uri.parse("market://details?id=com.whatsapp")
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            Toast.makeText(this, "WhatsApp not Installed", Toast.LENGTH_SHORT).show()
            startActivity(goToMarket)
        }
    }

    private fun whatsappInstalledOrNot(): Boolean {
        val pm = packageManager
        var app_installed: Boolean
        // Detection relies on getPackageInfo throwing NameNotFoundException for a package that is
        // not installed.
        try {
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES)
            app_installed = true
        } catch (e: PackageManager.NameNotFoundException) {
            app_installed = false
        }
        return app_installed
    }

    fun setupCourseSpinner() {
        // Appends names in server order. The !! throws if the response, its list or any name is
        // null.
        for (i in 0 until respFetchOrgCourses?.courseOffered?.size!!) {
            courseList?.add(respFetchOrgCourses?.courseOffered!![i]?.name!!)
        }
        courseAdapter = ArrayAdapter(
            this@QuizCreateInfoActivity, android.R.layout.simple_spinner_item, courseList
        )
        courseAdapter?.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spCourses.adapter = courseAdapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result that carries data is treated as the picked question file, whatever the
        // request code.
        if (resultCode == AppCompatActivity.RESULT_OK) {
            if (data != null) {

                var filePath = ""
                val uri = data.data
                uri?.let {
                    // Resolves the content URI to a file path, so the size and extension come from
                    // that File while the display name comes from the URI.
                    filePath = AttachmentManager.getFilePath(this, uri)
                    val videoFile = File(filePath)
                    val videoFull = videoFile.toString()
                    type = utils.getFileExtension(this, videoFull)
                    size = utils.getSize(videoFile.length())
                    name = AttachmentManager.getFileName(this, uri)
                    val requestBody: RequestBody =
                        RequestBody.create(MediaType.parse("*/*"), videoFile)
                    val part =
                        MultipartBody.Part.createFormData("file", "$name.$type", requestBody)
                    // The upload result arrives later through bulkUploadQuestionsSuccess, and the
                    // toast only signals that the upload has started.
                    quizViewModel?.uploadBulkQuestions(part, name)
                    Toast.makeText(
                        this,
                        "Uploading file....Please wait",
                        Toast.LENGTH_SHORT
                    ).show()


                }
            }
        }
    }

    private fun downloadFile(Link: String) {
        val context = this@QuizCreateInfoActivity
        // Permission is requested only when both write and read are denied. If either one is
        // granted, the download starts at once.
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestWritePermission()
        } else {
            // The toast only confirms that the download was handed to FileDownloader, not that it
            // finished.
            FileDownloader.downloadAll(listOf(Link), this)
            Toast.makeText(context, "Downloading", Toast.LENGTH_SHORT).show()
        }
    }

    fun sendDataToSegment(type: String) {
        val map = HashMap<String, Any>()
        map["type"] = type
        // The quiz id comes from stored preferences, defaulting to "0", rather than from the id in
        // the current response.
        map["quiz_id"] = Prefs.getLong("quizid", 0).toString()
        map["course_id"] = courseId
        utils.sendDataToSegment(map, "Quiz Start Adding Questions ", this)

    }

    private fun requestWritePermission() {
        // When a rationale is due, a non-cancelable dialog explains the request, and its only
        // button, OK, asks for write permission again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            androidx.appcompat.app.AlertDialog.Builder(this)
                .setMessage("Please provide permission to download the file")
                .setPositiveButton("OK") { dialog: DialogInterface?, which: Int ->
                    ActivityCompat.requestPermissions(
                        this@QuizCreateInfoActivity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        WRITE_PERMISSION_CODE
                    )
                }.setCancelable(false)
                .show()
        } else {
            ActivityCompat.requestPermissions(
                this@QuizCreateInfoActivity,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                WRITE_PERMISSION_CODE
            )
        }
    }
}
