package com.talnenia.connect.views.quiz

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputFilter.LengthFilter
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import butterknife.ButterKnife
import com.chirm.connect.R
import com.talnenia.connect.model.RespResumeQuiz
import com.talnenia.connect.model.quiz.AnswersType
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

// Part 2 of 8 of the QuizActivity class. This part holds onCreate, which reads the quiz
// state from the intent, fills the answer and count maps, and sets up the Retrofit client,
// the drawer and the click listeners. It uses these members declared in other parts:
//   var ansList: List<String>
//   var retrofit: Retrofit
//   var respData: List<DataItem>
//   val tvFinish: TextView
//   val que_next: RelativeLayout
//   val que_prev: RelativeLayout
//   fun callQuizQuestionsApi()
//   fun startQuizTimer()
class QuizActivity : AppCompatActivity() {

    private var is2021 : Boolean = false
    private var minutes : Long = 0
    private var quiz_Id : String? = ""
    /**
     * These are totals per subject key, either an Int or a map keyed by questionType.
     */
    private var countHashMap: HashMap<String, Any> = HashMap()
    /**
     * These lateinit fields are set only when their extras are present. Reading one that was never
     * set throws UninitializedPropertyAccessException.
     */
    private lateinit var subjectNameMap: HashMap<String, String>
    private lateinit var subjectIdList: ArrayList<String>
    /**
     * These are attempted counts built from resumed responses, with the same key shape as
     * countHashMap.
     */
    private var localCountHashMap: HashMap<String, Any> = HashMap()
    val answerMap = HashMap<String, AnswersType>()
    val phyNumeralsList = ArrayList<String>()
    val chemNumeralsList = ArrayList<String>()
    val mathsNumeralsList = ArrayList<String>()
    /**
     * Same rule: this field stays uninitialised without the jee_pattern_limit extra.
     */
    private lateinit var limitMap : HashMap<String, Any>

