package com.talnenia.connect.views.quiz

import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import com.connect.talnenia.R
import com.orhanobut.hawk.Hawk
import com.talnenia.connect.admin.utility.QuizEventListeners
import com.talnenia.connect.model.quiz.AnswersType
import com.talnenia.connect.model.quiz.DataItem
import katex.hourglass.`in`.mathlib.MathView

/**
 * The unchecked casts in this class are the reads from Hawk and the nested HashMap<String, Any>
 * lookups into the count maps.
 */
@Suppress("UNCHECKED_CAST")
class QuizActivity : AppCompatActivity() {

    @BindView(com.chirm.connect.R.id.wbQuestion)
    lateinit var wbQuestion: WebView

    @BindView(com.chirm.connect.R.id.wbMathQue)
    lateinit var wbMathQue: MathView

    @BindView(com.chirm.connect.R.id.user_answer)
    lateinit var user_answer: EditText

    /**
     * Questions in display order. This must be assigned before previewQuestion is called, or the
     * lateinit access throws.
     */
    lateinit var respData: List<DataItem>

    /**
     * Index of the question on screen. It changes only when previewQuestion gets an index in
     * range.
     */
    var currentPos = 0
    /**
     * Limits keyed by section id, or by subject id when a question has no section. An Int value is
     * one limit for the whole group. A HashMap value holds one limit per question type, for
     * example {"MCQ": 5}.
     */
    var countHashMap: HashMap<String, Any> = HashMap()
    /**
     * The answer given for each question, keyed by question id. An entry holds the question type
     * and the chosen option ids or the typed value.
     */
    var answerMap: HashMap<String, AnswersType> = HashMap()
    /**
     * Running counts with the same keys and value shape as countHashMap. Clearing an answer lowers
     * them here.
     */
    var localCountHashMap: HashMap<String, Any> = HashMap()

    /**
     * Time the current question was shown, in epoch milliseconds.
     */
    private var startTym: Long = 0

