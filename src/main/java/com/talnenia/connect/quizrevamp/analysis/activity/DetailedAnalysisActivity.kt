/*
 * Shows a read-only, question-by-question review of a finished quiz attempt. onCreate reads the
 * attempt id and quiz name from the intent and asks QuizViewModel to load the attempt. When the
 * questions arrive, it groups them into sectionsList and sectionMap, then flattens them into
 * questionsList. preview(position) renders one entry of questionsList and keeps currentPosition in
 * step with it, and the previous, next and navigation-sheet controls all move through preview.
 * setRv reads currentPosition, so preview must set that index before it builds the options list.
 */
package com.talnenia.connect.quizrevamp.analysis.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.textview.MaterialTextView
import com.talnenia.connect.quizrevamp.analysis.adapter.AnalysisOptionAdapter
import com.talnenia.connect.quizrevamp.model.preview.OptionsItem
import com.talnenia.connect.quizrevamp.model.preview.QuestionData
import com.talnenia.connect.quizrevamp.model.preview.QuestionHolder
import com.talnenia.connect.quizrevamp.student.fragment.QuizNavigationBottomSheet
import com.talnenia.connect.quizrevamp.utils.QuizEventListener
import com.talnenia.connect.quizrevamp.viewmodel.QuizViewModel
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.zoomwebview.ZoomWebViewActivity
import katex.hourglass.`in`.mathlib.MathView
import org.koin.android.ext.android.inject
import kotlin.math.roundToLong