    private var answerWatcher: TextWatcher? = null



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE blocks screenshots and screen recording of this window.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.quiz_drawer_layout)
        ButterKnife.bind(this)
        phyNumeralsList.clear()
        chemNumeralsList.clear()
        mathsNumeralsList.clear()
        is2021 = false
        respData = ArrayList()
        ansList = ArrayList<String>()

        if(intent.getBooleanExtra("is2021", false))
            is2021 = intent.getBooleanExtra("is2021", false)

        if(intent.getSerializableExtra("jee_pattern_limit")!= null)
        limitMap = intent.getSerializableExtra("jee_pattern_limit") as HashMap<String, Any>

        if(intent.getSerializableExtra("phynumeralsarray")!= null)
            phyNumeralsList.addAll(intent.getSerializableExtra("phynumeralsarray") as ArrayList<String>)
        if(intent.getSerializableExtra("chemnumeralsarray")!= null)
            chemNumeralsList.addAll(intent.getSerializableExtra("chemnumeralsarray") as ArrayList<String>)
        if(intent.getSerializableExtra("mathsnumeralsarray")!= null)
            mathsNumeralsList.addAll(intent.getSerializableExtra("mathsnumeralsarray") as ArrayList<String>)

        if(intent.getSerializableExtra("quizcountmap")!= null)
            countHashMap = intent.getSerializableExtra("quizcountmap") as HashMap<String, Any>

        if(intent.getSerializableExtra("quizsubjectmap")!= null)
            subjectNameMap = intent.getSerializableExtra("quizsubjectmap") as HashMap<String, String>

        if(intent.getSerializableExtra("quizsubjectlist")!= null)
            subjectIdList = intent.getSerializableExtra("quizsubjectlist") as ArrayList<String>

        quiz_Id = intent.getStringExtra("quiz_id")
        // Without a duration extra, a fresh quiz gets 180.
        minutes = intent.getLongExtra("duration", 180)
        var optionsAnswerMap = arrayListOf<RespResumeQuiz>()
        // This is the resume path. It requires option_list to be present, and the time comes from
        // quiz_timer, defaulting to 0, instead of duration.
        if (intent.getStringExtra("false") == "true") {
            optionsAnswerMap =
                intent.getSerializableExtra("option_list") as ArrayList<RespResumeQuiz>
            minutes = intent.getLongExtra("quiz_timer", 0)
            if (optionsAnswerMap.isNotEmpty()) {
                // Only the first RespResumeQuiz entry is read.
                val responses = optionsAnswerMap[0].responses
                if (!responses.isNullOrEmpty())
                    for (i_ in 0 until responses.size) {
                        val answersType = AnswersType()
                        answersType.status = 1
                        // Every response entry must be non-null, and every recorded one needs a
                        // non-null subjectId.
                        val item = responses[i_]!!
                        if (item.options != null) {
                            val options = item.options
                            // An MCQ response with an empty option list is skipped. It is neither
                            // put in answerMap nor counted.
                            if (!options.isNullOrEmpty()) {
                                answersType.answer = options
                                answersType.type = "MCQ"
                            } else
                                continue
                        } else {
                            // A response with neither options nor answer is also skipped.
                            if (item.answer != null) {
                                val answer = item.answer
                                val answerList = ArrayList<String>()
                                answerList.add(answer!!)
                                answersType.answer = answerList
                                answersType.type = "Numeric"
                                answersType.status = 1
                            } else
                                continue
                        }
                        answerMap[item.questionId] = answersType
                        // The key must match the keys of countHashMap. It is the section id when
                        // sectionType is set, otherwise the subject _id.
                        val subjectKey =
                            if (item.subjectId!!.sectionType != null) item.subjectId!!.sectionId
                            else item.subjectId!!._id
                        if (subjectKey != null) {
                            // An Int value is the question total for the key. The attempted count
                            // in localCountHashMap never rises above it: with a total of 2 and
                            // three responses, the count stays 2. A total of -1 leaves the key
                            // uncounted.
                            if (countHashMap[subjectKey] is Int) {
                                val totalQuestion = countHashMap[subjectKey] as Int
                                var subjectAttemptedCount =
                                    if (localCountHashMap[subjectKey] == null) 0 else (localCountHashMap[subjectKey] as Int)
                                if (totalQuestion != -1) {
                                    if (subjectAttemptedCount < totalQuestion) {
                                        subjectAttemptedCount++
                                        localCountHashMap[subjectKey] = subjectAttemptedCount
                                    }
                                }
                            } else if (countHashMap[subjectKey] is java.util.HashMap<*, *>) {
                                val questionTypeKey = item.subjectId!!.questionType

                                if ((countHashMap[subjectKey] as java.util.HashMap<String, Any?>)?.get(
                                        questionTypeKey
                                    ) != null
                                ) {

                                    var subjectAttemptedCount: Int =
                                        if ((localCountHashMap[subjectKey] as java.util.HashMap<String, Any?>?)?.get(
                                                questionTypeKey
                                            ) == null
                                        ) 0 else ((localCountHashMap[subjectKey] as java.util.HashMap<String, Any?>?)?.get(
                                            questionTypeKey
                                        ) as Int)

                                    val totalQuestion: Int = (countHashMap[subjectKey] as java.util.HashMap<String, Any?>)?.get(
                                        questionTypeKey
                                    ) as Int

                                    if (totalQuestion != -1) {
                                        if (subjectAttemptedCount < totalQuestion) {
                                            subjectAttemptedCount++
                                            var tempCountHashMap =
                                                HashMap<String, Any?>()
                                            tempCountHashMap[questionTypeKey as String] =
                                                subjectAttemptedCount
                                            localCountHashMap[subjectKey] = tempCountHashMap
                                        }
                                    }
                                }
                            }
                        }
                    }
            }
        }

        this.retrofit = Retrofit.Builder()
            .baseUrl("https://api.quiz-service.example/")
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

        callQuizQuestionsApi()
        startQuizTimer()

        // The drawer starts locked closed, so swipes cannot open it.
        findViewById<DrawerLayout>(com.connect.talnenia.R.id.dl_quiz_drawer)
            .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        findViewById<DrawerLayout>(com.connect.talnenia.R.id.dl_quiz_drawer)
            .addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            // While open it is unlocked so it can be swiped shut, and closing locks it again.
            override fun onDrawerOpened(drawerView: View) {
                findViewById<DrawerLayout>(com.connect.talnenia.R.id.dl_quiz_drawer)
                    .setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            }

            override fun onDrawerClosed(drawerView: View) {
                findViewById<DrawerLayout>(com.connect.talnenia.R.id.dl_quiz_drawer)
                    .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            }

            override fun onDrawerStateChanged(newState: Int) {
            }
        })

        que_prev.setOnClickListener {
            nsv_scroll.fling(0)
            nsv_scroll.smoothScrollTo(0, 0)
            // On the first page the selected subject is updated before moving back.
            if ((vp_questions.currentItem + 1) == 1)
                updateSelectedSubjectPrev()
            vp_questions.setCurrentItem(vp_questions.currentItem - 1, false)
            // With the sticky header shown, the grid position comes from getStickyHeaderPrev
            // instead of the page index.
            val pos: Int = if (Const.isStickyHeaderVisible) {
                tvSubjectPrev.text = respData[vp_questions.currentItem].subjectId!!.subjectName
                val linearLayoutManager =
                    rvGrid.layoutManager as LinearLayoutManager?
                checkArrowsVisibility(
                    linearLayoutManager!!
                )
                getStickyHeaderPrev(vp_questions.currentItem, true)
            } else vp_questions.currentItem
            rvGrid.scrollToPosition(pos)
        }

        que_next.setOnClickListener {
            if (vp_questions!!.currentItem != respData.size) {
                nsv_scroll.fling(0)
                nsv_scroll.smoothScrollTo(0, 0)
                vp_questions.setCurrentItem(vp_questions.currentItem + 1, false)
                // The first page has no previous subject, so the label is blanked.
                if (vp_questions.currentItem == 0) tvSubjectPrev.setText("")
                else tvSubjectPrev.text = respData.get(
                    vp_questions.currentItem - 1
                ).subjectId!!.subjectName
                updateSelectedSubjectNext()
                val pos: Int = if (Const.isStickyHeaderVisible) {
                    val linearLayoutManager =
                        rvGrid.layoutManager as LinearLayoutManager?
                    checkArrowsVisibility(
                        linearLayoutManager!!
                    )
                    getStickyHeaderNext(vp_questions.currentItem - 1, true)
                } else (vp_questions.currentItem)
                // The grid scrolls one row before pos whenever pos is above 0.
                rvGrid.scrollToPosition(if (pos > 0) pos - 1 else pos)
            }
        }

        tvFinish.setOnClickListener {
            val builder = AlertDialog.Builder(this@QuizActivity)
            val customLayout = layoutInflater.inflate(R.layout.dialog_submit_quiz, null)
            builder.setView(customLayout)
            val dialog = builder.create()
            if (dialog.getWindow() != null) {
                dialog.getWindow()!!.setBackgroundDrawable(
                    ColorDrawable(
                        Color.TRANSPARENT
                    )
                )
            }
            var tvNo = customLayout.findViewById<TextView>(R.id.tvNo)
            customLayout.findViewById<View>(R.id.tvReview).setOnClickListener {
                onClick(
                    tvFinish,
                    vp_questions,
                    dialog
                )
            }
            dialog.show()
            val attrib = dialog.window!!.attributes
            attrib.format = PixelFormat.TRANSLUCENT
            val window = dialog.window
            attrib.width = WindowManager.LayoutParams.WRAP_CONTENT
            attrib.height = WindowManager.LayoutParams.WRAP_CONTENT
            // The dialog width is 42 px past the left edge of tvFinish. If that edge is at 600 px,
            // the width is 642 px; the height wraps its content.
            val margin = 42
            val window_Width =
                margin +
                        AppUtility.getRelativeLeft(
                            tvFinish
                        )
            // The size is applied after show() so that show() does not replace it.
            window!!.setLayout(
                window_Width,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            tvNo.setOnClickListener { dialog.dismiss() }
        }

        answerWatcher = object : QuizAnswerWatcher() {

            override fun afterTextChanged(s: Editable) {
                // Vertical scroll is reset to the top only when the view has not been scrolled
                // sideways.
                if (nsv_scroll.scrollX == 0) nsv_scroll.scrollTo(0, 0)
                QuizAnswerWatcher.afterDecimalLength = 0
                if (s.toString().contains(".")) {
                    // The fraction part is capped by a LengthFilter of the dot index plus 6, which
                    // allows five digits after the dot. For "12.34567" the dot is at index 2, so
                    // the filter length is 8 and further typing past 8 characters is rejected. The
                    // filter only limits later edits; it does not trim text already entered.
                    val totalLength = s.toString().indexOf(".") + 6
                    val fractionalLength = s.toString().length - s.toString()
                        .indexOf(".") - 1
                    // Up to four fraction digits are recorded in afterDecimalLength as typed. Text
                    // with no dot leaves it at 0.
                    if (fractionalLength <= 4) {
                        QuizAnswerWatcher.afterDecimalLength = fractionalLength
                    } else {
                        s.filters = arrayOf<InputFilter>(LengthFilter(totalLength))
                        // When five integer digits come before the dot, afterDecimalLength is set
                        // to 6.
                        if (s.toString().indexOf(".") == 5)
                            afterDecimalLength = 6
                    }
                }
            }
        }

        findViewById<ImageView>(com.connect.talnenia.R.id.imgStatus).setOnClickListener {
            // The position is read when the icon is tapped. The Yes handler later clears status
            // and review marks for that position, even if the page has changed meanwhile.
            val pos = ViewPagerAdapter.selectedPosition
            val title = AppUtility.createWindowTitle(
                this@QuizActivity,
                ViewPagerAdapter.questionNumber, context.resources.getString(R.string.mark_review)
            )
            val builder = AlertDialog.Builder(this@QuizActivity)
            builder.setCustomTitle(title)
            builder.setMessage(context.resources.getString(R.string.clear_status_msg))
                .setCancelable(false)
                .setPositiveButton(
                    context.resources.getString(R.string.yes)
                ) { dialog: DialogInterface?, id: Int ->
                    getPagerAdapter().notifyDataSetChanged()
                    statusMap.remove(
                        pos
                    )
                    markReview.remove(pos)
                    // The review ids are cached again after removal, so the cache drops this
                    // position.
                    cacheMarkReviewId()
                    if (Const.isStickyHeaderVisible)
                        setStatusNextPrev()
                    showNextItem("back")
                }
                .setNegativeButton(
                    context.resources.getString(R.string.no)
                ) { dialog: DialogInterface, _: Int -> dialog.cancel() }
            val alert = builder.create()
            alert.show()
            val attrib = alert.window!!.attributes
            val window = alert.window
            attrib.format = PixelFormat.TRANSLUCENT
            // The fixed popup size from dimens is applied after show().
            attrib.width = context.resources.getDimensionPixelSize(
                R.dimen._busy_popup_w
            )
            attrib.height = context.resources.getDimensionPixelSize(
                R.dimen._status_popup_h
            )
            window!!.attributes = attrib
        }
    }
}
