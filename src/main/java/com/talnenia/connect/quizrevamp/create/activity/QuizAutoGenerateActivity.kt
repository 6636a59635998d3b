/*
 * Offers to upload a question document for bulk import or to switch to manual quiz creation. The
 * upload button opens a document picker, and the picked URI comes back through onActivityResult.
 * That method resolves the file, stores its extension, readable size and name in the fields, and
 * sends it as a multipart part through QuizViewModel.uploadBulkQuestions. Results come back
 * through the view model's LiveData, which onCreate observes and shows as toasts.
 */
package com.talnenia.connect.quizrevamp.create.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.quiz.model.create.ChaptersItem
import com.talnenia.connect.quiz.model.create.Datas
import com.talnenia.connect.quiz.model.create.ReqAutoGenerate
import com.talnenia.connect.quiz.utils.AttachmentManager
import com.talnenia.connect.quizrevamp.viewmodel.QuizViewModel
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.koin.android.ext.android.inject

class QuizAutoGenerateActivity : AppCompatActivity() {
    /**
     * Filled from the most recently picked file: the extension from getFileExtension, size text
     * from getSize and name from AttachmentManager.
     */
    var type = ""
    var size = ""
    var name = ""
    /**
     * Koin injects this lazily; the nullable type is why every call below uses ?.
     */
    private val quizViewModel: QuizViewModel? by inject<QuizViewModel>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz_auto_generate)

        // Built in place with fixed duration, marks, course and a single chapter entry.
        val createQuizRequest = ReqAutoGenerate()
        createQuizRequest.duration = 10
        createQuizRequest.name = "uu"
        createQuizRequest.negativeMarks = -1
        createQuizRequest.positiveMarks = 4

        val chapters = ChaptersItem()
        chapters.difficulty = 1
        chapters.noq = 10
        chapters.subjectId = "5cba295aeeedb1120f9f98c7"
        chapters.id = "5cba2ac863f33c12aba4dadd"

        val chaptersList = ArrayList<ChaptersItem>()
        chaptersList.add(chapters)

        createQuizRequest.courseId = "5cba2951eeedb1120f9f98c6"

        val data = Datas()
        data.chapters = chaptersList

        createQuizRequest.data = data

        findViewById<Button>(ViewIds.btUpload).setOnClickListener {
            // onActivityResult does not compare request codes, so any RESULT_OK result that
            // carries a URI is handled as this document.
            AttachmentManager.selectDocument(this@QuizAutoGenerateActivity, 1011)
        }


        findViewById<Button>(ViewIds.btGenerateManually).setOnClickListener {
            startActivity(Intent(this@QuizAutoGenerateActivity, QuizCreateInfoActivity::class.java))
        }

        // Both observers are tied to this activity's lifecycle; success toasts the response
        // message, and errors toast the emitted text itself.
        quizViewModel?.autogenerateQuizSuccess()?.observe(this@QuizAutoGenerateActivity, { response ->
            Toast.makeText(this@QuizAutoGenerateActivity, response.message, Toast.LENGTH_SHORT).show()

        })

        quizViewModel?.quizError()?.observe(this@QuizAutoGenerateActivity, {
            Toast.makeText(this@QuizAutoGenerateActivity, it, Toast.LENGTH_SHORT).show()

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, or a result without data or a URI, does nothing.
        if (resultCode == Activity.RESULT_OK && data != null) {
            data.data?.let { uri ->
                val path = AttachmentManager.getFilePath(this, uri)
                val file = File(path)
                type = getFileExtension(this@QuizAutoGenerateActivity, file.toString())
                // File.length returns 0 for a path that does not exist, which gives "0 bytes".
                size = getSize(file.length())
                name = AttachmentManager.getFileName(this@QuizAutoGenerateActivity, uri)

                // The wildcard media type lets any kind of file go into the body.
                val reqFile: RequestBody =
                    RequestBody.create(MediaType.parse("*/*"), file)
                val body: MultipartBody.Part =
                    MultipartBody.Part.createFormData("file", "$name.$type", reqFile)
                quizViewModel?.uploadBulkQuestions(body, "$name.$type")
            }
        }
    }

    // Returns the part of the path after its last '.'
    private fun getFileExtension(context: Context, filePath: String): String {
        // Collects characters from the end back to the last '.' and then reverses them, so
        // "/q/set.pdf" gives "fdp" and then "pdf"; with no dot the whole path comes back.
        var readInvert = ""
        val length = filePath.length
        var i = length - 1
        while (i >= 0) {
            val from = filePath[i]
            if (from == '.') {
                break
            } else {
                readInvert += from
            }
            i -= 1
        }
        return readInvert.reversed()

    }

    private fun getSize(size: Long): String {
        // Each step divides by 1024 with integer truncation, so 1536 gives "1 KB" and 5242880
        // gives "5 MB".
        if (size < 1024) {
            return "$size bytes"
        } else {
            val sizeInKb = size / 1024
            if (sizeInKb < 1024) {
                return "$sizeInKb KB"
            } else {
                val sizeInMb = sizeInKb / 1024
                if (sizeInMb < 1024) {
                    return "$sizeInMb MB"
                } else {
                    val sizeInGb = sizeInMb / 1024
                    if (sizeInGb < 1024) {
                        return "$sizeInGb GB"
                    }
                    return sizeInGb.toString()
                }
            }
        }
    }
}
