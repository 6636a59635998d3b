package com.talnenia.connect.views.quiz

import android.view.Gravity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R
import com.talnenia.connect.model.quiz.AnswersType
import com.talnenia.connect.model.quiz.DataItem
import com.talnenia.connect.utils.ChapterSelectListner

class QuizActivity : AppCompatActivity() {

    /**
     * Index into respData of the question on screen; every count and limit lookup in this class is
     * made for this question.
     */
    private var currentPos: Int = 0
    /**
     * Answer limits keyed by section id, or by subject id when a question has no section. The
     * value is an Int for one limit on the whole key, or a HashMap from question type to an Int
     * limit.
     */
    private var countHashMap: HashMap<String, Any> = HashMap()
    private var subjectNameMap: HashMap<String, String> = HashMap()
    private var subjectIdList: ArrayList<String> = ArrayList()
    /**
     * Answered-question counts with the same keys and value shape as countHashMap, so canAdd can
     * compare them entry by entry.
     */
    private var localCountHashMap: HashMap<String, Any> = HashMap()
    /**
     * Keyed by question id.
     */
    private var answerMap: HashMap<String, AnswersType> = HashMap()
    private var subMap: HashMap<String, List<DataItem>> = HashMap()

    private fun buttonClick(v: View?) {
        showFinishDialog("Are you sure you want to FINISH quiz?", "Yes", "No")
    }

    // Counts a question as answered for its section (or subject) when it goes from no answer to an answer.
    fun addNow(oldAnswersType: AnswersType, answersType: AnswersType) {
        // A question's section takes priority over its subject as the counting key; without a
        // section, subject must be non-null.
        if (respData[currentPos].sectionType != null) {
            if (countHashMap[respData[currentPos].sectionType!!._id] is Int) {
                // The new answer is read from answerMap, so it must be stored there before this
                // call. Changing an existing answer, or clearing one, does not change the count.
                if ((answerMap[respData[currentPos].id] != null) && (oldAnswersType.answer!!.size == 0) && (answerMap[respData[currentPos].id]!!.answer!!.size > 0)) {
                    if (localCountHashMap[respData[currentPos].sectionType!!._id] != null) {
                        var qCount = localCountHashMap[respData[currentPos].sectionType!!._id] as Int
                        localCountHashMap[respData[currentPos].sectionType!!._id!!] = qCount + 1
                    } else {
                        localCountHashMap[respData[currentPos].sectionType!!._id!!] = 1
                    }
                }
            } else if (countHashMap[respData[currentPos].sectionType!!._id] is HashMap<*, *>) {
                if ((answerMap[respData[currentPos].id] != null) && (oldAnswersType.answer!!.size == 0) && (answerMap[respData[currentPos].id]!!.answer!!.size > 0)) {
                    if (localCountHashMap[respData[currentPos].sectionType!!._id] != null) {
                        var qCount = localCountHashMap[respData[currentPos].sectionType!!._id] as HashMap<String, Any>
                        var countVal = qCount[respData[currentPos].questionType]
                        countVal = countVal as Int + 1
                        val qHashMap: HashMap<String, Int> =
                            hashMapOf(respData[currentPos].questionType as String to countVal)
                        localCountHashMap[respData[currentPos].sectionType!!._id!!] = qHashMap
                    } else {
                        val qHashMap: HashMap<String, Int> = hashMapOf(respData[currentPos].questionType as String to 1)
                        localCountHashMap[respData[currentPos].sectionType!!._id!!] = qHashMap
                    }
                }
            }
        } else {
            if (countHashMap[respData[currentPos].subject!!._id] is Int) {
                if ((answerMap[respData[currentPos].id] != null) && (oldAnswersType.answer!!.size == 0) && (answerMap[respData[currentPos].id]!!.answer!!.size > 0)) {
                    if (localCountHashMap[respData[currentPos].subject!!._id] != null) {
                        var qCount = localCountHashMap[respData[currentPos].subject!!._id] as Int
                        localCountHashMap[respData[currentPos].subject!!._id!!] = qCount + 1
                    } else {
                        localCountHashMap[respData[currentPos].subject!!._id!!] = 1
                    }
                }
            } else if (countHashMap[respData[currentPos].subject!!._id] is HashMap<*, *>) {

                if ((answerMap[respData[currentPos].id] != null) && (oldAnswersType.answer!!.size == 0) && (answerMap[respData[currentPos].id]!!.answer!!.size > 0)) {
                    if (localCountHashMap[respData[currentPos].subject!!._id] != null) {
                        var qCount = localCountHashMap[respData[currentPos].subject!!._id] as HashMap<String, Any>
                        var countVal = qCount[respData[currentPos].questionType]
                        countVal = countVal as Int + 1
                        val qHashMap: HashMap<String, Int> =
                            hashMapOf(respData[currentPos].questionType as String to countVal)
                        localCountHashMap[respData[currentPos].subject!!._id!!] = qHashMap
                    } else {
                        val qHashMap: HashMap<String, Int> = hashMapOf(respData[currentPos].questionType as String to 1)
                        localCountHashMap[respData[currentPos].subject!!._id!!] = qHashMap
                    }
                }
            }

        }

    }

