package com.talnenia.connect.views.quiz

import android.os.CountDownTimer
import android.text.TextWatcher
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import butterknife.BindView
import com.chirm.connect.R
import com.talnenia.connect.model.quiz.AnswersType
import com.talnenia.connect.model.quiz.DataItem
import com.talnenia.connect.model.quiz.RespQuizQuestions
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.DetectHtml
import com.talnenia.connect.utils.Utils
import katex.hourglass.`in`.mathlib.MathView
import org.koin.android.ext.android.inject
import retrofit2.Retrofit

class QuizActivity : AppCompatActivity() {

    // Utils - Instances are created on demand
    private val utils: Utils by inject()
    private val detectHtml: DetectHtml by inject()
    /**
     * Set when the activity object is constructed, before onCreate runs, so it marks construction
     * time rather than when the quiz first appears.
     */
    var qod_start_tym = System.currentTimeMillis()
    var startTym: Long = 0
    var millisec: Long = 0
    var minutes: Long = 0
    var currentPos: Int = 0
    /**
     * Reading either list before it is assigned throws UninitializedPropertyAccessException, so it
     * must be set before any question is indexed.
     */
    lateinit var ansList: List<String>
    lateinit var respData: List<DataItem>
    lateinit var retrofit: Retrofit
    /**
     * These views stay unset until ButterKnife binds them to the inflated layout. Touching one
     * earlier throws UninitializedPropertyAccessException.
     */
    @BindView(R.id.llNoInternet) lateinit var llNoInternet: LinearLayout
    @BindView(R.id.tvFinish) lateinit var tvFinish: TextView
    @BindView(R.id.wbQuestion) lateinit var wbQuestion: WebView
    @BindView(R.id.wbMathQue) lateinit var wbMathQue: MathView
    @BindView(R.id.user_answer) lateinit var user_answer: EditText
    @BindView(R.id.llOptionsLayout) lateinit var llOptionsLayout: LinearLayout
    @BindView(R.id.que_prev) lateinit var que_prev: RelativeLayout
    @BindView(R.id.que_next) lateinit var que_next: RelativeLayout
    var quiz_Id: String? = ""
    var is2021 = false
    var answerWatcher: TextWatcher? = null
    private var countDownTimer: CountDownTimer? = null
    /**
     * Resolved eagerly during construction, unlike the injected fields above.
     */
    val userService: UserService = ApiUtils.getUserService()
    var respQuizQuestions = RespQuizQuestions()
    var subNameList: ArrayList<String> = arrayListOf()
    var qIdList: ArrayList<String> = arrayListOf()
    /**
     * Values are typed Any, so readers must cast them back to the stored type.
     */
    var countHashMap = HashMap<String, Any>()
    var subjectNameMap = HashMap<String, String>()
    var subjectIdList = ArrayList<String>()
    var localCountHashMap = HashMap<String, Any>()
    var localList = HashMap<String, ArrayList<String>>()
    var answerMap = HashMap<String, AnswersType>()
    var phyNumeralsList: ArrayList<String> = arrayListOf()
    var chemNumeralsList: ArrayList<String> = arrayListOf()
    var mathsNumeralsList: ArrayList<String> = arrayListOf()
    var limitMap = HashMap<String, Any>()
    var subMap = HashMap<String, List<DataItem>>()

    private var timeBelow5 = false
}
