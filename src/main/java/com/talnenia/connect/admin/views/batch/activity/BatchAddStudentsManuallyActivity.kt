/*
 * Lets an admin add students to one batch, either one at a time from a name field and a
 * phone-or-email field, or in bulk by picking a spreadsheet and uploading it. The batch id comes
 * from the launching intent, while the organization id and the "isInternational" flag are read
 * from shared preferences each time a request is built. A single add goes to
 * BatchViewModel.addStudent or addStudentWithEmail, and the screen closes when the add response
 * LiveData emits. A bulk add first uploads the picked file, then, once that upload responds, sends
 * the same multipart part to uploadExcel with the organization and batch ids. Storage permission
 * requests come back through onRequestPermissionsResult, which retries the action that asked for
 * them.
 */
package com.talnenia.connect.admin.views.batch.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.batch.ReqAddStudent
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.utils.AttachmentManager
import com.talnenia.connect.utils.DeleteCacheFilesService
import com.talnenia.connect.utils.FileDownloader
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.koin.android.ext.android.inject

class BatchAddStudentsManuallyActivity : AppCompatActivity() {

    /**
     * Both dependencies are resolved by Koin on first use, not when the activity is constructed.
     */
    private val batchViewModel by inject<BatchViewModel>()
    private val utils by inject<Utils>()

    /**
     * These codes route callbacks: onRequestPermissionsResult tells write from read by them, and
     * onActivityResult matches the file picker by 1005, so they must stay distinct.
     */
    private val WRITE_PERMISSION_CODE = 1001
    private val READ_PERMISSION_CODE = 1002
    private val REQUEST_CODE_PICKUP_FILE = 1005

