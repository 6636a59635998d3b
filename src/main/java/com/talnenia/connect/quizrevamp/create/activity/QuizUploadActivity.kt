/*
 * Lets the user pick a document, sends it to the view model as a multipart upload, and opens
 * QuizPreviewActivity with the parsed result. Tapping the upload area starts the picker with
 * request code 1011. The chosen file comes back in onActivityResult, which reads its extension,
 * size and name before making the upload. The observers set up in onCreate show errors as toasts
 * and, on success, pass the response along as the upload_response extra.
 */
package com.talnenia.connect.quizrevamp.create.activity

import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.quiz.utils.AttachmentManager
import com.talnenia.connect.quizrevamp.viewmodel.QuizViewModel
import com.talnenia.connect.utils.Utils
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.koin.android.ext.android.inject

class QuizUploadActivity : AppCompatActivity() {
    private val quizViewModel: QuizViewModel by inject()
    private val utils: Utils by inject()
    /**
     * Extension, readable size and display name of the last picked file, overwritten on each pick.
     */
    var type = ""
    var size = ""
    var name = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz_upload)
        setupUI()
        setupObservers()
    }


    fun setupObservers() {
        quizViewModel?.quizError()?.observe(this, Observer {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        })

        quizViewModel?.bulkUploadQuestionsSuccess()?.observe(this, Observer {
            Toast.makeText(this, "Uploaded successfully", Toast.LENGTH_SHORT).show()
            var intent = Intent(this,  QuizPreviewActivity::class.java)
            intent.putExtra("upload_response", it)
            startActivity(intent)

        })
    }

    fun setupUI() {
        findViewById<TextView>(ViewIds.tvHeading).text = "New Quiz"
        findViewById<RelativeLayout>(ViewIds.rlFileUpload).setOnClickListener {
            AttachmentManager.selectDocument(this, 1011)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, or a result without data, does nothing.
        if (resultCode == RESULT_OK && data != null) {
            data.data?.let { uri ->
                val file =
                    File(AttachmentManager.getFilePath(this, uri))
                type = utils.getFileExtension(this, file.toString())
                size = utils.getSize(file.length())
                name = AttachmentManager.getFileName(this, uri)
                val fileBody: RequestBody = RequestBody.create(
                    MediaType.parse("*/*"),
                    file
                )
                // The form field is named file, and the file name joins name and extension. For
                // example, name physics and type pdf give physics.pdf, and the same string goes to
                // the view model.
                val part = MultipartBody.Part.createFormData(
                    "file",
                    "$name.$type", fileBody
                )
                quizViewModel?.uploadBulkQuestions(part, "$name.$type")
            }
        }

    }


}
