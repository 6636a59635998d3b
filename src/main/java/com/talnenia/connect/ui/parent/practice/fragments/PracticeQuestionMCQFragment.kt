/*
 * Shows one multiple-choice practice question with four options, reveals the answer on demand and
 * reports the chosen option to the server. onViewCreated reads the question from the arguments and
 * renders the question and each option. A question with isLatex set is drawn in a MathView, and
 * any other question in a WebView. Tapping an option highlights it and records the choice in map
 * through prepResponse. The first press of the submit button shows the solution, marks the right
 * and wrong options, updates the shared counters in Constants, posts PauseTimer and sends map
 * through callStorePracticeApi. Every later press posts NextQueEvent. A one-second interval driven
 * by setMenuVisibility counts timeTaken, and each tap copies the current count into the response.
 */
package com.talnenia.connect.ui.parent.practice.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.gson.GsonBuilder
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.data.model.quiz.QuestionPractice
import com.talnenia.connect.model.practice.ReqStorePractice
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.DetectHtml
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.NextQueEvent
import com.talnenia.connect.utils.events.PauseTimer
import com.talnenia.connect.utils.zoomwebview.ZoomWebViewActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import katex.hourglass.`in`.mathlib.MathView
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Must be created through newInstance, because onViewCreated calls requireArguments and reads the
 * keys that newInstance stores.
 */
class PracticeQuestionMCQFragment : Fragment() {
    /**
     * Pending response built by prepResponse: practiceAttemptId, questionId, responseTime and
     * options. It is replaced with a new HashMap on every option tap and stays empty until the
     * first tap. The submit handler checks it, and callStorePracticeApi reads it.
     */
    private lateinit var map: HashMap<String, Any>
    /**
     * False until the first submit press, so that press reveals the solution. Once it is true,
     * every further press only asks for the next question.
     */
    private var loadNextQue: Boolean = false
    /**
     * Set once in onViewCreated from the serialized argument. All option lookups index its options
     * list at positions 0 to 3.
     */
    private lateinit var question_data: QuestionPractice
    /**
     * Option position from 1 to 4 of the last highlighted option, with 0 meaning none.
     * setRightAnswer compares it with the position of the correct option.
     */
    private var selectedPos: Int = 0
    private val utils: Utils by inject()
    /**
     * Seconds counter advanced by the interval in setMenuVisibility. prepResponse copies it at tap
     * time, so an option tapped at a count of 4 sends 4 even if submit is pressed much later.
     */
    private var timeTaken: Int = 1
    private val detectHtml: DetectHtml by inject()
    private val compositeDisposable = CompositeDisposable()
    private val applicationDao: ApplicationDao by inject()
    /**
     * Id of the last tapped or restored option, or "" before any selection. Both answer-marking
     * methods compare it with rightQueId.
     */
    private var userResponseId = ""
    /**
     * Id of the option flagged correct, filled by the loop in onViewCreated.
     */
    private var rightQueId = ""
    val userService: UserService = ApiUtils.userService

