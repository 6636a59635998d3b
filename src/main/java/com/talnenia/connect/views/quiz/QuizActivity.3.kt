package com.talnenia.connect.views.quiz

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.connect.talnenia.R
import com.talnenia.connect.model.quiz.AnswersType
import com.talnenia.connect.model.quiz.DataItem

// Click handlers for the previous and next buttons. They save the typed numeric answer, show the
// attempt limit of the question's section or subject when no more answers may be added, update
// the answer status and move between questions.
class QuizActivity : AppCompatActivity() {

    /**
     * Keyed by question id. The numeric handlers replace the whole entry rather than editing its
     * answer list.
     */
    private lateinit var answerMap: HashMap<String, AnswersType>
    /**
     * Keyed by a section id or a subject id. Each value is either an Int limit for every question
     * type, or a HashMap from question type to an Int limit.
     */
    private lateinit var countHashMap: HashMap<String, Any>

    private var currentPos: Int = 0

    lateinit var respData: List<DataItem>

    /**
     * Saves the numeric answer and refreshes its status, posts the current question, then shows
     * the one before it. No index check is made before moving back.
     */
    private fun onPreviousClick(view: View) {

        hideKeyboard(view)
        // Only numeric questions read the text field here. Other types go straight to the status
        // update below.
        if (respData[currentPos].questionType == "Numeric") {
            val answerType = AnswersType()
            var answer_type = AnswersType()
            answerType.type = respData[currentPos].questionType
            answerType.answer = arrayListOf(user_answer.text.toString())
            // The earlier entry is captured before the new one replaces it, so addNow gets both
            // the old answer and the new one. With no earlier entry, the old answer is an empty
            // list.
            if (answerMap[respData[currentPos].id] != null) {
                answer_type = answerMap[respData[currentPos].id]!!
            } else {
                answer_type.answer = arrayListOf()
            }

            answerMap[respData[currentPos].id] = answerType

            if (canAdd()) {
                addNow(answer_type, answerType)
            } else if (user_answer.text.isNotBlank()) {
                // When the limit blocks the answer, the typed text is discarded and the question's
                // entry removed. A blank field passes through without a dialog.
                user_answer.text.clear()
                answerMap.remove(respData[currentPos].id)
                // A section id takes precedence over the subject id as the key of the limit. If
                // the key has no entry, or its value is neither Int nor HashMap, the answer is
                // still dropped but no dialog explains why.
                if (respData[currentPos].sectionType != null) {
                    if (countHashMap[respData[currentPos].sectionType!!._id] != null &&
                        countHashMap[respData[currentPos].sectionType!!._id] is Int
                    ) {
                        showDialog(
                            "You can only attempt ${countHashMap[respData[currentPos].sectionType!!._id] as Int}  questions in this section. To attempt this question, please clear answer from attempted questions in this section and re-attempt."
                        )
                    } else if (
                        countHashMap[respData[currentPos].sectionType!!._id] != null &&
                        countHashMap[respData[currentPos].sectionType!!._id] is HashMap<*, *>
                    ) {
                        if ((countHashMap[respData[currentPos].sectionType!!._id] as HashMap<*, *>)[respData[currentPos].questionType] != null) {
                            showDialog(
                                "You can only attempt ${
                                    (countHashMap[respData[currentPos].sectionType!!._id] as HashMap<*, *>)[respData[currentPos].questionType] as Int
                                }  questions in this section. To attempt this question, please clear answer from attempted  questions in this section and re-attempt."
                            )
                        }
                    }
                } else {
                    // With neither sectionType nor subject set, this throws.
                    if (countHashMap[respData[currentPos].subject!!._id] != null &&
                        countHashMap[respData[currentPos].subject!!._id] is Int
                    ) {
                        showDialog(
                            "You can only attempt ${countHashMap[respData[currentPos].subject!!._id] as Int}  questions in this section. To attempt this question, please clear answer from attempted questions in this section and re-attempt."
                        )
                    } else if (
                        countHashMap[respData[currentPos].subject!!._id] != null &&
                        countHashMap[respData[currentPos].subject!!._id] is HashMap<*, *>
                    ) {
                        if ((countHashMap[respData[currentPos].subject!!._id] as HashMap<*, *>)[respData[currentPos].questionType] != null) {
                            showDialog(
                                "You can only attempt ${
                                    (countHashMap[respData[currentPos].subject!!._id] as HashMap<*, *>)[respData[currentPos].questionType] as Int
                                }  questions in this section. To attempt this question, please clear answer from attempted  questions in this section and re-attempt."
                            )
                        }
                    }
                }
            }

        }

        checkInternetStatus()

        // Status follows the list size, not its content. A blank numeric field still stores a list
        // holding one empty string, which gives status 1. A null answer list throws here.
        if (answerMap[respData[currentPos].id] != null) {
            if (answerMap[respData[currentPos].id]!!.answer!!.isNotEmpty()) {
                answerMap[respData[currentPos].id]?.status = 1
            } else {
                answerMap[respData[currentPos].id]?.status = 0
            }
        }

        // The current question is posted before the view moves, so each step away sends its
        // answer.
        postResponse(currentPos)
        previewQuestion(currentPos - 1)
    }

    /**
     * Same saving and status steps as onPreviousClick, then moves forward, or asks to finish on
     * the last question.
     */
    private fun onNextClick(view: View) {

        hideKeyboard(view)
        if (respData[currentPos].questionType == "Numeric") {
            val answerType = AnswersType()
            var answer_type = AnswersType()
            answerType.type = respData[currentPos].questionType
            answerType.answer = arrayListOf(user_answer.text.toString())
            if (answerMap[respData[currentPos].id] != null) {
                answer_type = answerMap[respData[currentPos].id]!!
            } else {
                answer_type.answer = arrayListOf()
            }
            answerMap[respData[currentPos].id] = answerType

            if (canAdd()) {
                addNow(answer_type, answerType)
            } else if (user_answer.text.isNotBlank()) {
                user_answer.text.clear()
                answerMap.remove(respData[currentPos].id)
                if (respData[currentPos].sectionType != null) {
                    if (countHashMap[respData[currentPos].sectionType!!._id] != null &&
                        countHashMap[respData[currentPos].sectionType!!._id] is Int
                    ) {
                        showDialog(
                            "You can only attempt ${countHashMap[respData[currentPos].sectionType!!._id] as Int}  questions in this section. To attempt this question, please clear answer from attempted questions in this section and re-attempt."
                        )
                    } else if (
                        countHashMap[respData[currentPos].sectionType!!._id] != null &&
                        countHashMap[respData[currentPos].sectionType!!._id] is HashMap<*, *>
                    ) {
                        if ((countHashMap[respData[currentPos].sectionType!!._id] as HashMap<*, *>)[respData[currentPos].questionType] != null) {
                            showDialog(
                                "You can only attempt ${
                                    (countHashMap[respData[currentPos].sectionType!!._id] as HashMap<*, *>)[respData[currentPos].questionType] as Int
                                }  questions in this section. To attempt this question, please clear answer from attempted  questions in this section and re-attempt."
                            )
                        }
                    }
                } else {
                    if (countHashMap[respData[currentPos].subject!!._id] != null &&
                        countHashMap[respData[currentPos].subject!!._id] is Int
                    ) {
                        showDialog(
                            "You can only attempt ${countHashMap[respData[currentPos].subject!!._id] as Int}  questions in this section. To attempt this question, please clear answer from attempted questions in this section and re-attempt."
                        )
                    } else if (
                        countHashMap[respData[currentPos].subject!!._id] != null &&
                        countHashMap[respData[currentPos].subject!!._id] is HashMap<*, *>
                    ) {
                        if ((countHashMap[respData[currentPos].subject!!._id] as HashMap<*, *>)[respData[currentPos].questionType] != null) {
                            showDialog(
                                "You can only attempt ${
                                    (countHashMap[respData[currentPos].subject!!._id] as HashMap<*, *>)[respData[currentPos].questionType] as Int
                                }  questions in this section. To attempt this question, please clear answer from attempted  questions in this section and re-attempt."
                            )
                        }
                    }
                }
            }
        }

        checkInternetStatus()

        if (answerMap[respData[currentPos].id] != null) {
            if (answerMap[respData[currentPos].id]!!.answer!!.isNotEmpty()) {
                answerMap[respData[currentPos].id]?.status = 1
            } else {
                answerMap[respData[currentPos].id]?.status = 0
            }
        }

        // The button label, not the index, marks the last question. On Finish the response is not
        // posted here and the position does not change.
        if (findViewById<TextView>(R.id.tvQueNext).text == "Finish") {
            showFinishDialog("Are you sure you want to FINISH quiz?", "Yes", "No")
        } else {
            postResponse(currentPos)
            previewQuestion(currentPos + 1)
        }
    }

}
