/*
 * Lists the questions of one quiz, loaded through QuizViewModel, and lets the user remove
 * questions or continue to the marking-scheme screen. onCreate reads quizid, only_preview and
 * incoming from the Intent, then wires the buttons and scroll tracking, registers observers and
 * requests the questions. Each successful fetch stores the response in dataItem and rebuilds the
 * adapter, and each add or remove success triggers a new fetch. The Next step handler reads
 * dataItem to count questions per type before starting QuizMarkingSchemeActivity.
 */
package com.talnenia.connect.quizrevamp.preview.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.connect.quizrevamp.create.adapter.QuizCreatePreviewAdapter
import com.talnenia.connect.quizrevamp.model.create.Question
import com.talnenia.connect.quizrevamp.model.create.ReqAddQuestion
import com.talnenia.connect.quizrevamp.model.preview.DataItem
import com.talnenia.connect.quizrevamp.model.preview.RespQuizQuestions
import com.talnenia.connect.quizrevamp.settings.activity.QuizMarkingSchemeActivity
import com.talnenia.connect.quizrevamp.viewmodel.QuizViewModel
import org.koin.android.ext.android.inject

class QuizQuestionPreviewActivity : AppCompatActivity() {
    internal val quizViewModel: QuizViewModel by inject()
    /**
     * Defaults to 0 when the "quizid" extra is missing; this id is sent with both fetch calls and
     * forwarded to the marking-scheme screen.
     */
    var quizId: Long = 0
    /**
     * When true, Next step just goes back instead of opening the marking-scheme screen; it is also
     * passed to the preview adapter.
     */
    var onlyPreview: Boolean = false
    /**
     * Number of questions per type, rebuilt on each Next step tap and sent as the "countMap"
     * extra.
     */
    var countMap = HashMap<String, Int>()
    /**
     * Distinct question types in first-seen order, sent as the "typeList" extra.
     */
    var typeList = ArrayList<String>()
    var incoming = false
    /**
     * Latest fetched quiz data; it stays null until the first successful fetch, and while it is
     * null Next step does nothing.
     */
    var dataItem: DataItem? = null
    /**
     * True once the bottom of the scroll view's content is in view; it decides which way the
     * scroll button jumps.
     */
    var scrollToTop = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz_question_preview)
        findViewById<TextView>(ViewIds.tvHeading).setText("Preview Quiz")
        findViewById<ImageView>(ViewIds.bt_back).setOnClickListener { super.onBackPressed() }
        quizId = intent.getLongExtra("quizid", 0)
        onlyPreview = intent.getBooleanExtra("only_preview", false)
        incoming = intent.getBooleanExtra("incoming", false)
        // Hiding the button in incoming mode removes the route to the marking-scheme screen.
        if (incoming)
            findViewById<MaterialButton>(ViewIds.btNextStep).visibility = View.GONE

        findViewById<MaterialButton>(ViewIds.btNextStep).setOnClickListener {
            if (!onlyPreview) {
                // Both collections are cleared first so repeated taps don't add to counts from an
                // earlier tap. For example, types mcq, scq, mcq give typeList [mcq, scq] and
                // countMap {mcq=2, scq=1}.
                typeList.clear()
                countMap.clear()
                val quizData = dataItem?.quizData ?: return@setOnClickListener
                for (i in quizData.indices) {
                    // Every question must carry a non-null type, or the !! throws.
                    val ques = quizData.get(i).questionData?.type!!
                    if (!typeList.contains(ques))
                        typeList.add(ques)

                    if (countMap[ques] == null)
                        countMap[ques] = 1
                    else
                        countMap[ques] = countMap[ques]!! + 1
                }
                startActivity(
                    Intent(this, QuizMarkingSchemeActivity::class.java).putExtra(
                        "quizid",
                        quizId
                    ).putExtra(
                        "countMap", countMap
                    ).putExtra(
                        "typeList", typeList
                    )
                )
            } else {
                onBackPressed()
            }
        }
        findViewById<ImageView>(ViewIds.btPreviewScroll).setOnClickListener {
            if (scrollToTop) {
                findViewById<NestedScrollView>(ViewIds.nvPreview).fullScroll(View.FOCUS_UP)
            } else {
                findViewById<NestedScrollView>(ViewIds.nvPreview).fullScroll(View.FOCUS_DOWN)
            }
        }
        // Once the bottom of the content is reached, the scroll button jumps back to the top
        findViewById<NestedScrollView>(ViewIds.nvPreview).viewTreeObserver.addOnScrollChangedListener {
            val view: View = findViewById<NestedScrollView>(ViewIds.nvPreview).getChildAt(
                findViewById<NestedScrollView>(ViewIds.nvPreview).childCount - 1
            );
            // For example, a last-child bottom of 2000, view height of 800 and scrollY of 1200
            // give 2000 - 2000 = 0, so scrollToTop becomes true. At scrollY 1000 the result is
            // 200, so it stays false.
            scrollToTop =
                (view.bottom - (findViewById<NestedScrollView>(ViewIds.nvPreview).height +
                        findViewById<NestedScrollView>(ViewIds.nvPreview).scrollY)) <= 0;
        }
        // quizError() may return null, so observing is guarded; each error string is shown as a
        // toast.
        quizViewModel.quizError().let {
            it?.observe(this, Observer {
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            })
        }
        quizViewModel.fetchQuizQuestions(quizId, false, false, true)
        // After a successful add or remove, the message is shown and the list is fetched again
        // with the same arguments, so the total and the adapter refresh.
        quizViewModel.addQuestionSuccess().observe(this, Observer<RespQuizQuestions> {
            Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
            quizViewModel.fetchQuizQuestions(quizId, false, false, true)
        });
        quizViewModel.respQuizQuestionSuccess().observe(this, Observer {
            // data and quizData must be non-null here, or the !! throws.
            val total = "Total questions - ${it.data?.quizData!!.size}"
            findViewById<TextView>(ViewIds.tvTotalQues).setText(total)
            dataItem = it.data
            findViewById<RecyclerView>(ViewIds.rvQuestionsPreview).layoutManager =
                LinearLayoutManager(this)
            // When the list is empty, no new adapter is set.
            if (!it.data!!.quizData!!.isEmpty()) {
                findViewById<RecyclerView>(ViewIds.rvQuestionsPreview).adapter =
                    QuizCreatePreviewAdapter(
                        this,
                        incoming,
                        it.data!!.quizData!! as ArrayList<DataItem>,
                        object : DualEventListeners {
                            // Only type 1 is handled, as removal of the question at pos, and the
                            // size check and lookup use the same response that built this adapter.
                            // Removal is refused while a single question remains, and a toast is
                            // shown instead.
                            override fun click(pos: Int, type: Int) {
                                if (type == 1) {
                                    if (it.data!!.quizData!!.size > 1) {
                                        // The request carries only the chosen question's
                                        // quizQuestionId, with the action "remove_question".
                                        val req = ReqAddQuestion()
                                        req.action = "remove_question";
                                        val questions = Question()
                                        questions.quizQuestionId =
                                            (it.data!!.quizData!! as ArrayList<DataItem>)[pos]?.questionData!!.quizQuestionId!!
                                        req.questions = arrayListOf(questions)
                                        quizViewModel?.manageQuestion(req)
                                    } else {
                                        Toast.makeText(
                                            this@QuizQuestionPreviewActivity,
                                            "Atleast one question is mandatory",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                }
                            }
                        },
                        onlyPreview
                    )
            }
        })
    }
}