    // A limit of -1 means no limit for that section, subject or question type.
    fun canAdd(): Boolean {

        if (respData[currentPos].sectionType != null) {
            // Nothing counted yet for this key, so the question is allowed.
            if (localCountHashMap[respData[currentPos].sectionType!!._id] != null) {
                if (localCountHashMap[respData[currentPos].sectionType!!._id] is Int) {
                    var qCount = localCountHashMap[respData[currentPos].sectionType!!._id] as Int
                    var questionCount = countHashMap[respData[currentPos].sectionType!!._id] as Int

                    // With a limit of 3 and 3 already answered this returns false; with a limit of
                    // -1 it never does.
                    if ((questionCount != -1) && (qCount >= questionCount)) {
                        return false
                    }
                } else if (localCountHashMap[respData[currentPos].sectionType!!._id] !is HashMap<*, *>) {
                    return false
                } else {
                    // With per-type counts, a question type that has no count yet is refused here.
                    if ((localCountHashMap[respData[currentPos].sectionType!!._id] as HashMap<String, Any>)[respData[currentPos].questionType]
                        != null
                    ) {
                        var qCount = (localCountHashMap[respData[currentPos].sectionType!!._id] as HashMap<String, Any>)[respData[currentPos].questionType] as Int
                        var countVal = (countHashMap[respData[currentPos].sectionType!!._id] as HashMap<String, Any>)[respData[currentPos].questionType]
                        countVal = countVal as Int
                        if ((countVal != -1) && (qCount >= countVal)) {
                            return false
                        }
                    } else {
                        return false
                    }

                }
            }
        } else {

            if (localCountHashMap[respData[currentPos].subject!!._id] != null) {
                if (localCountHashMap[respData[currentPos].subject!!._id] is Int) {
                    var qCount = localCountHashMap[respData[currentPos].subject!!._id] as Int
                    var countVal = countHashMap[respData[currentPos].subject!!._id] as Int
                    if ((countVal != -1) && (qCount >= countVal)) {
                        return false
                    }
                } else if (localCountHashMap[respData[currentPos].subject!!._id] !is HashMap<*, *>) {
                    return false
                } else {
                    if ((localCountHashMap[respData[currentPos].subject!!._id] as HashMap<String, Any>)[respData[currentPos].questionType]
                        != null
                    ) {
                        var qCount = (localCountHashMap[respData[currentPos].subject!!._id] as HashMap<String, Any>)[respData[currentPos].questionType] as Int
                        var countVal = (countHashMap[respData[currentPos].subject!!._id] as HashMap<String, Any>)[respData[currentPos].questionType]
                        countVal = countVal as Int
                        if ((countVal != -1) && (qCount >= countVal)) {
                            return false
                        }
                    } else {
                        return false
                    }

                }
            }
        }
        return true
    }

    fun storeLocalResponse(newPosition: Int) {
        // The response is posted for the question still at currentPos before showing newPosition.
        postResponse(currentPos)
        previewQuestion(newPosition)
    }

    private fun openQuizDrawer() {
        // The adapter is rebuilt on every open, so the drawer reflects the answers in answerMap at
        // that moment.
        findViewById<RecyclerView>(R.id.rvQuizProgress).layoutManager = LinearLayoutManager(
            this,
            RecyclerView.VERTICAL, false
        )
        findViewById<RecyclerView>(R.id.rvQuizProgress).adapter =
            QuizDrawerAdapter(
                this,
                respData,
                subjectIdList,
                subjectNameMap,
                subMap,
                answerMap,
                onCreateChapterListener()
            )
        findViewById<DrawerLayout>(R.id.dl_quiz_drawer).openDrawer(
            Gravity.END
        )
    }

    private fun onCreateChapterListener(): ChapterSelectListner {
        return object : ChapterSelectListner {
            override fun chapterSelect(adapterPosition: Int, addTime: Boolean) {
                // When addTime is set, the current question's response is posted before jumping;
                // otherwise the chosen question is only shown.
                if (addTime) {
                    storeLocalResponse(adapterPosition)
                } else {
                    previewQuestion(adapterPosition)
                }

                findViewById<DrawerLayout>(R.id.dl_quiz_drawer).closeDrawer(
                    Gravity.END
                )
            }
        }
    }

}