    /**
     * Stays empty when the launching intent carries no "batchID" extra, and is then sent as-is in
     * both the single and the Excel request.
     */
    private var batchID: String = ""
    /**
     * Set on the first valid tap of Add Student so callAddStudentAPI registers its response and
     * error observers only once.
     */
    private var observersAdded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_batch_add_students_manually)
        // Only overwrites the default when the extra is present.
        intent.getStringExtra("batchID")?.let { batchID = it }
        setupUI()
    }

    private fun setupUI() {

        findViewById<View>(ViewIds.admin_toolbar).findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text =
            getString(R.string.add_students_manually)
        // The whole toolbar view acts as the back control, not just an icon inside it.
        findViewById<View>(ViewIds.admin_toolbar).setOnClickListener {
            super.onBackPressed()
        }

        // The same preference is read again in callAddStudentAPI, so the label, the hint and the
        // request fields all switch together on this one flag.
        val isInternational = Prefs.getBoolean("isInternational", false)

        findViewById<TextView>(ViewIds.email_phone_heading_addstudent).text = if (isInternational) "Enter Student Email" else "Enter Student Phone number"
        findViewById<TextInputEditText>(ViewIds.etStudentPhone).hint = if (isInternational) "Enter Student Email" else "Enter Student Phone number"
        if (isInternational) findViewById<TextInputEditText>(ViewIds.etStudentPhone).filters = arrayOf(InputFilter.LengthFilter(50))
        else findViewById<TextInputEditText>(ViewIds.etStudentPhone).filters = arrayOf(InputFilter.LengthFilter(50))


        findViewById<MaterialButton>(ViewIds.btnDownloadRefList).setOnClickListener {
            downloadReferenceList()
        }

        findViewById<MaterialButton>(ViewIds.btnUploadList).setOnClickListener {
            pickupExcelFile()
        }

        findViewById<MaterialButton>(ViewIds.btnAddStudent).setOnClickListener {
            callAddStudentAPI()
        }
    }

    private fun callAddStudentAPI() {
        val name = findViewById<TextInputEditText>(ViewIds.etStudentName).text.toString()
        val isInternational = Prefs.getBoolean("isInternational", false)
        val phone = findViewById<TextInputEditText>(ViewIds.etStudentPhone).text.toString()
        // A request is built only when both fields have non-whitespace text; otherwise each blank
        // field gets its own inline error.
        if (name.isNotBlank() && phone.isNotBlank()) {
            val request = ReqAddStudent()
            request.orgId = Prefs.getString("my_organization", "")
            request.batchId = batchID
            request.name = name
            request.email = if (isInternational) phone else ""
            request.phone = if (isInternational) null else phone
            // The same entered value also becomes the roll number and the password.
            request.rollNumber = phone
            request.password = phone
            request.params = "Student"
            // Only the fourth positional slot carries data: the email for international students,
            // an empty string otherwise, with the other seven slots null.
            request.extras = ReqAddStudent.Extras(
                null,
                null,
                null,
                if (isInternational) phone else "",
                null,
                null,
                null,
                null
            )

            // The flag picks the endpoint, matching how email and phone were filled above.
            if (isInternational) {
                batchViewModel.addStudentWithEmail(request)
            } else {
                batchViewModel.addStudent(request)
            }

            // Registered once, so a later tap neither adds observers nor replays an earlier result.
            if (!observersAdded) {
                observersAdded = true
                // Any non-null response shows a toast and closes the screen through the superclass
                // back handler.
                batchViewModel.getAddStudentResponse().observe(this, Observer {
                    it?.let {
                        Toast.makeText(this, "Student added successfully", Toast.LENGTH_SHORT).show()
                        super.onBackPressed()
                    }
                })

                // batchError is also observed by the upload path, so an error from either flow
                // reaches each observer registered on it.
                batchViewModel.batchError().observe(this, Observer {
                    utils.showError(it)
                })
            }

        } else {
            // Both checks run independently, so two blank fields show two errors at once.
            if (name.isBlank()) {
                findViewById<TextInputEditText>(ViewIds.etStudentName).error =
                    "Enter student name"
            }
            if (phone.isBlank()) {
                findViewById<TextInputEditText>(ViewIds.etStudentPhone).error =
                    if (isInternational) "Enter email" else "Enter phone number"
            }
        }
    }

    private fun downloadReferenceList() {
        // The permission request runs only when write and read are both not granted; if either one
        // is held, the download starts straight away.
        if (
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestWritePermission()
        } else {
            // Downloads one fixed reference spreadsheet through FileDownloader, the template that
            // the upload path expects.
            FileDownloader.downloadAll(listOf("https://downloads.example/1599321417252.xlsx"), this)
        }
    }


    private fun pickupExcelFile() {
        if (
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestReadPermission()
        } else {
            // Opens a chooser limited to .xlsx content, and its result comes back to
            // onActivityResult under REQUEST_CODE_PICKUP_FILE.
            val excelIntent = Intent(Intent.ACTION_GET_CONTENT)
            excelIntent.type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            startActivityForResult(
                Intent.createChooser(
                    excelIntent,
                    "Choose an Excel file"
                ), REQUEST_CODE_PICKUP_FILE
            )
        }
    }

    private fun requestWritePermission() {
        // When the system asks for a rationale, a non-cancellable dialog is shown first, and its
        // OK button is its only way forward to the actual request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            AlertDialog.Builder(this)
                .setMessage("Please provide permission to download the file")
                .setPositiveButton("OK") { _, _ ->
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        WRITE_PERMISSION_CODE
                    )
                }
                .setCancelable(false)
                .show()
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                WRITE_PERMISSION_CODE
            )
        }
    }

    private fun requestReadPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        ) {
            AlertDialog.Builder(this)
                .setMessage("Please provide permission to upload the file")
                .setPositiveButton("OK") { _, _ ->
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                        READ_PERMISSION_CODE
                    )
                }
                .setCancelable(false)
                .show()
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                READ_PERMISSION_CODE
            )
        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == WRITE_PERMISSION_CODE) {
            // grantResults can be empty when the request is interrupted, so that case counts as a
            // denial; on a grant, downloadReferenceList runs again and re-checks before
            // downloading.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                downloadReferenceList()
            else
                Toast.makeText(
                    this,
                    "Please provide permission to proceed",
                    Toast.LENGTH_SHORT
                ).show()
        } else if (requestCode == READ_PERMISSION_CODE) {
            // Same rule as above, retrying the file picker after a read grant.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                pickupExcelFile()
            else
                Toast.makeText(
                    this,
                    "Please provide permission to proceed",
                    Toast.LENGTH_SHORT
                ).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_PICKUP_FILE) {
            // A cancelled picker or a missing result intent shows the file error label instead of
            // uploading.
            if (resultCode == RESULT_OK && data != null) {
                data.data?.let {
                    // AttachmentManager turns the content URI into a file path, and the extension
                    // is taken from that path rather than from the display name.
                    val excelPathName = AttachmentManager.getFilePath(this, it)
                    val file = File(excelPathName)
                    val fileName = file.toString()
                    // For "/sdcard/list.xlsx" this yields "xlsx".
                    val fileExtension = getFileExtension(fileName)
                    getSize(file.length())
                    // The display name from AttachmentManager plus "." plus the extension becomes
                    // the filename of the "file" form field.
                    val fileNameWithoutExtension = AttachmentManager.getFileName(this, it)
                    val attachmentFile = RequestBody.create(MediaType.parse("*/*"), file)
                    val multipartAttachmentFile = MultipartBody.Part.createFormData(
                        "file",
                        fileNameWithoutExtension + "." + fileExtension,
                        attachmentFile
                    )
                    ViewUtils.show(findViewById<TextView>(ViewIds.tvUploadedFileName))
                    findViewById<TextView>(ViewIds.tvUploadedFileName).text =
                        fileNameWithoutExtension
                    // Starts the two-step chain: first uploadFileToServer, then uploadExcel.
                    uploadFileToServer(multipartAttachmentFile)
                }
            } else {
                findViewById<TextView>(ViewIds.tvErrorFile).visibility = View.VISIBLE
            }
        }
    }

    private fun uploadFileToServer(attachmentFile: MultipartBody.Part) {
        batchViewModel.uploadFileToServer(attachmentFile)
        // Each emission of the upload response passes the same multipart part on to uploadExcel as
        // the second step.
        batchViewModel.uploadedFileResponse().observe(this, Observer {
            uploadExcelFile(attachmentFile)
        })

        batchViewModel.batchError().observe(this, Observer { it ->
            utils.showError(it)
        })
    }

    private fun uploadExcelFile(attachmentFile: MultipartBody.Part) {
        val orgId = Prefs.getString("my_organization", "")
        batchViewModel.uploadExcel(attachmentFile, orgId, batchID)
        // Any emission, whatever its content, counts as success and closes the screen.
        batchViewModel.excelUploadResponse().observe(this, Observer { it ->
            Toast.makeText(this, "Students added successfully", Toast.LENGTH_SHORT).show()
            super.onBackPressed()
        })

        // In this step any batch error is reported with a fixed generic message rather than the
        // error itself.
        batchViewModel.batchError().observe(this, androidx.lifecycle.Observer {
            utils.showError("Some error occurred")
        })
    }

    /**
     * Walks backward from the last character, collecting characters until the first '.', then
     * reverses them. "report.v2.xlsx" collects "xslx" and returns "xlsx"; a name with no dot
     * returns the whole string, and a trailing dot returns "".
     */
    private fun getFileExtension(s: String): String {
        var string = ""
        for (i in s.length - 1 downTo 0) {
            if (s[i] == '.') break
            string += s[i]
        }
        return string.reversed()
    }

    /**
     * Each step uses integer division, so values are cut off, not rounded: 1536 gives "1 KB", and
     * 5,000,000 gives 4882 KB, which is 1024 or more, so the result is "4 MB". At 1024 GB or more
     * the number comes back with no unit.
     */
    private fun getSize(size: Long): String {
        if (size < 1024) {
            return size.toString() + " bytes"
        }
        val kiloBytes = size / 1024
        if (kiloBytes < 1024) {
            return kiloBytes.toString() + " KB"
        }
        val megaBytes = kiloBytes / 1024
        if (megaBytes < 1024) {
            return megaBytes.toString() + " MB"
        }
        val gigaBytes = megaBytes / 1024
        if (gigaBytes < 1024) {
            return gigaBytes.toString() + " GB"
        }
        return gigaBytes.toString()
    }

    override fun onDestroy() {
        // Cache cleanup is started before super.onDestroy, and the view model's disposables are
        // released after it.
        val serviceIntent = Intent(this, DeleteCacheFilesService::class.java)
        startService(serviceIntent)
        super.onDestroy()
        batchViewModel.disposeElements()
    }
}
