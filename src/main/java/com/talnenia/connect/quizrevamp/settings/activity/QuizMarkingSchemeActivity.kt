/*
 * Collects the positive, negative and partial marks for each question type of a quiz and sends
 * them to the server as a single update request. onCreate reads the quiz id, count map and type
 * list from the intent and registers the view-model observers. setRv then builds the list, whose
 * listener records each chosen value in markingSchemeMap by type. The Next button checks every
 * type in typeList, turns each entry into an OverAllMarkingScheme and sends an
 * "update_marking_scheme" request. A success moves on to QuizBatchSettingsActivity, and an error
 * shows a toast.
 */
package com.talnenia.connect.quizrevamp.settings.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.quizrevamp.model.create.MarkingScheme
import com.talnenia.connect.quizrevamp.model.create.OverAllMarkingScheme
import com.talnenia.connect.quizrevamp.model.create.ReqAddQuestion
import com.talnenia.connect.quizrevamp.settings.adapter.MarkingSchemeAdapter
import com.talnenia.connect.quizrevamp.utils.MarkingSchemeValueSelectionListener
import com.talnenia.connect.quizrevamp.viewmodel.QuizViewModel
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject

class QuizMarkingSchemeActivity : AppCompatActivity() {

    private val quizViewModel by inject<QuizViewModel>()
    private val utils by inject<Utils>()
    var quizId = 0L
    /**
     * Both fields are replaced from intent extras in onCreate. Both go to the adapter, and
     * countMap is also forwarded to the batch settings screen.
     */
    var countMap = hashMapOf<String, Int>()
    var typeList = arrayListOf<String>()
    /**
     * Keyed by question type. An entry appears only once the adapter reports a value for that
     * type, so a type the user never touched has no entry.
     */
    var markingSchemeMap = hashMapOf<String, MarkingScheme>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz_marking_scheme)

        findViewById<TextView>(com.connect.talnenia.R.id.tvHeading).text = "Set Marking Scheme"
        findViewById<ImageView>(com.connect.talnenia.R.id.bt_back).setOnClickListener {
            super.onBackPressed()
        }


        quizId = intent.getLongExtra("quizid", 0L)

        // Both extras must be present, because a null would make the cast to a non-null map or
        // list throw.
        countMap = intent.getSerializableExtra("countMap") as HashMap<String, Int>
        typeList = intent.getSerializableExtra("typeList") as ArrayList<String>

        // Runs on every success emission and passes the same quiz id and count map on to the next
        // screen.
        quizViewModel.addQuestionSuccess().observe(this) {
            startActivity(
                Intent(
                    this,
                    QuizBatchSettingsActivity::class.java
                ).putExtra("quizid", quizId).putExtra("countMap", countMap)
            )
        }
        quizViewModel?.quizError()?.observe(this) {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }

        findViewById<MaterialButton>(com.connect.talnenia.R.id.btNextStep).setOnClickListener {

            val qList = arrayListOf<OverAllMarkingScheme>()
            // Types are checked in list order. The first one that fails shows a toast and aborts
            // the whole submit, so no request is sent with only some types filled in.
            for ((i, t) in typeList.withIndex()) {

                if (markingSchemeMap[t] == null) {
                    Toast.makeText(
                        this@QuizMarkingSchemeActivity,
                        "Add positive marks for ${t}",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setOnClickListener
                }
                // An entry exists once any value is chosen for the type, so this catches a type
                // that has only negative or partial set while its positive mark is 0.
                if (markingSchemeMap[t]?.positive == 0.0f) {
                    Toast.makeText(
                        this@QuizMarkingSchemeActivity,
                        "Add positive marks for ${t}",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setOnClickListener
                }

                val oa = OverAllMarkingScheme()
                oa.negative = markingSchemeMap[t]?.negative
                oa.positive = markingSchemeMap[t]?.positive
                oa.partial = markingSchemeMap[t]?.partial
                oa.questionType = t
                oa.quizId = quizId
                qList.add(oa)
            }

            val req = ReqAddQuestion()
            req.action = "update_marking_scheme"
            req.markingScheme = qList
            val data = HashMap<String, String>()
            data["quiz_id"] = quizId.toString()
            // The analytics event carries only the quiz id, not the marks.
            utils.sendDataToSegment(data, "Quiz Set Marking Scheme Mobile", this)

            // The outcome arrives through the addQuestionSuccess and quizError observers
            // registered above.
            quizViewModel?.manageQuestion(req)


        }


        setRv(countMap, typeList)



    }


    fun setRv(countMap: HashMap<String, Int>, typeList: ArrayList<String>) {
        findViewById<RecyclerView>(com.connect.talnenia.R.id.rvMarkingScheme).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(com.connect.talnenia.R.id.rvMarkingScheme).adapter =
            MarkingSchemeAdapter(this, countMap, typeList, object : MarkingSchemeValueSelectionListener {
                override fun click(type: String, value: Float, markingType: Int) {
                    // Reuses the stored entry for the type, so setting one kind of mark keeps the
                    // others already chosen.
                    var markingScheme = MarkingScheme()

                    if (markingSchemeMap[type] != null) {
                        markingScheme = markingSchemeMap[type]!!
                    }

                    // -1: negative, 1: positive, 0: partial
                    markingScheme.apply {
                        // Example: click("T", 1.5f, -1) stores negative = -1.5f. Any markingType
                        // other than -1, 1 or 0 changes no field, but the entry is still stored.
                        when (markingType) {
                            -1 -> negative =
                                -value
                            1 -> positive =
                                value
                            0 -> partial =
                                value
                        }
                    }

                    markingSchemeMap[type] = markingScheme
                }
            })
    }

}