    /**
     * Only inflates the layout. All view lookups and listeners are set up in onViewCreated, after
     * the view exists.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_practice_question_mcq, container, false)
    }


    /**
     * Order matters here. question_data and rightQueId must be set before the stored status is
     * restored, because the restore step calls prepResponse and the option setters, which read
     * them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        map = HashMap()
        // The argument is cast to a non-null type, so a fragment created without the QUESTION key
        // throws at this point.
        question_data = requireArguments().getSerializable(QUESTION) as QuestionPractice

        // "no" is the question number that newInstance stored as count.
        requireView().findViewById<TextView>(ViewIds.tv_queNo).text = requireArguments().getInt("no").toString()

        // The loop keeps overwriting, so if several options are flagged correct, the last one
        // wins. For example, flags false, true, false, true give the id of options[3]. If no
        // option is flagged, rightQueId stays "".
        rightQueId = ""
        for (practice in question_data.options)
            if (practice.correct)
                rightQueId = practice.id



        requireView().findViewById<LinearLayout>(ViewIds.tvTapToZoomQ).setOnClickListener(View.OnClickListener {
            val i = Intent(context, ZoomWebViewActivity::class.java)
            i.putExtra("web view zoom", question_data.body)
            requireContext().startActivity(i)
        })

        requireView().findViewById<LinearLayout>(ViewIds.tvTapToZoomOp1).setOnClickListener(View.OnClickListener {
            val i = Intent(context, ZoomWebViewActivity::class.java)
            i.putExtra("web view zoom", question_data.options[0].value)
            requireContext().startActivity(i)
        })

        requireView().findViewById<LinearLayout>(ViewIds.tvTapToZoomOp2).setOnClickListener(View.OnClickListener {
            val i = Intent(context, ZoomWebViewActivity::class.java)
            i.putExtra("web view zoom", question_data.options[1].value)
            requireContext().startActivity(i)
        })

        requireView().findViewById<LinearLayout>(ViewIds.tvTapToZoomOp3).setOnClickListener(View.OnClickListener {
            val i = Intent(context, ZoomWebViewActivity::class.java)
            i.putExtra("web view zoom", question_data.options[2].value)
            requireContext().startActivity(i)
        })

        requireView().findViewById<LinearLayout>(ViewIds.tvTapToZoomOp4).setOnClickListener(View.OnClickListener {
            val i = Intent(context, ZoomWebViewActivity::class.java)
            i.putExtra("web view zoom", question_data.options[3].value)
            requireContext().startActivity(i)
        })

        requireView().findViewById<LinearLayout>(ViewIds.tvTapToZoomAns).setOnClickListener(View.OnClickListener {
            val i = Intent(context, ZoomWebViewActivity::class.java)
            i.putExtra("web view zoom", question_data.solution)
            requireContext().startActivity(i)
        })

        // Only the question WebView gets the larger default font size, and the option WebViews
        // keep the default. Setting a plain WebViewClient makes the WebView load pages itself
        // instead of handing them to another app.
        requireView().findViewById<WebView>(ViewIds.question_html).run {
            settings.defaultFontSize = 17
            settings.javaScriptEnabled = true
            webViewClient = object : WebViewClient() {}
        }
        requireView().findViewById<WebView>(ViewIds.option1_html).run {
            settings.javaScriptEnabled = true
            webViewClient = object : WebViewClient() {}
        }
        requireView().findViewById<WebView>(ViewIds.option2_html).run {
            settings.javaScriptEnabled = true
            webViewClient = object : WebViewClient() {}
        }
        requireView().findViewById<WebView>(ViewIds.option3_html).run {
            settings.javaScriptEnabled = true
            webViewClient = object : WebViewClient() {}
        }
        requireView().findViewById<WebView>(ViewIds.option4_html).run {
            settings.javaScriptEnabled = true
            webViewClient = object : WebViewClient() {}
        }



        // A stored status of 1 restores the highlight, selectedPos, userResponseId and map as a
        // tap on that option would. An optionId that matches none of the four ids restores nothing.
        applicationDao.getQuestionStatusById(question_data.id)?.run {
            if (ques_status == 1) {
                when (optionId) {
                    question_data.options[0].id -> {
                        selectedPos = 1
                        setOption1()
                        // prepResponse copies the current timeTaken, so a restored answer carries
                        // the count at view creation unless an option is tapped again.
                        prepResponse(question_data.options[0].id)
                    }
                    question_data.options[1].id -> {
                        selectedPos = 2
                        setOption2()
                        prepResponse(question_data.options[1].id)
                    }
                    question_data.options[2].id -> {
                        selectedPos = 3
                        setOption3()
                        prepResponse(question_data.options[2].id)
                    }
                    question_data.options[3].id -> {
                        selectedPos = 4
                        setOption4()
                        prepResponse(question_data.options[3].id)
                    }
                }
            }
        }



        // Applies the shared regular font from Utils to the submit button.
        requireView().findViewById<Button>(ViewIds.submit_answer).typeface = utils.regularFont

        // Index i in this array and in mathViews matches options[i], so the render loop can pair
        // each option with its two views.
        val webViews = arrayOf(
            requireView().findViewById<WebView>(ViewIds.option1_html),
            requireView().findViewById<WebView>(ViewIds.option2_html), requireView().findViewById<WebView>(
                ViewIds.option3_html), requireView().findViewById<WebView>(ViewIds.option4_html)
        )

        val mathViews = arrayOf(
            requireView().findViewById<MathView>(ViewIds.practiceMathViewOption1),
            requireView().findViewById<MathView>(ViewIds.practiceMathViewOption2),
            requireView().findViewById<MathView>(ViewIds.practiceMathViewOption3),
            requireView().findViewById<MathView>(ViewIds.practiceMathViewOption4)
        )


        // The loop indexes the four-element view arrays, so it relies on the question having at
        // most four options. For each option, only one of the two views is made visible.
        for (i in 0 until question_data.options.size) {

            // HTML content is loaded into the WebView as it is, and plain text is first wrapped by
            // utils.getHtmlString. In LaTeX mode, both branches hand the raw value to the
            // MathView.
            if (detectHtml.isHtml(question_data.options[i].value)) {
                // isLatex is forced non-null, so a question without the flag throws here.
                if (question_data.isLatex!!) {
                    mathViews[i].setDisplayText(question_data.options[i].value)
                    mathViews[i].visibility = View.VISIBLE
                } else {
                    webViews[i].visibility = View.VISIBLE
                    webViews[i].loadDataWithBaseURL(null, question_data.options[i].value, "text/html", null, null)
                }
            } else {
                if (question_data.isLatex!!) {
                    mathViews[i].setDisplayText(question_data.options[i].value)
                    mathViews[i].visibility = View.VISIBLE
                } else {
                    webViews[i].visibility = View.VISIBLE
                    webViews[i].loadDataWithBaseURL(null,
                        utils.getHtmlString(question_data.options[i].value),
                        "text/html",
                        null,
                        null)
                }
            }
        }



        // The question body follows the same rules as the options: a MathView when isLatex is set,
        // otherwise a WebView, with plain text wrapped by getHtmlString first.
        if (detectHtml.isHtml(question_data.body)) {
            if (question_data.isLatex!!) {
                requireView().findViewById<MathView>(ViewIds.practiceMathViewQ).setDisplayText(question_data.body)
                requireView().findViewById<MathView>(ViewIds.practiceMathViewQ).visibility = View.VISIBLE
            } else {
                requireView().findViewById<WebView>(ViewIds.question_html).visibility = View.VISIBLE
                requireView().findViewById<WebView>(ViewIds.question_html)
                    .loadDataWithBaseURL(null, question_data.body, "text/html", null, null)
            }
        } else {
            if (question_data.isLatex!!) {
                requireView().findViewById<MathView>(ViewIds.practiceMathViewQ)
                    .setDisplayText(question_data.body)
                requireView().findViewById<MathView>(ViewIds.practiceMathViewQ).visibility = View.VISIBLE
            } else {
                requireView().findViewById<WebView>(ViewIds.question_html).visibility = View.VISIBLE
                requireView().findViewById<WebView>(ViewIds.question_html).loadDataWithBaseURL(null,
                    utils.getHtmlString(question_data.body),
                    "text/html",
                    null,
                    null)
            }
        }




        // The button works in two phases, switched by loadNextQue: reveal and grade on the first
        // press, then advance on every later press.
        requireView().findViewById<Button>(ViewIds.submit_answer).setOnClickListener {

            // Second and later presses only post NextQueEvent. Moving to the next question is left
            // to whoever subscribes to that event.
            if (loadNextQue) {
                EventBus.getDefault().post(NextQueEvent())
                loadNextQue = true
            } else {
                // Shows the solution label, then renders the solution with the same MathView or
                // WebView choice used for the question body.
                requireView().findViewById<RegularTextView>(ViewIds.solution_textView).visibility = View.VISIBLE
                if (detectHtml.isHtml(question_data.solution))
                    if (question_data.isLatex!!) {
                        requireView().findViewById<MathView>(ViewIds.practiceMathViewAnswer).setDisplayText(question_data.solution)
                        requireView().findViewById<MathView>(ViewIds.practiceMathViewAnswer).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<WebView>(ViewIds.load_answer).visibility = View.VISIBLE
                        requireView().findViewById<WebView>(ViewIds.load_answer)
                            .loadDataWithBaseURL(null,
                                question_data.solution,
                                "text/html",
                                null,
                                null)
                    }
                else
                    if (question_data.isLatex!!) {
                        requireView().findViewById<MathView>(ViewIds.practiceMathViewAnswer)
                            .setDisplayText(question_data.solution)
                        requireView().findViewById<MathView>(ViewIds.practiceMathViewAnswer).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<WebView>(ViewIds.load_answer).visibility = View.VISIBLE
                        requireView().findViewById<WebView>(ViewIds.load_answer)
                            .loadDataWithBaseURL(null,
                                utils.getHtmlString(question_data.solution),
                                "text/html",
                                null,
                                null)
                    }

                // setRightAnswer must run before setWrongAnswer. For example, with ids a, b, c, d,
                // where c is correct and the user picked b (selectedPos 2), the first call shows
                // corrFrame_3 and the second colours option 2 red and adds 1 to INCORRECT_COUNT.
                setRightAnswer()
                setWrongAnswer()
                // PauseTimer is only posted to the event bus. The local interval that counts
                // timeTaken keeps running until setMenuVisibility(false) or onDestroy clears it.
                EventBus.getDefault().post(PauseTimer())
                loadNextQue = true
                // Relabels the button to match the next phase.
                requireView().findViewById<Button>(ViewIds.submit_answer).text = "Next"
                // Until an option is tapped, map is empty, so map["questionId"] is null and the
                // store call is skipped.
                if (map["questionId"] != null && map["questionId"] != "") {
                    // Sends the map that the last prepResponse built, so the response time sent is
                    // the count at tap time.
                    callStorePracticeApi()
                }
            }
        }




        // Opens the zoom screen with the raw question body and the isLatex flag, so that screen
        // can pick its own renderer.
        requireView().findViewById<LinearLayout>(ViewIds.tvTapToZoomQ).setOnClickListener {
            val intent = Intent(context, ZoomWebViewActivity::class.java)
            intent.putExtra("web view zoom", question_data.body)
            intent.putExtra("isLatex", question_data.isLatex)
            startActivity(intent)
        }



        // Each option zoom button is tied to a fixed position from 0 to 3 in options.
        requireView().findViewById<LinearLayout>(ViewIds.tvTapToZoomOp1).setOnClickListener {
            if (question_data.options[0] != null) {
                val intent = Intent(context, ZoomWebViewActivity::class.java)
                intent.putExtra("web view zoom", question_data.options[0].value)
                intent.putExtra("isLatex", question_data.isLatex)
                startActivity(intent)
            }
        }


        requireView().findViewById<LinearLayout>(ViewIds.tvTapToZoomOp2).setOnClickListener {
            if (question_data.options[1] != null) {
                val intent = Intent(context, ZoomWebViewActivity::class.java)
                intent.putExtra("web view zoom", question_data.options[1].value)
                intent.putExtra("isLatex", question_data.isLatex)
                startActivity(intent)
            }
        }
        requireView().findViewById<LinearLayout>(ViewIds.tvTapToZoomOp3).setOnClickListener {
            if (question_data.options[2] != null) {
                val intent = Intent(context, ZoomWebViewActivity::class.java)
                intent.putExtra("web view zoom", question_data.options[2].value)
                intent.putExtra("isLatex", question_data.isLatex)
                startActivity(intent)
            }
        }
        requireView().findViewById<LinearLayout>(ViewIds.tvTapToZoomOp4).setOnClickListener {
            if (question_data.options[3] != null) {
                val intent = Intent(context, ZoomWebViewActivity::class.java)
                intent.putExtra("web view zoom", question_data.options[3].value)
                intent.putExtra("isLatex", question_data.isLatex)
                startActivity(intent)
            }
        }
        // Each option tap sets selectedPos first, then the highlight, then prepResponse, which
        // updates userResponseId and rebuilds map. Tapping the same option again re-records
        // responseTime with the current count.
        requireView().findViewById<LinearLayout>(ViewIds.option1_click_web).setOnClickListener {
            selectedPos = 1
            setOption1()
            prepResponse(question_data.options[0].id)
        }

        requireView().findViewById<LinearLayout>(ViewIds.option2_click_web).setOnClickListener {
            selectedPos = 2
            setOption2()
            prepResponse(question_data.options[1].id)
        }

        requireView().findViewById<LinearLayout>(ViewIds.option3_click_web).setOnClickListener {
            selectedPos = 3
            setOption3()
            prepResponse(question_data.options[2].id)
        }

        requireView().findViewById<LinearLayout>(ViewIds.option4_click_web).setOnClickListener {
            selectedPos = 4
            setOption4()
            prepResponse(question_data.options[3].id)
        }

    }

    /**
     * Every call stops the running interval, and a call with visible = true starts a fresh
     * one-second interval that increments timeTaken. timeTaken starts at 1, so five seconds
     * visible gives 6.
     */
    override fun setMenuVisibility(visible: Boolean) {

        // clear disposes the running interval but, unlike dispose, leaves the container usable, so
        // the add below still works when the fragment becomes visible again.
        compositeDisposable.clear()
        if (visible) {
            // Observable.interval emits on a background scheduler. observeOn moves the increment
            // to the main thread, where prepResponse also reads timeTaken.
            val disposable = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    timeTaken++
                }
            compositeDisposable.add(disposable)
        }
        super.setMenuVisibility(visible)
    }

    /**
     * Clearing here stops the interval, so it does not keep ticking after the fragment is
     * destroyed.
     */
    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    companion object {
        /**
         * Bundle key under which newInstance stores the question and onViewCreated reads it back.
         */
        private const val QUESTION = "question_key"

        /**
         * Stores the question as a Serializable and count as "no" in the arguments. Arguments
         * survive fragment re-creation, which is why onViewCreated reads them from there.
         */
        fun newInstance(describable: QuestionPractice, count: Int): PracticeQuestionMCQFragment {
            val practiceQuestionFragment = PracticeQuestionMCQFragment()
            val bundle = Bundle()

            bundle.putSerializable(QUESTION, describable)
            bundle.putInt("no", count)
            bundle.putBoolean("last_element", false)
            practiceQuestionFragment.arguments = bundle

            return practiceQuestionFragment
        }
    }


    /**
     * Builds a new map on every call, so only the latest choice is kept. For example, tapping an
     * option with id "b" at a timeTaken of 7 gives questionId set to the question id, responseTime
     * 7 and options ["b"]. A null id leaves options empty and userResponseId unchanged.
     */
    private fun prepResponse(optiondId: String?) {
        map = HashMap()
        val selectedOptions: MutableList<String> = ArrayList()
        if (optiondId != null) {
            selectedOptions.add(optiondId)
        }

        val options = GsonBuilder().create().toJsonTree(selectedOptions).asJsonArray

        // This copy of the attempt id is not the one sent: callStorePracticeApi reads
        // utils.currentAttemptId again when it sends.
        map["practiceAttemptId"] = utils.currentAttemptId
        map["questionId"] = question_data!!.id
        map["responseTime"] = timeTaken
        // Stored as a Kotlin list, which callStorePracticeApi later casts back to List<String>.
        map["options"] = selectedOptions

        if (optiondId != null) {
            userResponseId = optiondId
        }

    }

    /**
     * Saves the four paddings first, because setBackgroundResource can replace the view's padding
     * with the padding of the new drawable. Restoring them keeps the option rows the same size
     * when the highlight changes.
     */
    private fun setViewBackgroundWithoutResettingPadding(v: View, backgroundResId: Int) {
        val paddingBottom = v.paddingBottom
        val paddingLeft = v.paddingLeft
        val paddingRight = v.paddingRight
        val paddingTop = v.paddingTop
        v.setBackgroundResource(backgroundResId)
        v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    }


    /**
     * Highlights option 1 and resets options 2 to 4, both through the MathView and WebView colours
     * and through the background of the clickable row. Each call reloads all four option WebViews
     * through makeSelection and makeDeselection.
     */
    private fun setOption1() {
        makeSelection(
            requireView().findViewById(ViewIds.practiceMathViewOption1),
            requireView().findViewById(ViewIds.option1_html)
        )
        makeDeselection(
            requireView().findViewById(ViewIds.practiceMathViewOption2),
            requireView().findViewById(ViewIds.option2_html)
        )
        makeDeselection(
            requireView().findViewById(ViewIds.practiceMathViewOption3),
            requireView().findViewById(ViewIds.option3_html)
        )
        makeDeselection(
            requireView().findViewById(ViewIds.practiceMathViewOption4),
            requireView().findViewById(ViewIds.option4_html)
        )

        setViewBackgroundWithoutResettingPadding(requireView().findViewById(ViewIds.option1_click_web),
            R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(ViewIds.option2_click_web),
            R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(ViewIds.option3_click_web),
            R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(ViewIds.option4_click_web),
            R.drawable.rounded_border_textview)
    }

    /**
     * Same pattern as setOption1, with option 2 highlighted and the others reset to white and the
     * rounded border.
     */
    private fun setOption2() {
        makeDeselection(
            requireView().findViewById(ViewIds.practiceMathViewOption1),
            requireView().findViewById(ViewIds.option1_html)
        )
        makeSelection(
            requireView().findViewById(ViewIds.practiceMathViewOption2),
            requireView().findViewById(ViewIds.option2_html)
        )
        makeDeselection(
            requireView().findViewById(ViewIds.practiceMathViewOption3),
            requireView().findViewById(ViewIds.option3_html)
        )
        makeDeselection(
            requireView().findViewById(ViewIds.practiceMathViewOption4),
            requireView().findViewById(ViewIds.option4_html)
        )


        setViewBackgroundWithoutResettingPadding(requireView().findViewById(ViewIds.option2_click_web),
            R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(ViewIds.option1_click_web),
            R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(ViewIds.option3_click_web),
            R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(ViewIds.option4_click_web),
            R.drawable.rounded_border_textview)

    }

    /**
     * Same pattern as setOption1, with option 3 highlighted.
     */
    private fun setOption3() {
        makeDeselection(
            requireView().findViewById(ViewIds.practiceMathViewOption1),
            requireView().findViewById(ViewIds.option1_html)
        )
        makeDeselection(
            requireView().findViewById(ViewIds.practiceMathViewOption2),
            requireView().findViewById(ViewIds.option2_html)
        )
        makeSelection(
            requireView().findViewById(ViewIds.practiceMathViewOption3),
            requireView().findViewById(ViewIds.option3_html)
        )
        makeDeselection(
            requireView().findViewById(ViewIds.practiceMathViewOption4),
            requireView().findViewById(ViewIds.option4_html)
        )


        setViewBackgroundWithoutResettingPadding(requireView().findViewById(ViewIds.option3_click_web),
            R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(ViewIds.option1_click_web),
            R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(ViewIds.option2_click_web),
            R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(ViewIds.option4_click_web),
            R.drawable.rounded_border_textview)

    }

    /**
     * Same pattern as setOption1, with option 4 highlighted.
     */
    private fun setOption4() {
        makeDeselection(
            requireView().findViewById(ViewIds.practiceMathViewOption1),
            requireView().findViewById(ViewIds.option1_html)
        )
        makeDeselection(
            requireView().findViewById(ViewIds.practiceMathViewOption2),
            requireView().findViewById(ViewIds.option2_html)
        )
        makeDeselection(
            requireView().findViewById(ViewIds.practiceMathViewOption3),
            requireView().findViewById(ViewIds.option3_html)
        )
        makeSelection(
            requireView().findViewById(ViewIds.practiceMathViewOption4),
            requireView().findViewById(ViewIds.option4_html)
        )


        setViewBackgroundWithoutResettingPadding(requireView().findViewById(ViewIds.option4_click_web),
            R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(ViewIds.option2_click_web),
            R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(ViewIds.option3_click_web),
            R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(ViewIds.option1_click_web),
            R.drawable.rounded_border_textview)
    }

    /**
     * Marks the chosen option's MathView and WebView and bumps the shared INCORRECT_COUNT. With no
     * selection, userResponseId is "" and matches no option id, so nothing is marked or counted.
     */
    private fun setWrongAnswer() {

        // The outer check leaves out a correct pick, and the else-if chain matches at most one
        // position, so INCORRECT_COUNT rises by at most 1 per call.
        if (userResponseId != rightQueId) {
            if (userResponseId == question_data!!.options[0].id) {
                showIncorrect(requireView().findViewById(ViewIds.practiceMathViewOption1))
                colorOptionWebView(requireView().findViewById(ViewIds.option1_html), R.color.incorrect_color)
                Constants.INCORRECT_COUNT++;
            } else if (userResponseId == question_data.options[1].id) {
                showIncorrect(requireView().findViewById(ViewIds.practiceMathViewOption2))
                colorOptionWebView(requireView().findViewById(ViewIds.option2_html), R.color.incorrect_color)
                Constants.INCORRECT_COUNT++;
            } else if (userResponseId == question_data.options[2].id) {
                showIncorrect(requireView().findViewById(ViewIds.practiceMathViewOption3))
                colorOptionWebView(requireView().findViewById(ViewIds.option3_html), R.color.incorrect_color)
                Constants.INCORRECT_COUNT++;
            } else if (userResponseId == question_data.options[3].id) {
                showIncorrect(requireView().findViewById(ViewIds.practiceMathViewOption4))
                colorOptionWebView(requireView().findViewById(ViewIds.option4_html), R.color.incorrect_color)
                Constants.INCORRECT_COUNT++;
            }
        }

    }

    /**
     * Runs before setWrongAnswer on submit and increments the shared RIGHT_COUNT on a match. The
     * chosen option gets the correct colour only when selectedPos points at the right option.
     * Otherwise that option's corrFrame is shown.
     */
    private fun setRightAnswer() {


        // With no selection, both ids are compared as they stand. For example, a tapped id equal
        // to the correct id adds exactly 1 to RIGHT_COUNT.
        if (userResponseId == rightQueId) {
            Constants.RIGHT_COUNT++
        }



        // Finds the position of the correct option, then either colours the user's matching pick
        // green or reveals that position's corrFrame overlay when the user chose something else.
        if (rightQueId == question_data!!.options[0].id) {
            if (selectedPos == 1) {
                showCorrect(requireView().findViewById(ViewIds.practiceMathViewOption1))
                colorOptionWebView(requireView().findViewById(ViewIds.option1_html), R.color.correct_color)
            } else
            requireView().findViewById<RelativeLayout>(ViewIds.corrFrame_1).visibility = View.VISIBLE
        } else if (rightQueId == question_data.options[1].id) {
            if (selectedPos == 2) {
                showCorrect(requireView().findViewById(ViewIds.practiceMathViewOption2))
                colorOptionWebView(requireView().findViewById(ViewIds.option2_html), R.color.correct_color)
            } else
            requireView().findViewById<RelativeLayout>(ViewIds.corrFrame_2).visibility = View.VISIBLE
        } else if (rightQueId == question_data.options[2].id) {
            if (selectedPos == 3) {
                showCorrect(requireView().findViewById(ViewIds.practiceMathViewOption3))
                colorOptionWebView(requireView().findViewById(ViewIds.option3_html), R.color.correct_color)
            } else
            requireView().findViewById<RelativeLayout>(ViewIds.corrFrame_3).visibility = View.VISIBLE
        } else if (rightQueId == question_data.options[3].id) {
            if (selectedPos == 4) {
                showCorrect(requireView().findViewById(ViewIds.practiceMathViewOption4))
                colorOptionWebView(requireView().findViewById(ViewIds.option4_html), R.color.correct_color)
            } else
            requireView().findViewById<RelativeLayout>(ViewIds.corrFrame_4).visibility = View.VISIBLE
        }

    }

    /**
     * Colours the WebView and then reloads it with a fresh client. When the fragment is detached
     * and context is null, the recolouring is skipped but the reload still happens.
     */
    fun makeSelection(mathView: MathView, webview: WebView) {

        context?.let {
            webview.setBackgroundColor(ContextCompat.getColor(it, R.color.selected_pratice_color))
        }

        webview.webViewClient = object : WebViewClient() {}
        webview.reload()

        context?.let {
            mathView.setBackgroundColor(ContextCompat
                .getColor(it, R.color.selected_pratice_color))
        }

    }

    /**
     * Mirror of makeSelection that resets both views to white.
     */
    fun makeDeselection(mathView: MathView, webView: WebView) {

        context?.let {
            webView.setBackgroundColor(ContextCompat.getColor(it, R.color.white))
        }

        webView.webViewClient = object : WebViewClient() {}
        webView.reload()

        context?.let {
            mathView.setBackgroundColor(ContextCompat
                .getColor(it, R.color.white))
        }

    }

    /**
     * Only the MathView is recoloured; colorOptionWebView recolours the WebView that shows the
     * option in non-LaTeX mode.
     */
    fun showCorrect(mathView: MathView) {

        context?.let {
            mathView.setBackgroundColor(ContextCompat
                .getColor(it, R.color.correct_color))
        }

    }

    /**
     * Same recolour-and-reload steps as makeSelection, but with the colour chosen by the caller.
     * The grading methods pass the correct or incorrect colour.
     */
    private fun colorOptionWebView(webView: WebView, colorRes: Int) {
        context?.let {
            webView.setBackgroundColor(ContextCompat.getColor(it, colorRes))
        }
        webView.webViewClient = object : WebViewClient() {}
        webView.reload()
    }

    /**
     * Counterpart of showCorrect that uses the incorrect colour on the MathView.
     */
    fun showIncorrect(mathView: MathView) {

        context?.let {
            mathView.setBackgroundColor(ContextCompat
                .getColor(it, R.color.incorrect_color))
        }

    }


    /**
     * Builds a ReqStorePractice from map plus a fresh attempt id and the fixed type "MCQ", then
     * sends it with enqueue, which returns at once and runs the call off the main thread.
     */
    fun callStorePracticeApi() {
        // The stored token is sent with the "Bearer " prefix in the header argument.
        val access_token = "Bearer " + Prefs.getString("token", " ")
        val storePractice = ReqStorePractice()
        // The cast matches what prepResponse stores. If map is empty, the nullable casts give null
        // fields.
        storePractice.options = map["options"] as List<String>?
        storePractice.practiceAttemptId = utils.currentAttemptId
        storePractice.questionId = map["questionId"] as String?
        storePractice.questionType = "MCQ"
        // This is the timeTaken value captured at the last option tap, not at the submit press.
        storePractice.responseTime = map["responseTime"] as Int?
        userService.storePracticeResponse(access_token, storePractice).enqueue(
            object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                }
            }
        )
    }

}