class DetailedAnalysisActivity : AppCompatActivity() {
    /**
     * Injected through Koin; quizShow starts the load and respQuizQuestionSuccess delivers the
     * result to the observer in onCreate.
     */
    private val quizViewModel by inject<QuizViewModel>()
    /**
     * Taken from the "attemptId" intent extra, which falls back to 0 when the extra is absent.
     */
    var attemptId = 0L
    /**
     * Index into questionsList of the question on screen; the click handlers change it before
     * calling preview, and preview sets it again from its argument.
     */
    var currentPosition = 0
    /**
     * Distinct section ids in the order they first appear in attemptData; this order drives the
     * flattening into questionsList. For sections 7, 3, 7 it holds [7, 3].
     */
    var sectionsList = arrayListOf<Long>()
    /**
     * Per-section holder with plain questions, passage groups keyed by quizQuestionId, and a count
     * of every question in that section.
     */
    var sectionMap = hashMapOf<Long, QuestionHolder>()
    /**
     * Flat list that every position refers to: for each section, its plain questions come first,
     * then each passage group's list in HashMap iteration order.
     */
    var questionsList = arrayListOf<QuestionData>()
    var quizName = ""
    private val utils by inject<Utils>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE blocks screenshots and hides the window contents in the recent-apps view.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.activity_detailed_analysis2)
        findViewById<TextView>(ViewIds.tvHeading).text="Analysis"
        findViewById<ImageView>(ViewIds.bt_back).setOnClickListener {
            super.onBackPressed()
        }
        attemptId = intent.getLongExtra("attemptId", 0L)
        // The quizName extra is required; the !! throws if the launching intent does not supply
        // it.
        quizName = intent.getStringExtra("quizName")!!
        findViewById<MaterialTextView>(ViewIds.tvQuizName).text = quizName
            // The result is not returned here; it reaches the observer registered on the next
            // line.
            quizViewModel.quizShow(attemptId)
        // Nothing is cleared before the loop, so each emission appends to sectionsList, sectionMap
        // and questionsList on top of what they already hold.
        quizViewModel.respQuizQuestionSuccess().observe(this) { questions ->
            quizName = quizName
            // Group the attempted questions by section; passage questions are grouped by their quiz question id
            for (i in 0 until questions.data?.attemptData?.size!!) {
            // A section id is recorded only at its first appearance, so sectionsList keeps
            // first-seen order without duplicates.
            if (!sectionsList.contains(questions.data!!.attemptData!![i].sectionId)) {
                sectionsList.add(questions.data!!.attemptData!![i].sectionId!!)
            }
            // Starts as a fresh holder and is swapped for the stored one when the section already
            // exists, so later changes mutate the holder already in sectionMap.
            var holder = QuestionHolder()
            val list = arrayListOf<QuestionData>()
            if (sectionMap[questions.data!!.attemptData!![i].sectionId as Long] != null) {
                holder = sectionMap[questions.data!!.attemptData!![i].sectionId as Long]!!
            }

            // The section is already known. A blank passageBody marks a plain question, which is
            // appended to the section's existing questions list.
            if (sectionMap[questions.data!!.attemptData!![i].sectionId as Long] != null) {
                if (questions.data!!.attemptData!![i].passageBody!!.isBlank()) {
                    val list = sectionMap[questions.data!!.attemptData!![i].sectionId as Long]?.questions!!
                    list.add(questions.data!!.attemptData!![i])
                    holder.sectionName = questions.data!!.attemptData!![i].sectionName!!
                    holder.questions = list
                } else if (sectionMap[questions.data!!.attemptData!![i].sectionId as Long]!!.passageQuestions == null) {
                    list.add(questions.data!!.attemptData!![i])
                    holder.sectionName = questions.data!!.attemptData!![i].sectionName!!
                    val map = hashMapOf<Long, ArrayList<QuestionData>>()
                    map[questions.data!!.attemptData!![i].quizQuestionId as Long] = list
                    holder.passageQuestions = map
                } else if (sectionMap[questions.data!!.attemptData!![i].sectionId as Long]!!.passageQuestions!![questions.data!!.attemptData!![i].quizQuestionId] != null) {
                    val list =
                        sectionMap[questions.data!!.attemptData!![i].sectionId as Long]!!.passageQuestions!![questions.data!!.attemptData!![i].quizQuestionId]!!
                    list.add(questions.data!!.attemptData!![i])
                    holder.sectionName = questions.data!!.attemptData!![i].sectionName!!
                    holder.passageQuestions!![questions.data!!.attemptData!![i].quizQuestionId as Long] =
                        list
                } else {
                    list.add(questions.data!!.attemptData!![i])
                    holder.sectionName = questions.data!!.attemptData!![i].sectionName!!
                    holder.passageQuestions!![questions.data!!.attemptData!![i].quizQuestionId as Long] =
                        list
                }
            } else {
                if (questions.data!!.attemptData!![i].passageBody!!.isBlank()) {
                    list.add(questions.data!!.attemptData!![i])
                    holder.sectionName = questions.data!!.attemptData!![i].sectionName!!
                    holder.questions = list
                } else {
                    list.add(questions.data!!.attemptData!![i])
                    holder.sectionName = questions.data!!.attemptData!![i].sectionName!!
                    val map = hashMapOf<Long, ArrayList<QuestionData>>()
                    map[questions.data!!.attemptData!![i].quizQuestionId as Long] = list
                    holder.passageQuestions = map
                }
            }

            // count rises once per question of the section, whether it is plain or part of a
            // passage group.
            holder.count += 1
            holder.count = holder.count
            // Stores the holder; for a known section this is the same object that was just
            // mutated.
            sectionMap[questions.data!!.attemptData!![i].sectionId as Long] = holder
        }
        // Example: section 7 with plain [q1, q2] and passage group 50 holding [p1, p2] contributes
        // q1, q2, p1, p2 to questionsList.
        for (i in 0 until sectionsList.size) {
            sectionMap[sectionsList[i]]?.questions?.let { questionsList.addAll(it) }
            val list = sectionMap[sectionsList[i]]?.passageQuestions?.map {
               questionsList.addAll(it.value)
            }
        }
        // Shows the question at index 0. With an empty attemptData, questionsList is empty and the
        // indexing inside preview throws.
        preview(currentPosition)
    }
      // Pre-decrement, so preview receives the new index; nothing happens at index 0.
      findViewById<MaterialTextView>(ViewIds.tvPrevious).setOnClickListener {
            if (currentPosition != 0) {
                preview(--currentPosition)
            }
        }

      // With 5 questions, a tap moves from index 3 to 4, and at index 4 nothing happens.
      findViewById<MaterialTextView>(ViewIds.tvNext).setOnClickListener {
            if (currentPosition < questionsList.size - 1) {
                preview(++currentPosition)
            }
        }
      // The sheet shares the same lists and map; picking an entry calls preview, which also
      // updates currentPosition.
      findViewById<ImageView>(ViewIds.imgQuestionNav).setOnClickListener {

            val dfrag = object : QuizEventListener {
                override fun click(position: Int) {
                    preview(position)
                }
            }

            // A new sheet instance is built on every tap of the navigation icon.
            val quizBottomSheet = QuizNavigationBottomSheet(
                this,
                true,
                questionsList,
                sectionsList,
                sectionMap,
                null,
                dfrag
            )

            if (!quizBottomSheet.isVisible) {
                quizBottomSheet.show(supportFragmentManager, "Question Navigation")
            }

        }
}
    /**
     * Sets currentPosition first because setRv and the rest of this method read it instead of the
     * argument.
     */
    @SuppressLint("SetTextI18n")
    fun preview(position: Int) {
        currentPosition = position
        // Resets the score colour to neutral; a result other than "correct" or "incorrect" keeps
        // this colour.
        findViewById<MaterialTextView>(ViewIds.tvScore).setTextColor(resources.getColor(R.color.question_count_heading))
        findViewById<MaterialTextView>(ViewIds.tvQuestionPosition).text =
            "Question ${currentPosition + 1}"
        findViewById<MaterialTextView>(ViewIds.tvType).text =questionsList[currentPosition].type!!.uppercase()
        findViewById<MaterialTextView>(ViewIds.tvScore).text = "Marks: ${questionsList[currentPosition].score}"
        findViewById<MaterialTextView>(ViewIds.tvDuration).text = "Time :${questionsList[currentPosition].duration} sec"

        // Hides Next on the last question and Previous on the first, matching the bounds checks in
        // the click handlers.
        if (currentPosition == questionsList.size - 1) {
            findViewById<MaterialTextView>(ViewIds.tvNext).visibility  = View.GONE
        } else {
            findViewById<MaterialTextView>(ViewIds.tvNext).visibility = View.VISIBLE
            findViewById<MaterialTextView>(ViewIds.tvNext).text ="Next"
        }
        if (currentPosition == 0) {
            findViewById<MaterialTextView>(ViewIds.tvPrevious).visibility = View.GONE
        } else {
            findViewById<MaterialTextView>(ViewIds.tvPrevious).visibility = View.VISIBLE
        }

        when (questionsList[currentPosition].result) {
            "correct" -> {
                findViewById<MaterialTextView>(ViewIds.tvScore).setTextColor(resources.getColor(R.color.analysis_correct_green))
            }
            "incorrect" -> {
                findViewById<MaterialTextView>(ViewIds.tvScore).setTextColor(resources.getColor(R.color.analysis_incorrect_red))
            }
        }

        // Non-LaTeX bodies go into the WebView wrapped by getHtmlString, and LaTeX bodies go into
        // the MathView; only one of the two is visible.
        if (!questionsList[currentPosition].isLatex) {
            findViewById<WebView>(ViewIds.wbQuestions).loadDataWithBaseURL(null, getHtmlString(questionsList[currentPosition].body!!), "text/html", null, null)
            findViewById<WebView>(ViewIds.wbQuestions).visibility = View.VISIBLE
            findViewById<MathView>(ViewIds.mvQuizQuestion).visibility = View.GONE
        }else {
            findViewById<MathView>(ViewIds.mvQuizQuestion).setDisplayText(questionsList[currentPosition].body!!)
            findViewById<WebView>(ViewIds.wbQuestions).visibility = View.GONE
            findViewById<MathView>(ViewIds.mvQuizQuestion).visibility = View.VISIBLE
        }
        // A blank description hides the header, view and expand icon with INVISIBLE, so they keep
        // their layout space; the description is loaded into the view either way.
        if (questionsList[currentPosition].answerDescription!!.isBlank()){
            findViewById<MaterialTextView>(ViewIds.wbAnswerDescriptionHeader).visibility = View.INVISIBLE
            findViewById<WebView>(ViewIds.wbAnswerDescription).visibility = View.INVISIBLE
            findViewById<ImageView>(ViewIds.imgExpandDescription).visibility = View.INVISIBLE

        } else {
            findViewById<MaterialTextView>(ViewIds.wbAnswerDescriptionHeader).visibility = View.VISIBLE
            findViewById<WebView>(ViewIds.wbAnswerDescription).visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.imgExpandDescription).visibility = View.VISIBLE
        }
        findViewById<WebView>(ViewIds.wbAnswerDescription).loadDataWithBaseURL(null, getHtmlString(questionsList[currentPosition].answerDescription!!), "text/html", null, null)
        // The lambda captures position, which equals currentPosition at this point. Each call to
        // preview replaces the previous listener.
        findViewById<ImageView>(ViewIds.imgExpandDescription).setOnClickListener {
            val intent = Intent(this@DetailedAnalysisActivity, ZoomWebViewActivity::class.java)
            intent.putExtra("web view zoom", getHtmlString(questionsList[position].answerDescription!!))
            intent.putExtra("isLatex", questionsList[position].isLatex)
            startActivity(intent)
        }

        // Numeric questions show the answer panel and hide the options list and passage. The
        // answered value appears only when selectedOptIds is non-empty, and the correct value is
        // the first option's value.
        when (questionsList[currentPosition].type) {
            "numeric" -> {
                findViewById<RelativeLayout>(ViewIds.rlNumericAnalysis).visibility = View.VISIBLE
                findViewById<RecyclerView>(ViewIds.rvAnalysisQuizOptions).visibility = View.GONE
                findViewById<MaterialTextView>(ViewIds.tvQuePlaceholder).visibility = View.GONE
                findViewById<WebView>(ViewIds.wbPassageQuestion).visibility = View.GONE
                if (questionsList[currentPosition].selectedOptIds!!.isNotEmpty()) {
                    findViewById<ImageView>(ViewIds.imgAnsweredValue).visibility = View.VISIBLE
                    findViewById<MaterialTextView>(ViewIds.tvAnsweredValue).text = utils.returnNonZeroDecimalValue(questionsList[currentPosition].numericAnswer.toString())
                } else {
                    findViewById<ImageView>(ViewIds.imgAnsweredValue).visibility = View.GONE
                    findViewById<MaterialTextView>(ViewIds.tvAnsweredValue).text = "Unattempeted"
                }
                findViewById<MaterialTextView>(ViewIds.tvCorrectValue).text = questionsList[currentPosition].options!![0]!!.value

                // The tick or cross icon and its colour are applied only when isAttempted is true;
                // "correct" picks green, and any other result picks red.
                if (questionsList[currentPosition].isAttempted!!) {
                    if (questionsList[currentPosition].result == "correct") {
                        findViewById<ImageView>(ViewIds.imgAnsweredValue).setImageDrawable(
                            resources.getDrawable(
                                R.drawable.correct_green
                            )
                        )
                        findViewById<ImageView>(ViewIds.imgAnsweredValue).background =
                            resources.getDrawable(R.drawable.correct_circular_bg)
                        findViewById<MaterialTextView>(ViewIds.tvAnsweredValue).setTextColor(
                            resources.getColor(R.color.analysis_correct_green)
                        )
                    } else {
                        findViewById<ImageView>(ViewIds.imgAnsweredValue).setImageDrawable(
                            resources.getDrawable(
                                R.drawable.ic_incorrect
                            )
                        )
                        findViewById<ImageView>(ViewIds.imgAnsweredValue).background =
                            resources.getDrawable(R.drawable.incorrect_circular_bg)
                        findViewById<MaterialTextView>(ViewIds.tvAnsweredValue).setTextColor(
                            resources.getColor(R.color.analysis_incorrect_red)
                        )

                    }

                }
            }
            "passage" -> {
                // Passage-type questions always show the passage block, loading an empty paragraph
                // when passageBody is null.
                findViewById<RelativeLayout>(ViewIds.rlNumericAnalysis).visibility = View.GONE
                findViewById<MaterialTextView>(ViewIds.tvQuePlaceholder).visibility = View.VISIBLE
                findViewById<WebView>(ViewIds.wbPassageQuestion).visibility = View.VISIBLE
                findViewById<WebView>(ViewIds.wbPassageQuestion).loadDataWithBaseURL(null, getHtmlString(questionsList[currentPosition].passageBody ?: ""), "text/html", null, null)
                findViewById<RecyclerView>(ViewIds.rvAnalysisQuizOptions).visibility = View.VISIBLE
                setRv(questionsList[currentPosition].options, questionsList[currentPosition].isLatex)
            }
            else -> {
                // Other types show the passage block only when passageBody has non-blank text.
                if (!questionsList[currentPosition].passageBody!!.isBlank()) {
                    findViewById<MaterialTextView>(ViewIds.tvQuePlaceholder).visibility = View.VISIBLE
                    findViewById<WebView>(ViewIds.wbPassageQuestion).visibility = View.VISIBLE

                    findViewById<WebView>(ViewIds.wbPassageQuestion).loadDataWithBaseURL(null, getHtmlString(questionsList[currentPosition].passageBody!!), "text/html", null, null)

                } else {
                    findViewById<MaterialTextView>(ViewIds.tvQuePlaceholder).visibility = View.GONE
                    findViewById<WebView>(ViewIds.wbPassageQuestion).visibility = View.GONE
                }
                findViewById<RelativeLayout>(ViewIds.rlNumericAnalysis).visibility = View.GONE
                findViewById<RecyclerView>(ViewIds.rvAnalysisQuizOptions).visibility = View.VISIBLE
                setRv(questionsList[currentPosition].options, questionsList[currentPosition].isLatex)

            }

        }
        // Sends the raw body to the zoom screen, while the description zoom above sends it wrapped
        // by getHtmlString.
        findViewById<ImageView>(ViewIds.imgQueExpand).setOnClickListener {
            val intent = Intent(this@DetailedAnalysisActivity, ZoomWebViewActivity::class.java)
            intent.putExtra("web view zoom", questionsList[position].body!!)
            intent.putExtra("isLatex",questionsList[position].isLatex)
            startActivity(intent)
        }
    }

    /**
     * Builds a new LinearLayoutManager and adapter on every call. It reads the selected ids of the
     * question at currentPosition, not of the list passed in.
     */
    fun setRv(list: List<OptionsItem?>?, isLatex: Boolean) {
        findViewById<RecyclerView>(ViewIds.rvAnalysisQuizOptions).layoutManager = LinearLayoutManager(this)
        val currentAttemptedIds = arrayListOf<Long>()
        if (questionsList[currentPosition].selectedOptIds!!.isNotEmpty()) {
            for (i in 0 until questionsList[currentPosition].selectedOptIds!!.size) {
                // Each selected id must be a Double, or the cast throws; it is rounded to a Long
                // so it can be compared with option ids, for example 41.0 becomes 41.
                currentAttemptedIds.add((questionsList[currentPosition].selectedOptIds!![i] as Double).roundToLong())
            }
        }
        val adapter = AnalysisOptionAdapter(this, list, currentAttemptedIds, isLatex, questionsList[currentPosition].type!!, questionsList[currentPosition].isAttempted!!)
        findViewById<RecyclerView>(ViewIds.rvAnalysisQuizOptions).adapter = adapter
    }

    /**
     * Wraps the text in a paragraph without escaping, so markup passes through as HTML; for
     * example, "a<b>x</b>" becomes "<p>a<b>x</b></p>".
     */
    fun getHtmlString(string: String): String {
        return "<p>$string</p>"
    }


}