    /**
     * Shows the question at pos: the header, the body view, the zoom action and the answer
     * controls for its type. If pos is outside 0 until respData.size, nothing changes, not even
     * currentPos.
     */
    fun previewQuestion(pos: Int) {


        if (pos < respData.size && pos > -1) {
            currentPos = pos
            // The timer restarts on every load, including when the same question is loaded again.
            startTym = System.currentTimeMillis();//start tym on question load
            // The last question labels the forward button "Finish" instead of "Next". For 10
            // questions that is pos 9.
            if (pos == respData.size - 1) {

                findViewById<TextView>(R.id.tvQueNext).text = "Finish"
            } else {
                findViewById<TextView>(R.id.tvQueNext).text = "Next"
            }
            findViewById<TextView>(R.id.tvType).text = respData[pos].questionType

            // The question number shown is one-based, so pos 0 shows "1".
            findViewById<TextView>(R.id.tvQno).text = (currentPos + 1).toString()
            // An HTML body is used as it is. A plain body is first passed through
            // utils.getHtmlString. In both cases isLatex!! throws if the flag is null.
            if (detectHtml.isHtml(respData[pos].body)) {
                // LaTeX bodies go to the MathView and other bodies go to the WebView. Only one of
                // the two is visible at a time.
                if (respData[pos].isLatex!!) {
                    wbMathQue?.setDisplayText((respData[pos].body))
                    wbMathQue!!.visibility = View.VISIBLE
                    wbQuestion!!.visibility = View.GONE

                } else {
                    wbMathQue!!.visibility = View.GONE
                    wbQuestion!!.visibility = View.VISIBLE

                    // A null base URL and encoding leave relative links and the charset to the
                    // WebView defaults.
                    wbQuestion!!.loadDataWithBaseURL(
                        null, (respData[pos].body!!),
                        "text/html",
                        null,
                        null
                    )
                }
            } else {
                if (respData[pos].isLatex!!) {
                    wbMathQue?.setDisplayText(utils.getHtmlString(respData[pos].body!!))
                    wbMathQue.visibility = View.VISIBLE
                    wbQuestion.visibility = View.GONE

                } else {
                    wbMathQue.visibility = View.GONE
                    wbQuestion.visibility = View.VISIBLE

                    val siteTxt = utils.getHtmlString(respData[pos].body!!)
                    val mimeType = "text/html"
                    val encoding = null
                    wbQuestion?.loadDataWithBaseURL(null, siteTxt, mimeType, encoding, null)
                }
            }


            // This replaces the listener from the previous question, so a tap always refers to the
            // question shown now.
            findViewById<LinearLayout>(R.id.tvTapToZoom).setOnClickListener {

                if (respData[pos].isLatex!!) {
                    // For LaTeX, the body is percent-encoded with Uri.encode and appended as the
                    // content query parameter. Characters such as & or # in the body then cannot
                    // break the query string.
                    var url =
                        "https://quiz.example/quizApp/images/MathView.html?content="
                    var content = respData[pos].body
                    val format = "(?i)<img[^>]+?src=['\"]([^'\"]+)['\"][^>]*>;"
                    content = content?.replace(
                        format,
                        "<div style='background-color: #f9f9f9; background-repeat:repeat-x; text-align:center'><img src='$1' style='background-color: #f9f9f9; width: 50%;align-self: center'/></div>"
                    )
                    // This div opening tag is swapped for a plain div before the content goes into
                    // the URL.
                    val div = "<div style=\"display: list-item\">"
                    content = content?.replace(div, "<div>")
                    url = "$url${Uri.encode(content)}"
                    val intent = Intent(this, RemoteImageViewActivity::class.java)
                    intent.putExtra("url", url)
                    startActivity(intent)
                } else {
                    val intent = Intent(this, RemoteImageViewActivity::class.java)

                    if (pos < (respData.size)) {

                        if (detectHtml.isHtml(respData[pos].body)) {
                            val encodedHtml =
                                Base64.encodeToString(respData[pos].body!!.toByteArray(), Base64.NO_PADDING);
                            val iHtmlTxt: String = "<img src='data:image/jpg;base64,$encodedHtml'/>"
                            intent.putExtra("url", iHtmlTxt)


                        } else {
                            val intent = Intent(this, RemoteImageViewActivity::class.java)

                            intent.putExtra("url", respData[pos].body)

                        }

                        startActivity(intent)

                    }
                }
            }


            // Question types other than "MCQ", "SCQ" and "Numeric" leave the answer area as the
            // previous question left it.
            when (respData[pos].questionType) {
                "MCQ" -> {

                    llOptionsLayout.visibility = View.VISIBLE
                    user_answer.visibility = View.GONE
                    // Passage text comes from the Hawk map "passagequestion", keyed by question
                    // id. It is loaded only when that map has an entry for this question.
                    if (respData[pos].isPassage!!) {
                        val passage: HashMap<String, Any> =
                            Hawk.get("passagequestion") as HashMap<String, Any>

                        if (passage[respData[pos].id] != null)
                            findViewById<WebView>(R.id.wbPassageQuestion).loadDataWithBaseURL(
                                null, (passage[respData[pos].id] as String),
                                "text/html; charset=UTF-8",
                                null,
                                null
                            )
                        findViewById<WebView>(R.id.wbPassageQuestion).visibility = View.VISIBLE

                    } else {
                        findViewById<WebView>(R.id.wbPassageQuestion).visibility = View.GONE

                    }
                    // Earlier answers for this question are copied into the adapter, so the stored
                    // selection shows again on revisit.
                    var ansLt = mutableListOf<String>()

                    if (answerMap[respData[currentPos].id] != null) {
                        if (answerMap[respData[currentPos].id]!!.answer != null) {
                            ansLt.addAll(answerMap[respData[currentPos].id]!!.answer!!)
                        }
                    }
                    // The shared working selection is reset on every question load.
                    ansList.clear()
                    // A new vertical layout manager and adapter are set on every load.
                    findViewById<RecyclerView>(R.id.rvOptions).layoutManager =
                        LinearLayoutManager(
                            this, RecyclerView.VERTICAL, false
                        )
                    findViewById<RecyclerView>(R.id.rvOptions).adapter = QuizOptionAdapter(
                        this, respData[pos].options!!,
                        respData[pos].questionType,
                        ansLt,
                        respData[pos].isLatex!!,
                        object : QuizEventListeners {
                            // A type of 0 clears an option and a type of 1 selects one. Both paths
                            // key by pos, which this listener captures.
                            override fun click(id: String, type: Int, position: Int) {
                                when (type) {
                                    0 -> {

                                        // The count goes down only when a non-empty answer is
                                        // already stored. Clearing an option on an unanswered
                                        // question leaves the counts unchanged.
                                        if (answerMap[respData[pos].id] != null && !answerMap[respData[pos].id]!!.answer!!.isEmpty()) {


                                            // Counts are grouped by section when the question has
                                            // one and by subject otherwise. The same rule applies
                                            // to the limit dialog below.
                                            if (respData.get(pos).sectionType != null) {
                                                var xx = 0
                                                // The shape of the countHashMap entry decides the
                                                // shape of the local count. With an Int, the group's
                                                // count goes down by one, for example from 3 to 2. A
                                                // missing count starts at 0 and becomes -1.
                                                if (countHashMap[respData[currentPos].sectionType!!._id] is Int) {
                                                    if (localCountHashMap[respData[currentPos].sectionType!!._id] != null) {
                                                        xx =
                                                            (localCountHashMap[respData[currentPos].sectionType!!._id] as Int)
                                                    }
                                                    localCountHashMap[respData[currentPos].sectionType!!._id as String] =
                                                        xx - 1

                                                } else if (countHashMap[respData[currentPos].sectionType!!._id] is HashMap<*, *>) {
                                                    if (localCountHashMap[respData[currentPos].sectionType!!._id] != null) {
                                                        xx =
                                                            (localCountHashMap[respData[currentPos].sectionType!!._id] as HashMap<String, Any>).get(
                                                                respData[currentPos].questionType
                                                            ) as Int
                                                    }
                                                    var HashMap = HashMap<String, Any>()
                                                    HashMap[respData[currentPos].questionType as String] =
                                                        xx - 1
                                                    localCountHashMap[respData[currentPos].sectionType!!._id as String] =
                                                        HashMap
                                                }

                                            } else {
                                                var xx = 0
                                                if (countHashMap[respData[currentPos].subject!!._id] is Int) {
                                                    if (localCountHashMap[respData[currentPos].subject!!._id] != null) {
                                                        xx =
                                                            (localCountHashMap[respData[currentPos].subject!!._id] as Int)
                                                    }
                                                    localCountHashMap[respData[currentPos].subject!!._id as String] =
                                                        xx - 1

                                                } else if (countHashMap[respData[currentPos].subject!!._id] is HashMap<*, *>) {
                                                    if (localCountHashMap[respData[currentPos].subject!!._id] != null) {
                                                        xx =
                                                            (localCountHashMap[respData[currentPos].subject!!._id] as HashMap<String, Any>).get(
                                                                respData[currentPos].questionType
                                                            ) as Int
                                                    }
                                                    var HashMap = HashMap<String, Any>()
                                                    HashMap[respData[currentPos].questionType as String] =
                                                        xx - 1
                                                    localCountHashMap[respData[currentPos].subject!!._id as String] =
                                                        HashMap
                                                }

                                            }
                                            // Before storing, the remaining selection is copied
                                            // into a new list. Later changes to ansList then do
                                            // not change the stored answer.
                                            ansList.remove(id)
                                            val givenAns = AnswersType()
                                            givenAns.type = respData[pos].questionType
                                            var ansLt = mutableListOf<String>()
                                            ansLt.addAll(ansList)
                                            givenAns.answer = ansLt
                                            answerMap[respData[pos].id] = givenAns
                                        }

                                    }
                                    1 -> {
                                        // canAdd() decides whether another answer is allowed. If
                                        // it refuses, the limit dialog is shown instead.
                                        if (canAdd()) {
                                            // Multiple choice adds this option to the selection
                                            // that already exists.
                                            ansList.add(id)
                                            val givenAns = AnswersType()
                                            // addNow receives the previous and the new answer. On
                                            // a first answer, the previous one carries an empty
                                            // list rather than null.
                                            var oldAns = AnswersType()
                                            givenAns.type = respData[pos].questionType
                                            var ansLt = mutableListOf<String>()
                                            ansLt.addAll(ansList)
                                            givenAns.answer = ansLt
                                            if (answerMap[respData[pos].id] != null) {
                                                oldAns = answerMap[respData[pos].id]!!
                                            } else {
                                                oldAns.answer = mutableListOf()
                                            }
                                            answerMap[respData[pos].id] = givenAns
                                            addNow(oldAns, givenAns)

                                        } else {
                                            // The dialog shows the limit for the group. If the
                                            // group has no limit entry, or has no per-type entry
                                            // for this question type, no dialog appears.
                                            if (respData[currentPos].sectionType != null) {
                                                if (countHashMap.get(respData[currentPos].sectionType!!._id) != null)

                                                    if (countHashMap.get(respData[currentPos].sectionType!!._id) is Int) {
                                                        showDialog(
                                                            "You can only attempt " + countHashMap.get(
                                                                respData[currentPos].sectionType!!._id
                                                            ) + "  questions in this section. To attempt this question, please clear answer from attempted questions in this section and re-attempt."
                                                        )
                                                    } else if (countHashMap.get(
                                                            respData[currentPos].sectionType!!._id
                                                        ) is HashMap<*, *>
                                                    ) {
                                                        if ((countHashMap.get(
                                                                respData[currentPos].sectionType!!._id
                                                            ) as HashMap<String, Any>).get(respData[currentPos].questionType) != null
                                                        )
                                                            showDialog("You can only attempt " + ((countHashMap.get(
                                                                respData[currentPos].sectionType!!._id
                                                            ) as HashMap<String, Any>).get(
                                                                respData[currentPos].questionType
                                                            ) as Int) + "  questions in this section. To attempt this question, please clear answer from attempted  questions in this section and re-attempt.")
                                                    }
                                            } else {
                                                if (countHashMap.get(respData[currentPos].subject!!._id) != null)

                                                    if (countHashMap.get(respData[currentPos].subject!!._id) is Int) {
                                                        showDialog(
                                                            "You can only attempt " + countHashMap.get(
                                                                respData[currentPos].subject!!._id
                                                            ) + "  questions in this section. To attempt this question, please clear answer from attempted questions in this section and re-attempt."
                                                        )
                                                    } else if (countHashMap.get(
                                                            respData[currentPos].subject!!._id
                                                        ) is HashMap<*, *>
                                                    ) {
                                                        if ((countHashMap.get(
                                                                respData[currentPos].subject!!._id
                                                            ) as HashMap<String, Any>).get(respData[currentPos].questionType) != null
                                                        )
                                                            showDialog("You can only attempt " + ((countHashMap.get(
                                                                respData[currentPos].subject!!._id
                                                            ) as HashMap<String, Any>).get(
                                                                respData[currentPos].questionType
                                                            ) as Int) + "  questions in this section. To attempt this question, please clear answer from attempted  questions in this section and re-attempt.")
                                                    }
                                            }
                                        }
                                    }
                                }
                            }

                        },

                        )
                }
                "SCQ" -> {

                    // Single choice follows the same count bookkeeping as multiple choice. The
                    // difference is that one option replaces any earlier choice.
                    llOptionsLayout.visibility = View.VISIBLE
                    user_answer.visibility = View.GONE
                    var ansLt = mutableListOf<String>()
                    if (answerMap[respData[currentPos].id] != null) {
                        if (answerMap[respData[currentPos].id]!!.answer != null) {
                            ansLt.addAll(answerMap[respData[currentPos].id]!!.answer!!)
                        }
                    }
                    ansList.clear()
                    findViewById<RecyclerView>(R.id.rvOptions).layoutManager =
                        LinearLayoutManager(
                            this, RecyclerView.VERTICAL, false
                        )
                    findViewById<RecyclerView>(R.id.rvOptions).adapter = QuizOptionAdapter(
                        this, respData[pos].options!!,
                        respData[pos].questionType,
                        ansLt,
                        respData[pos].isLatex!!,
                        object : QuizEventListeners {
                            override fun click(id: String, type: Int, position: Int) {
                                when (type) {
                                    0 -> {

                                        // The count goes down only when a non-empty answer
                                        // existed. The answer entry is removed below in any case.
                                        if (answerMap[respData[pos].id] != null && !answerMap[respData[pos].id]!!.answer!!.isEmpty()) {


                                            if (respData.get(pos).sectionType != null) {
                                                var xx = 0
                                                if (countHashMap[respData[currentPos].sectionType!!._id] is Int) {
                                                    if (localCountHashMap[respData[currentPos].sectionType!!._id] != null) {
                                                        xx =
                                                            (localCountHashMap[respData[currentPos].sectionType!!._id] as Int)
                                                    }
                                                    localCountHashMap[respData[currentPos].sectionType!!._id as String] =
                                                        xx - 1

                                                } else if (countHashMap[respData[currentPos].sectionType!!._id] is HashMap<*, *>) {
                                                    if (localCountHashMap[respData[currentPos].sectionType!!._id] != null) {
                                                        xx =
                                                            (localCountHashMap[respData[currentPos].sectionType!!._id] as HashMap<String, Any>).get(
                                                                respData[currentPos].questionType
                                                            ) as Int
                                                    }
                                                    var HashMap = HashMap<String, Any>()
                                                    HashMap[respData[currentPos].questionType as String] =
                                                        xx - 1
                                                    localCountHashMap[respData[currentPos].sectionType!!._id as String] =
                                                        HashMap
                                                }

                                            } else {
                                                var xx = 0
                                                if (countHashMap[respData[currentPos].subject!!._id] is Int) {
                                                    if (localCountHashMap[respData[currentPos].subject!!._id] != null) {
                                                        xx =
                                                            (localCountHashMap[respData[currentPos].subject!!._id] as Int)
                                                    }
                                                    localCountHashMap[respData[currentPos].subject!!._id as String] =
                                                        xx - 1

                                                } else if (countHashMap[respData[currentPos].subject!!._id] is HashMap<*, *>) {
                                                    if (localCountHashMap[respData[currentPos].subject!!._id] != null) {
                                                        xx =
                                                            (localCountHashMap[respData[currentPos].subject!!._id] as HashMap<String, Any>).get(
                                                                respData[currentPos].questionType
                                                            ) as Int
                                                    }
                                                    var HashMap = HashMap<String, Any>()
                                                    HashMap[respData[currentPos].questionType as String] =
                                                        xx - 1
                                                    localCountHashMap[respData[currentPos].subject!!._id as String] =
                                                        HashMap
                                                }

                                            }
                                        }


                                        // Clearing the single choice removes the whole entry, so
                                        // the question counts as unanswered again.
                                        answerMap.remove(respData[pos].id)

                                    }
                                    1 -> {
                                        if (canAdd()) {
                                            // Clearing before adding keeps at most one selected
                                            // option.
                                            ansList.clear()
                                            ansList.add(id)
                                            val givenAns = AnswersType()
                                            var oldAns = AnswersType()

                                            givenAns.type = respData[pos].questionType
                                            var ansLt = mutableListOf<String>()
                                            ansLt.addAll(ansList)
                                            givenAns.answer = ansLt
                                            answerMap[respData[pos].id] = givenAns
                                            if (answerMap[respData[pos].id] != null) {
                                                oldAns = answerMap[respData[pos].id]!!
                                            } else {
                                                oldAns.answer = mutableListOf()
                                            }
                                            answerMap[respData[pos].id] = givenAns
                                            addNow(oldAns, givenAns)


                                        } else {
                                            if (respData[currentPos].sectionType != null) {
                                                if (countHashMap.get(respData[currentPos].sectionType!!._id) != null)

                                                    if (countHashMap.get(respData[currentPos].sectionType!!._id) is Int) {
                                                        showDialog(
                                                            "You can only attempt " + countHashMap.get(
                                                                respData[currentPos].sectionType!!._id
                                                            ) + "  questions in this section. To attempt this question, please clear answer from attempted questions in this section and re-attempt."
                                                        )
                                                    } else if (countHashMap.get(
                                                            respData[currentPos].sectionType!!._id
                                                        ) is HashMap<*, *>
                                                    ) {
                                                        if ((countHashMap.get(
                                                                respData[currentPos].sectionType!!._id
                                                            ) as HashMap<String, Any>).get(respData[currentPos].questionType) != null
                                                        )
                                                            showDialog("You can only attempt " + ((countHashMap.get(
                                                                respData[currentPos].sectionType!!._id
                                                            ) as HashMap<String, Any>).get(
                                                                respData[currentPos].questionType
                                                            ) as Int) + "  questions in this section. To attempt this question, please clear answer from attempted  questions in this section and re-attempt.")
                                                    }
                                            } else {
                                                if (countHashMap.get(respData[currentPos].subject!!._id) != null)

                                                    if (countHashMap.get(respData[currentPos].subject!!._id) is Int) {
                                                        showDialog(
                                                            "You can only attempt " + countHashMap.get(
                                                                respData[currentPos].subject!!._id
                                                            ) + "  questions in this section. To attempt this question, please clear answer from attempted questions in this section and re-attempt."
                                                        )
                                                    } else if (countHashMap.get(
                                                            respData[currentPos].subject!!._id
                                                        ) is HashMap<*, *>
                                                    ) {
                                                        if ((countHashMap.get(
                                                                respData[currentPos].subject!!._id
                                                            ) as HashMap<String, Any>).get(respData[currentPos].questionType) != null
                                                        )
                                                            showDialog("You can only attempt " + ((countHashMap.get(
                                                                respData[currentPos].subject!!._id
                                                            ) as HashMap<String, Any>).get(
                                                                respData[currentPos].questionType
                                                            ) as Int) + "  questions in this section. To attempt this question, please clear answer from attempted  questions in this section and re-attempt.")
                                                    }
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    )
                }
                "Numeric" -> {

                    // Numeric questions hide the options list and show a text field instead.
                    llOptionsLayout.visibility = View.GONE
                    user_answer.visibility = View.VISIBLE
                    // The field is cleared first, so text from the previous question never shows
                    // on this one.
                    user_answer.text.clear()

                    if (answerMap[respData[currentPos].id] != null) {
                        if (answerMap[respData[currentPos].id]!!.answer != null) {
                            // A numeric answer is stored as a one-element list, and the first
                            // element is written back into the field.
                            user_answer?.setText(answerMap[respData[currentPos].id]!!.answer!!.get(0))
                            // The cursor moves to the end of the restored value, so typing
                            // continues after it. For "42" the selection is 2.
                            user_answer.setSelection(user_answer.text.length);

                        }
                    }
                }


            }


        }
    }
}
