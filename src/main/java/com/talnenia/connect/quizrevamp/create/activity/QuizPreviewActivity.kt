/*
 * Shows the questions parsed from an uploaded file and lets the user delete rows. On Finish, it
 * turns the remaining rows into one add_question request for the quiz. The upload response arrives
 * as an intent extra. Its questionData list is shared by the adapter, the delete callback and
 * addQuestions, so a deleted row is never sent. addQuestions also fills countMap and typeList, and
 * the success observer forwards both to QuizMarkingSchemeActivity once the view model reports that
 * the questions were added.
 */
package com.talnenia.connect.quizrevamp.create.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.quizrevamp.create.fragment.ConfirmationFragment
import com.talnenia.connect.quizrevamp.model.create.MarkingScheme
import com.talnenia.connect.quizrevamp.model.create.Question
import com.talnenia.connect.quizrevamp.model.create.QuestionDataItem
import com.talnenia.connect.quizrevamp.model.create.ReqAddQuestion
import com.talnenia.connect.quizrevamp.model.create.RespUploadQuestions
import com.talnenia.connect.quizrevamp.model.preview.OptionsItem
import com.talnenia.connect.quizrevamp.preview.adapter.QuizPreviewAdapter
import com.talnenia.connect.quizrevamp.settings.activity.QuizMarkingSchemeActivity
import com.talnenia.connect.quizrevamp.viewmodel.QuizViewModel
import org.koin.android.ext.android.inject

class QuizPreviewActivity : AppCompatActivity() {

    var quizId = 0L
    var currentPosition = 0
    var quizPreviewAdapter: QuizPreviewAdapter? = null
    var uploadQuestions = RespUploadQuestions()
    private val quizViewModel: QuizViewModel by inject()
    var markingScheme = MarkingScheme()
    /**
     * Number of questions per API type name, counted during the last Finish attempt.
     */
    var countMap = HashMap<String, Int>()
    /**
     * Distinct API type names, in the order they were first seen.
     */
    var typeList = ArrayList<String>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz_preview)

        findViewById<TextView>(ViewIds.tvHeading).text = "Quiz Preview"
        findViewById<TextView>(ViewIds.btPreview).text = "Finish"
        findViewById<TextView>(ViewIds.btPreview).visibility = View.VISIBLE

        // The toolbar arrow goes straight to the default back handling and skips the confirmation
        // dialog that onBackPressed below shows.
        findViewById<ImageView>(ViewIds.bt_back).setOnClickListener {
            super.onBackPressed()
        }
        quizId = intent.extras!!.getLong("quizid")
        // QuizUploadActivity fills this extra with the value from its bulk upload success
        // observer.
        uploadQuestions = intent.extras?.get("upload_response") as RespUploadQuestions
        loadQuestions()
       // This fires after manageQuestion succeeds. addQuestions filled countMap and typeList
       // before it made the request, so the next screen gets the counts for exactly the questions
       // that were sent.
       quizViewModel.addQuestionSuccess().observe(this, Observer {
           val intent = Intent(this,  QuizMarkingSchemeActivity::class.java)
           intent.putExtra("quizid", quizId)
           intent.putExtra("countMap", countMap)
           intent.putExtra("typeList", typeList)
           startActivity(intent)
        })

        findViewById<RecyclerView>(ViewIds.rvQuizPreview).layoutManager = LinearLayoutManager(this)
        quizPreviewAdapter =
            QuizPreviewAdapter(
                this,
                uploadQuestions.questionData,
                object : EventListeners {
                    // Removes the deleted row from the same list that addQuestions reads, then
                    // hands that list back to the adapter so the row disappears.
                    override fun click(pos: Int) {
                        (uploadQuestions.questionData as ArrayList<QuestionDataItem>).removeAt(pos)
                        quizPreviewAdapter?.updateList(uploadQuestions.questionData as ArrayList<QuestionDataItem>)
                    }
                })
        findViewById<RecyclerView>(ViewIds.rvQuizPreview).adapter = quizPreviewAdapter
        findViewById<TextView>(ViewIds.btPreview).setOnClickListener {
            addQuestions()
        }
    }


    /**
     * countMap is cleared at the start so its counts reflect only this attempt.
     */
    fun addQuestions() {
       var question=ReqAddQuestion()
        countMap.clear()
        question.id=quizId
        question.action="add_question"
        var ques = ArrayList<Question>()
        // Builds one Question per remaining row. The index i also supplies the one-based question
        // number in the error toast.
        for (i in uploadQuestions.questionData!!.indices) {
            var que = Question()
            que.body = uploadQuestions.questionData!![i]?.body
            que.difficulty = 3
            var options = ArrayList<OptionsItem>()
            // Integer rows carry their answer as numericAnswer and keep an empty options list.
            // Other types copy each option's body and correct flag.
            if (uploadQuestions.questionData!![i]?.type?.lowercase() == "integer") {
                que.numericAnswer = uploadQuestions.questionData!![i]?.answer
            } else {
                for (j in 0 until uploadQuestions.questionData!![i]?.options?.size!!) {
                    var option = OptionsItem()
                    option.correct = uploadQuestions.questionData!![i]?.options?.get(j)?.isCorrect.toBoolean()
                    option.value = uploadQuestions.questionData!![i]?.options?.get(j)?.body
                    options.add(option)
                }
            }
            que.options = options
            // Map the uploaded question type to the type name the API expects
            when (uploadQuestions.questionData!![i]?.type?.lowercase()) {
                "scq" -> que.type = "scq"
                "mcq" ->que.type="mcq"
                "integer" -> que.type= "numeric"
                "fill_ups" -> que.type= "fill_in_the_blank"
                "multiple_choice" -> que.type= "mcq"
                // Nothing is sent while a question's type has no API name; its row can be deleted.
                else -> {
                    // Returning here sends nothing for any question. For example, a bad third row
                    // (i = 2) shows Question 3, and the rows before it stay counted in countMap
                    // and typeList.
                    Toast.makeText(this, "Question ${i + 1} has an unknown type (${uploadQuestions.questionData!![i]?.type}), delete it and finish again", Toast.LENGTH_LONG).show()
                    return
                }
            }
            // The organisation id comes from shared preferences and is empty when none is stored.
            que.orgId= Prefs.getString("my_organization", "")
            ques.add(que)

            // With types scq, multiple_choice and mcq, typeList becomes [scq, mcq] and countMap
            // becomes {scq=1, mcq=2}, because multiple_choice is sent as mcq.
            if(!typeList.contains(que.type!!))
                typeList.add(que.type!!)

            if(countMap[que.type!!]==null)
                countMap[que.type!!] = 1
            else
                countMap[que.type!!] = countMap[que.type!!]!! + 1


        }
        question.questions = ques
        // Success is reported through addQuestionSuccess, which onCreate observes.
        quizViewModel?.manageQuestion(question)

    }

    fun loadQuestions() {
    }

    /**
     * Only the dialog's choice reported as pos 1 closes the screen. Any other choice keeps it
     * open.
     */
    override fun onBackPressed() {
        ConfirmationFragment("Are you sure you want to exit?", "Yes", "Cancel", object : EventListeners {
            override fun click(pos: Int) {
               if(pos==1)
                finish()
            }
        }).show(supportFragmentManager,"Confirmation")
    }
}
