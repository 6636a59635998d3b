/*
 * Shows one multiple-choice question with four options that the user can toggle. On Next or
 * Previous it either sends the selection to the server or stores it locally, then posts a
 * navigation event on EventBus. newInstance packs the question and resume data into arguments;
 * onViewCreated reads them, restores earlier selections from the local DAO and optionally from
 * server resume data, loads every text into WebViews and wires the listeners. The selection lives
 * in optionsList and is copied into QuizActivity's shared fields. Send outcomes arrive through
 * QuizFetchViewModel's LiveData: success records status 1, and failure records status 5 and
 * requeues the answer offline.
 */
package com.talnenia.connect.ui.parent.instructions.quiz.fragments

import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.gson.GsonBuilder
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.data.model.quiz.Question
import com.talnenia.connect.data.model.quiz.QuizUserResponse
import com.talnenia.connect.data.model.quiz.Type
import com.talnenia.connect.model.RespResumeQuiz
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.ui.parent.instructions.quiz.QuizActivity
import com.talnenia.connect.ui.parent.instructions.quiz.QuizFetchViewModel
import com.talnenia.connect.utils.DetectHtml
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.NextQueEvent
import com.talnenia.connect.utils.events.PreviousQueEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit

/**
 * One instance handles one question. Per-question state sits in instance fields, while values
 * other code needs are copied into QuizActivity fields reached through the class name.
 */
class QuestionMCQFragment : Fragment() {
    private val utils by inject<Utils>()
    private val quizFetchViewModel: QuizFetchViewModel by inject()
    /**
     * Assigned from the arguments at the start of onViewCreated; every helper below reads it, so
     * none of them may run before that. Options are read by index 0 to 3 with no bounds check, so
     * a question is expected to carry at least four options.
     */
    private lateinit var question_data: Question
    /**
     * Request body for the latest send, rebuilt by prepResponse or prepStoreResponseOffline on
     * each Next or Previous click that has a selection. The error observers read it again later to
     * requeue the answer, so it must be built before sendResponseToServer is called.
     */
    private lateinit var map: HashMap<String, Any>
    /**
     * Seconds spent on this question. It starts at 1 and rises once per tick of the interval in
     * setMenuVisibility, and it is never reset, so hiding and showing the question again keeps
     * adding to it. After five visible seconds it is 6, and that value goes out as responseTime.
     */
    private var timeTaken = 1
    /**
     * Must equal QUESTION in the companion object, because newInstance writes the question under
     * that key and onViewCreated reads it back under this one.
     */
    private val questionKey = "question_key"
    private val detectHtml by inject<DetectHtml>()
    /**
     * Holds only the one-second timer subscription. Once dispose has been called on it, RxJava
     * disposes anything added afterwards straight away, so a later interval from setMenuVisibility
     * does not tick for this instance.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Ids of the options currently selected. As a set it keeps one entry when the same option is
     * restored and then toggled on again. mutableSetOf keeps insertion order, so the JSON array
     * and the stored string list ids in the order they were picked: picking option 3 and then
     * option 1 gives "[id3, id1]".
     */
    private val optionsList: MutableSet<String> = mutableSetOf()

    private val applicationDao: ApplicationDao by inject()
    var sendNxt: Boolean = true
    /**
     * Lets sendPrevResp post at most one PreviousQueEvent each time the page becomes visible;
     * setUserVisibleHint sets it back to true.
     */
    var sendPrev: Boolean =true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_question_mcq, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments written by newInstance are read back here. The casts are unchecked, so the
        // bundle must hold exactly these types.
        question_data = requireArguments().getSerializable(questionKey) as Question
        val queNo = requireView().findViewById<TextView>(ViewIds.tv_queNo)
        queNo.text = requireArguments().getInt("no").toString() + ". "
        responselist = requireArguments().getSerializable("option_list") as ArrayList<RespResumeQuiz>
        attemptedQuestionsList = requireArguments().getSerializable("answered_list") as ArrayList<String>

        bodyMap = requireArguments().getSerializable("Passage Body") as Map<String, Type>


        // Clears the shared answer holders so that values left by the previously shown question do
        // not remain while this one builds its own.
        QuizActivity.answermap.clear()
        QuizActivity.mcqOptionList.clear()

        // JavaScript is enabled for the question and all four options. Each WebView gets a plain
        // WebViewClient, so any page load it triggers stays inside the WebView instead of opening
        // another app.
        requireView().findViewById<WebView>(ViewIds.question_html).settings.defaultFontSize = 17
        requireView().findViewById<WebView>(ViewIds.question_html).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(ViewIds.question_html).webViewClient = object : WebViewClient() {}

        requireView().findViewById<WebView>(ViewIds.option1_html).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(ViewIds.option1_html).webViewClient = object : WebViewClient() {}

        requireView().findViewById<WebView>(ViewIds.option2_html).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(ViewIds.option2_html).webViewClient = object : WebViewClient() {}

        requireView().findViewById<WebView>(ViewIds.option3_html).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(ViewIds.option3_html).webViewClient = object : WebViewClient() {}

        requireView().findViewById<WebView>(ViewIds.option4_html).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(ViewIds.option4_html).webViewClient = object : WebViewClient() {}


        // On the last question only the label of the Next button changes; its click handling stays
        // the same.
        if (requireArguments().getBoolean("last_element")) {
            requireView().findViewById<TextView>(ViewIds.tvQueNext).text = "Finish"
        }

        // Numbering starts at 1 (the label above shows "1. "), so the first question has no
        // Previous button.
        if (requireArguments().getInt("no") == 1) {
            requireView().findViewById<RelativeLayout>(ViewIds.que_prev).visibility = View.GONE
        }

        val type = requireView().findViewById<RegularTextView>(ViewIds.question_type)
        type.text = question_data.questionType

        // Records which question is on screen for use by QuizActivity. Both pairs of fields get
        // the same id and type.
        QuizActivity.storeQuestionId = question_data.id
        QuizActivity.storeQuestionType = question_data.questionType

        QuizActivity.flagQuestionId = question_data.id
        QuizActivity.flagQuestionType = question_data.questionType

        //To display the passage's text :
        if (question_data.isPassage) {
            requireView().findViewById<WebView>(ViewIds.passageBody).visibility = View.VISIBLE
            requireView().findViewById<RegularTextView>(ViewIds.question_type).text = "Passage Question "
            // A passage question must have an entry for its id in bodyMap, otherwise the !!
            // throws. Text that the DetectHtml check accepts is loaded as it is; anything else is
            // first passed through utils.getHtmlString.
            val passageBody = bodyMap[question_data.id]!!.pBody
            if (detectHtml.isHtml(passageBody)) {
                requireView().findViewById<WebView>(ViewIds.passageBody).loadDataWithBaseURL(null, passageBody, "text/html", null, null)
            } else {
                val data = utils.getHtmlString(passageBody)
                requireView().findViewById<WebView>(ViewIds.passageBody).loadDataWithBaseURL(null, data, "text/html", "UTF-8", null)
            }
        }

        // Emptied before the restore below, so that after the setOptionN calls storeOption holds
        // only the ids selected for this question.
        QuizActivity.storeOption.clear()



        // Restores the selection saved on this device. Status 1 is written after a successful
        // send, and 5 when the answer was stored offline or the send failed. optionId holds the
        // set's toString, so each check is a substring search: "[a1, a3]" restores options 1 and
        // 3.
        val userResponse = applicationDao.getQuestionStatusById(question_data.id)
        if (userResponse != null && (userResponse.ques_status == 1 || userResponse.ques_status == 5)) {
            // The !! expects every saved row with status 1 or 5 to have an option string, which is
            // true of every row this class writes.
            if (userResponse.optionId!!.contains(question_data.options[0].id)) {
                if (!optionsList.contains(question_data.options[0].id)) {
                    optionsList.add(question_data.options[0].id)
                }
                setOption1()
            }
            if (userResponse.optionId!!.contains(question_data.options[1].id)) {
                if (!optionsList.contains(question_data.options[1].id)) {
                    optionsList.add(question_data.options[1].id)
                }
                setOption2()
            }
            if (userResponse.optionId!!.contains(question_data.options[2].id)) {
                if (!optionsList.contains(question_data.options[2].id)) {
                    optionsList.add(question_data.options[2].id)
                }
                setOption3()
            }
            if (userResponse.optionId!!.contains(question_data.options[3].id)) {
                if (!optionsList.contains(question_data.options[3].id)) {
                    optionsList.add(question_data.options[3].id)
                }
                setOption4()
            }
        }

        // A second restore, from server resume data, runs only when the preference stored under
        // the key "false" is true and the question is in the attempted list. Only responselist[0]
        // is read. Each option id in the matching response selects the option with that id, and
        // because optionsList is a set, options already restored above are not added twice.
        if (Prefs.getBoolean("false", false)) {
            if (attemptedQuestionsList.contains(question_data.id)) {
                for (item in responselist[0].responses!!) {
                    if (question_data.id == item!!.questionId) {
                        for (op in item.options!!) {
                            if (question_data.options[0].id == op) {
                                optionOneSelected()
                            } else if (question_data.options[1].id == op) {
                                optionTwoSelected()
                            } else if (question_data.options[2].id == op) {
                                optionThreeSelected()
                            } else if (question_data.options[3].id == op) {
                                optionFourSelected()
                            }
                        }
                    }
                }
            }
        }


        // Each option, and then the question body, is loaded the same way. Markup that the
        // DetectHtml check accepts goes in unchanged, other text is wrapped by
        // utils.getHtmlString, and both use UTF-8.
        if (detectHtml.isHtml(question_data.options[0].value)) {
            requireView().findViewById<WebView>(ViewIds.option1_html).loadDataWithBaseURL(null, question_data.options[0].value, "text/html", "UTF-8", null)
        } else {
            val data = utils.getHtmlString(question_data.options[0].value)

            requireView().findViewById<WebView>(ViewIds.option1_html).loadDataWithBaseURL(null, data, "text/html", "UTF-8", null)
        }

        if (detectHtml.isHtml(question_data.options[1].value)) {
            requireView().findViewById<WebView>(ViewIds.option2_html).loadDataWithBaseURL(null, question_data.options[1].value, "text/html", "UTF-8", null)
        } else {
            val data = utils.getHtmlString(question_data.options[1].value)

            requireView().findViewById<WebView>(ViewIds.option2_html).loadDataWithBaseURL(null, data, "text/html", "UTF-8", null)
        }

        if (detectHtml.isHtml(question_data.options[2].value)) {
            requireView().findViewById<WebView>(ViewIds.option3_html).loadDataWithBaseURL(null, question_data.options[2].value, "text/html", "UTF-8", null)
        } else {
            val data = utils.getHtmlString(question_data.options[2].value)

            requireView().findViewById<WebView>(ViewIds.option3_html).loadDataWithBaseURL(null, data, "text/html", "UTF-8", null)
        }

        if (detectHtml.isHtml(question_data.options[3].value)) {
            requireView().findViewById<WebView>(ViewIds.option4_html).loadDataWithBaseURL(null, question_data.options[3].value, "text/html", "UTF-8", null)
        } else {
            val data = utils.getHtmlString(question_data.options[3].value)

            requireView().findViewById<WebView>(ViewIds.option4_html).loadDataWithBaseURL(null, data, "text/html", "UTF-8", null)
        }

        if (detectHtml.isHtml(question_data.body)) {
            requireView().findViewById<WebView>(ViewIds.question_html).loadDataWithBaseURL(null, question_data.body, "text/html", "UTF-8", null)
        } else {
            val data = utils.getHtmlString(question_data.body)

            requireView().findViewById<WebView>(ViewIds.question_html).loadDataWithBaseURL(null, data, "text/html", "UTF-8", null)
        }

        // Next: resetting clickCount lets this click post one NextQueEvent. The button is hidden
        // while a send is pending so it cannot be tapped again, and each outcome below shows it
        // again.
        requireView().findViewById<RelativeLayout>(ViewIds.que_next).setOnClickListener {
            clickCount = 0
            if (requireView().findViewById<RelativeLayout>(ViewIds.que_next) != null) {
                requireView().findViewById<RelativeLayout>(ViewIds.que_next).visibility = View.INVISIBLE
            }
            // With nothing selected, nothing is saved or sent and the quiz just moves on.
            if (optionsList.isEmpty()) {
                sendNextResp()
                if (requireView().findViewById<RelativeLayout>(ViewIds.que_next) != null) {

                    requireView().findViewById<RelativeLayout>(ViewIds.que_next).visibility = View.VISIBLE
                }
            } else {
                // availability is QuizActivity's network flag. When it is false, the answer is
                // stored locally and queued for later.
                if (QuizActivity.availability) {

                    prepResponse(optionsList)

                    val tempArrayList = ArrayList<String>()
                    val tempHashMap = HashMap<String, Any>()

                    tempArrayList.addAll(QuizActivity.offlineIdList)
                    tempHashMap.putAll(QuizActivity.offlineAnswersMap)

                    // If an earlier offline save or an option tap queued this question, it is
                    // taken out of both offline collections before the live send, so the queue
                    // does not send the answer a second time. The collections are filtered as
                    // copies and then written back over the cleared originals.
                    if (tempArrayList.contains(question_data.id)) {

                        tempHashMap.remove(question_data.id)
                        tempArrayList.remove(question_data.id)

                        QuizActivity.offlineIdList.clear()
                        QuizActivity.offlineAnswersMap.clear()

                        QuizActivity.offlineIdList.addAll(tempArrayList)
                        QuizActivity.offlineAnswersMap.putAll(tempHashMap as Map<String, Map<String, Any?>>)


                        // LiveData replays its current value to a newly registered observer. The
                        // previous reply is kept, and any value identical to it is ignored, so the
                        // observer acts only on the reply to this send. Removing the old observers
                        // first stops the observers from earlier clicks from firing as well.
                        val lastReply = quizFetchViewModel.submittedResponse().value
                        clearReplyObservers()
                        quizFetchViewModel.sendResponseToServer(map)
                        quizFetchViewModel.submittedResponse().observe(this, Observer {
                            // On success the local row is marked sent with status 1, keyed by the
                            // question id from the reply, and the page moves on. Disposing the
                            // composite stops the response timer for good.
                            if (it != null && it !== lastReply) {
                                val quizUserResponse = QuizUserResponse()
                                quizUserResponse.ques_id = it.questionId
                                quizUserResponse.optionId = optionsList.toString()
                                quizUserResponse.ques_status = 1
                                applicationDao.updateUserResponse(quizUserResponse)
                                sendNextResp()
                                if (requireView().findViewById<RelativeLayout>(ViewIds.que_next) != null) {

                                    requireView().findViewById<RelativeLayout>(ViewIds.que_next).visibility = View.VISIBLE
                                }
                                if (!compositeDisposable.isDisposed) compositeDisposable.dispose()
                            }
                        })
                        // On failure the answer is saved with status 5 and queued offline under
                        // this question's id, using the same map that was sent.
                        quizFetchViewModel.attemptIdError().observe(this, Observer {
                            val quizUserResponse = QuizUserResponse()
                            quizUserResponse.ques_id = question_data.id
                            quizUserResponse.optionId = optionsList.toString()
                            quizUserResponse.ques_status = 5
                            applicationDao.updateUserResponse(quizUserResponse)
                            // A failed send goes back in the offline queue, so finishing the quiz sends it again.
                            QuizActivity.queueOffline(question_data.id, map)
                            // view?. makes this a no-op if the view has already been destroyed.
                            view?.findViewById<RelativeLayout>(ViewIds.que_next)?.visibility = View.VISIBLE
                        })
                    } else {
                        // Same send and observers as above, for a question that had nothing in the
                        // offline queue.
                        val lastReply = quizFetchViewModel.submittedResponse().value
                        clearReplyObservers()
                        quizFetchViewModel.sendResponseToServer(map)
                        quizFetchViewModel.submittedResponse().observe(this, Observer {
                            if (it != null && it !== lastReply) {
                                val quizUserResponse = QuizUserResponse()
                                quizUserResponse.ques_id = it.questionId
                                quizUserResponse.optionId = optionsList.toString()
                                quizUserResponse.ques_status = 1
                                applicationDao.updateUserResponse(quizUserResponse)
                                sendNextResp()
                                if (requireView().findViewById<RelativeLayout>(ViewIds.que_next) != null) {

                                    requireView().findViewById<RelativeLayout>(ViewIds.que_next).visibility = View.VISIBLE
                                }
                                if (!compositeDisposable.isDisposed) compositeDisposable.dispose()
                            }
                        })
                        quizFetchViewModel.attemptIdError().observe(this, Observer {
                            val quizUserResponse = QuizUserResponse()
                            quizUserResponse.ques_id = question_data.id
                            quizUserResponse.optionId = optionsList.toString()
                            quizUserResponse.ques_status = 5
                            applicationDao.updateUserResponse(quizUserResponse)
                            // A failed send goes back in the offline queue, so finishing the quiz sends it again.
                            QuizActivity.queueOffline(question_data.id, map)
                            view?.findViewById<RelativeLayout>(ViewIds.que_next)?.visibility = View.VISIBLE
                        })
                    }
                } else {
                    // Offline: the answer is saved with status 5 and queued, and the page moves on
                    // at once without waiting for a reply.
                    prepStoreResponseOffline(optionsList)
                    sendNextResp()
                    if (requireView().findViewById<RelativeLayout>(ViewIds.que_next) != null) {

                        requireView().findViewById<RelativeLayout>(ViewIds.que_next).visibility = View.VISIBLE
                    }
                }

            }
        }
        // Previous follows Next step for step, with two differences: it posts PreviousQueEvent
        // guarded by sendPrev instead of clickCount, and it resets no guard before sending.
        requireView().findViewById<RelativeLayout>(ViewIds.que_prev).setOnClickListener {

            if (requireView().findViewById<RelativeLayout>(ViewIds.que_prev) != null) {
                requireView().findViewById<RelativeLayout>(ViewIds.que_prev).visibility = View.INVISIBLE
            }

            if (optionsList.isEmpty()) {
                sendPrevResp()
                if (requireView().findViewById<RelativeLayout>(ViewIds.que_prev) != null) {
                    requireView().findViewById<RelativeLayout>(ViewIds.que_prev).visibility = View.VISIBLE
                }
            } else {
                if (QuizActivity.availability) {

                    prepResponse(optionsList)
                    val tempArrayList = ArrayList<String>()
                    val tempHashMap = HashMap<String, Any>()

                    tempArrayList.addAll(QuizActivity.offlineIdList)
                    tempHashMap.putAll(QuizActivity.offlineAnswersMap)

                    // As on Next, a queued copy of this answer is dropped before the live send.
                    if (tempArrayList.contains(question_data.id)) {

                        tempHashMap.remove(question_data.id)
                        tempArrayList.remove(question_data.id)

                        QuizActivity.offlineIdList.clear()
                        QuizActivity.offlineAnswersMap.clear()

                        QuizActivity.offlineIdList.addAll(tempArrayList)
                        QuizActivity.offlineAnswersMap.putAll(tempHashMap as Map<String, Map<String, Any?>>)

                        val lastReply = quizFetchViewModel.submittedResponse().value
                        clearReplyObservers()
                        quizFetchViewModel.sendResponseToServer(map)
                        quizFetchViewModel.submittedResponse().observe(this, Observer {
                            if (it != null && it !== lastReply) {
                                val quizUserResponse = QuizUserResponse()
                                quizUserResponse.ques_id = it.questionId
                                quizUserResponse.optionId = optionsList.toString()
                                quizUserResponse.ques_status = 1
                                applicationDao.updateUserResponse(quizUserResponse)
                                sendPrevResp()
                                if (requireView().findViewById<RelativeLayout>(ViewIds.que_prev) != null) {
                                    requireView().findViewById<RelativeLayout>(ViewIds.que_prev).visibility = View.VISIBLE
                                }
                                if (!compositeDisposable.isDisposed) compositeDisposable.dispose()
                            }
                        })
                        quizFetchViewModel.attemptIdError().observe(this, Observer {
                            val quizUserResponse = QuizUserResponse()
                            quizUserResponse.ques_id = question_data.id
                            quizUserResponse.optionId = optionsList.toString()
                            quizUserResponse.ques_status = 5
                            applicationDao.updateUserResponse(quizUserResponse)
                            // A failed send goes back in the offline queue, so finishing the quiz sends it again.
                            QuizActivity.queueOffline(question_data.id, map)
                            view?.findViewById<RelativeLayout>(ViewIds.que_prev)?.visibility = View.VISIBLE
                        })
                    } else {
                        val lastReply = quizFetchViewModel.submittedResponse().value
                        clearReplyObservers()
                        quizFetchViewModel.sendResponseToServer(map)
                        quizFetchViewModel.submittedResponse().observe(this, Observer {
                            if (it != null && it !== lastReply) {
                                val quizUserResponse = QuizUserResponse()
                                quizUserResponse.ques_id = it.questionId
                                quizUserResponse.optionId = optionsList.toString()
                                quizUserResponse.ques_status = 1
                                applicationDao.updateUserResponse(quizUserResponse)
                                sendPrevResp()
                                if (requireView().findViewById<RelativeLayout>(ViewIds.que_prev) != null) {
                                    requireView().findViewById<RelativeLayout>(ViewIds.que_prev).visibility = View.VISIBLE
                                }
                                if (!compositeDisposable.isDisposed) compositeDisposable.dispose()
                            }
                        })
                        quizFetchViewModel.attemptIdError().observe(this, Observer {
                            val quizUserResponse = QuizUserResponse()
                            quizUserResponse.ques_id = question_data.id
                            quizUserResponse.optionId = optionsList.toString()
                            quizUserResponse.ques_status = 5
                            applicationDao.updateUserResponse(quizUserResponse)
                            // A failed send goes back in the offline queue, so finishing the quiz sends it again.
                            QuizActivity.queueOffline(question_data.id, map)
                            view?.findViewById<RelativeLayout>(ViewIds.que_prev)?.visibility = View.VISIBLE
                        })
                    }
                } else {
                    // Offline path for Previous, the same as the one for Next.
                    prepStoreResponseOffline(optionsList)
                    sendPrevResp()
                    if (requireView().findViewById<RelativeLayout>(ViewIds.que_prev) != null) {
                        requireView().findViewById<RelativeLayout>(ViewIds.que_prev).visibility = View.VISIBLE
                    }
                }

            }
        }

        // Tapping an option toggles it: the setOption1 flag decides between deselecting and
        // selecting, and optionsList follows. Afterwards the shared question type, id and option
        // list are refreshed, and the current selection is queued offline, so the queue holds the
        // latest choice even if Next is never pressed.
        requireView().findViewById<LinearLayout>(ViewIds.option1_click_web).setOnClickListener {
            if (setOption1) {
                deSetOption1()
                optionsList.remove(question_data.options[0].id)
            } else {
                setOption1()
                optionsList.add(question_data.options[0].id)
            }

            QuizActivity.questionType = "mcqquestion"
            QuizActivity.questionId = question_data.id

            // mcqOptionList is replaced as a whole, so after each tap it equals optionsList.
            QuizActivity.mcqOptionList.clear()
            QuizActivity.mcqOptionList.addAll(optionsList)

            prepFinishResponse(optionsList)
        }

        // Same toggle for the second option, at index 1.
        requireView().findViewById<LinearLayout>(ViewIds.option2_click_web).setOnClickListener {
            if (setOption2) {
                deSetOption2()
                optionsList.remove(question_data.options[1].id)

            } else {
                setOption2()
                optionsList.add(question_data.options[1].id)
            }

            QuizActivity.questionType = "mcqquestion"
            QuizActivity.questionId = question_data.id

            QuizActivity.mcqOptionList.clear()
            QuizActivity.mcqOptionList.addAll(optionsList)
            prepFinishResponse(optionsList)
        }

        // Same toggle for the third option, at index 2.
        requireView().findViewById<LinearLayout>(ViewIds.option3_click_web).setOnClickListener {
            if (setOption3) {
                deSetOption3()
                optionsList.remove(question_data.options[2].id)

            } else {
                setOption3()
                optionsList.add(question_data.options[2].id)
            }

            QuizActivity.questionType = "mcqquestion"
            QuizActivity.questionId = question_data.id

            QuizActivity.mcqOptionList.clear()
            QuizActivity.mcqOptionList.addAll(optionsList)
            prepFinishResponse(optionsList)
        }

        // Same toggle for the fourth option, at index 3.
        requireView().findViewById<LinearLayout>(ViewIds.option4_click_web).setOnClickListener {
            if (setOption4) {
                deSetOption4()
                optionsList.remove(question_data.options[3].id)
            } else {
                setOption4()
                optionsList.add(question_data.options[3].id)
            }

            QuizActivity.questionType = "mcqquestion"
            QuizActivity.questionId = question_data.id

            QuizActivity.mcqOptionList.clear()
            QuizActivity.mcqOptionList.addAll(optionsList)
            prepFinishResponse(optionsList)
        }
    }

    /**
     * True while the matching option is selected and its corrquizFrame is visible; the click
     * listeners read these to choose between select and deselect. Property initializers run at
     * construction, so all four are false before onViewCreated uses them.
     */
    private var setOption1 = false
    private var setOption2 = false
    private var setOption3 = false
    private var setOption4 = false


    // Counts the seconds spent on this question while it is shown
    override fun setMenuVisibility(visible: Boolean) {
        // Clearing first drops any interval still running, so showing the page twice does not
        // leave two timers each adding one per second.
        compositeDisposable.clear()
        if (visible) {
            // Ticks are delivered on the main thread, the same thread on which the click handlers
            // read timeTaken to build responses.
            val observable = Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe { timeTaken++ }
            compositeDisposable.add(observable)
        }
        super.setMenuVisibility(visible)
    }

    override fun onDestroy() {
        // Stops the timer when the fragment is destroyed.
        compositeDisposable.dispose()
        super.onDestroy()
    }

    /**
     * Removes every observer this fragment registered on both LiveData objects, so after each
     * click only the pair just added is active.
     */
    private fun clearReplyObservers() {
        quizFetchViewModel.submittedResponse().removeObservers(this)
        quizFetchViewModel.attemptIdError().removeObservers(this)
    }

    /**
     * Builds the server request body from the current selection. Gson turns the set into a JSON
     * array, so {a1, a3} becomes ["a1","a3"]. attemptId and quizId come from Utils, and
     * responseTime is the current timeTaken.
     */
    private fun prepResponse(optionsListArray: MutableSet<String>) {
        map = HashMap()

        val ans = GsonBuilder().create()
        val myCustomArray = ans.toJsonTree(optionsListArray)
        map["attemptId"] = utils.currentAttemptId
        map["questionId"] = question_data.id
        map["questionType"] = question_data.questionType
        map["responseTime"] = timeTaken
        map["options"] = myCustomArray.asJsonArray
        map["quizId"] = utils.currentQuizId

    }

    /**
     * Builds the same body as prepResponse. It then saves the selection locally with status 5, so
     * the selection is restored when the question reopens, and adds the body to QuizActivity's
     * offline queue.
     */
    private fun prepStoreResponseOffline(optionsListArray: MutableSet<String>) {
        map = HashMap()

        val ans = GsonBuilder().create()
        val myCustomArray = ans.toJsonTree(optionsListArray)
        map["attemptId"] = utils.currentAttemptId
        map["questionId"] = question_data.id
        map["questionType"] = question_data.questionType
        map["responseTime"] = timeTaken
        map["options"] = myCustomArray.asJsonArray
        map["quizId"] = utils.currentQuizId

        val offlineResponse = QuizUserResponse()
        offlineResponse.ques_id = question_data.id
        offlineResponse.optionId = optionsListArray.toString()
        offlineResponse.ques_status = 5
        applicationDao.updateUserResponse(offlineResponse)

        QuizActivity.queueOffline(question_data.id, map)
    }

    /**
     * setBackgroundResource can replace the view's padding with the padding of the new drawable,
     * so the four values are saved first and put back afterwards.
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
     * Marks option 1 as selected: its id goes into storeOption at most once, its frame is shown
     * and the flag is set. Adding the id to optionsList is left to the caller.
     */
    private fun setOption1() {
        if (!QuizActivity.storeOption.contains(question_data.options[0].id)) {
            QuizActivity.storeOption.add(question_data.options[0].id)
        }

        requireView().findViewById<RelativeLayout>(ViewIds.corrquizFrame_1).visibility = View.VISIBLE

        setOption1 = true
    }

    /**
     * Same as setOption1, for the option at index 1.
     */
    private fun setOption2() {
        if (!QuizActivity.storeOption.contains(question_data.options[1].id)) {
            QuizActivity.storeOption.add(question_data.options[1].id)
        }

        requireView().findViewById<RelativeLayout>(ViewIds.corrquizFrame_2).visibility = View.VISIBLE

        setOption2 = true

    }

    /**
     * Same as setOption1, for the option at index 2.
     */
    private fun setOption3() {
        if (!QuizActivity.storeOption.contains(question_data.options[2].id)) {
            QuizActivity.storeOption.add(question_data.options[2].id)
        }
        requireView().findViewById<RelativeLayout>(ViewIds.corrquizFrame_3).visibility = View.VISIBLE

        setOption3 = true

    }

    /**
     * Same as setOption1, for the option at index 3.
     */
    private fun setOption4() {
        if (!QuizActivity.storeOption.contains(question_data.options[3].id)) {
            QuizActivity.storeOption.add(question_data.options[3].id)
        }

        requireView().findViewById<RelativeLayout>(ViewIds.corrquizFrame_4).visibility = View.VISIBLE
        setOption4 = true
    }

    /**
     * Undoes setOption1: it removes the id from storeOption if present, hides the frame and clears
     * the flag. The caller removes the id from optionsList.
     */
    private fun deSetOption1() {
        if (QuizActivity.storeOption.contains(question_data.options[0].id)) {
            QuizActivity.storeOption.remove(question_data.options[0].id)
        }
        requireView().findViewById<RelativeLayout>(ViewIds.corrquizFrame_1).visibility = View.GONE
        setOption1 = false
    }

    /**
     * Undoes setOption2 in the same way.
     */
    private fun deSetOption2() {
        if (QuizActivity.storeOption.contains(question_data.options[1].id)) {
            QuizActivity.storeOption.remove(question_data.options[1].id)
        }
        requireView().findViewById<RelativeLayout>(ViewIds.corrquizFrame_2).visibility = View.GONE
        setOption2 = false
    }

    /**
     * Undoes setOption3 in the same way.
     */
    private fun deSetOption3() {
        if (QuizActivity.storeOption.contains(question_data.options[2].id)) {
            QuizActivity.storeOption.remove(question_data.options[2].id)
        }
        requireView().findViewById<RelativeLayout>(ViewIds.corrquizFrame_3).visibility = View.GONE
        setOption3 = false
    }

    /**
     * Undoes setOption4 in the same way.
     */
    private fun deSetOption4() {
        if (QuizActivity.storeOption.contains(question_data.options[3].id)) {
            QuizActivity.storeOption.remove(question_data.options[3].id)
        }
        requireView().findViewById<RelativeLayout>(ViewIds.corrquizFrame_4).visibility = View.GONE
        setOption4 = false
    }

    /**
     * Used by the restore from resume data. It selects option 1 and adds its id, which the set
     * ignores if the id is already there.
     */
    fun optionOneSelected() {
        setOption1()
        optionsList.add(question_data.options[0].id)


    }

    /**
     * Resume-data counterpart for the option at index 1.
     */
    fun optionTwoSelected() {
        setOption2()
        optionsList.add(question_data.options[1].id)
    }

    /**
     * Resume-data counterpart for the option at index 2.
     */
    fun optionThreeSelected() {
        setOption3()
        optionsList.add(question_data.options[2].id)
    }

    /**
     * Resume-data counterpart for the option at index 3.
     */
    fun optionFourSelected() {
        setOption4()
        optionsList.add(question_data.options[3].id)
    }

    /**
     * Returns true only if the connection succeeds and the server answers HTTP 200; any other
     * status, or an IOException, gives false. connectTimeout limits only the connect step. Android
     * rejects network calls made on the main thread, so this must run on a background thread.
     */
    fun checkInternet(): Boolean{
        try {
            val urlc = URL("https://google.com").openConnection() as HttpURLConnection
            urlc.connectTimeout = 10000
            urlc.connect()
            if (urlc.responseCode == 200) {
                return true
            }
        } catch (e1: IOException) {
            e1.printStackTrace()
        }

        return false
    }


    /**
     * Runs the same check off the main thread. onPostExecute runs on the main thread and passes
     * the result to QuizActivity.getInstance().
     */
    private class CheckNetworkOne : AsyncTask<Void, Void, Boolean>() {
        /**
         * The same reachability check as checkInternet, run on AsyncTask's background thread.
         */
        override fun doInBackground(vararg params: Void): Boolean {
            try {
                val urlc = URL("https://google.com").openConnection() as HttpURLConnection
                urlc.connectTimeout = 10000
                urlc.connect()
                if (urlc.responseCode == 200) {
                    return true
                }
            } catch (e1: IOException) {
                e1.printStackTrace()
            }

            return false
        }

        override fun onPostExecute(result: Boolean?) {
            if (result != null) {
                QuizActivity.getInstance().updateInternetStatus(result)
            }
        }
    }
    /**
     * Queues the current selection without sending or saving it. It uses a local map instead of
     * the field, so it does not replace the body that the error observer of a pending send may
     * still requeue.
     */
    private fun prepFinishResponse(optionsListArray: MutableSet<String>) {
         val map = HashMap<String, Any>()

        val ans = GsonBuilder().create()
        val myCustomArray = ans.toJsonTree(optionsListArray)
        map["attemptId"] = utils.currentAttemptId
        map["questionId"] = question_data.id
        map["questionType"] = question_data.questionType
        map["responseTime"] = timeTaken
        map["options"] = myCustomArray.asJsonArray
        map["quizId"] = utils.currentQuizId

        QuizActivity.queueOffline(question_data.id, map)
     }

    /**
     * Gate for sendNextResp: 0 allows one NextQueEvent, after which the value stays 1 until the
     * next Next click resets it.
     */
    var clickCount = 0

    /**
     * For example, a Next click with no selection posts one event and sets clickCount to 1; any
     * further call before the next click posts nothing.
     */
    fun sendNextResp() {
        if (clickCount==0) {
            clickCount++
            EventBus.getDefault().post(NextQueEvent())
        }

    }

    /**
     * Posts one PreviousQueEvent and then blocks further ones until setUserVisibleHint(true) sets
     * sendPrev back to true.
     */
    fun sendPrevResp() {
        if (sendPrev) {
            EventBus.getDefault().post(PreviousQueEvent())
            sendPrev = false
        }
    }

    /**
     * Both flags are set back to true whenever the page becomes visible to the user.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            sendNxt = true
            sendPrev = true
        }
    }
    companion object {
        private const val QUESTION = "question_key"
        /**
         * The arguments must use the keys onViewCreated reads: QUESTION for the question, "no" for
         * the number shown (1 means the first question), "last_element", "option_list",
         * "answered_list" and "Passage Body".
         */
        fun newInstance(
            describable: Question,
            position: Int,
            lastElement: Boolean,
            respList: ArrayList<RespResumeQuiz>,
            attemptedQuestionList: ArrayList<String>,
            map: HashMap<String, Type>
        ): QuestionMCQFragment {
            val fragment = QuestionMCQFragment()
            val bundle = Bundle()
            bundle.putSerializable(QUESTION, describable)
            bundle.putInt("no", position)
            bundle.putBoolean("last_element", lastElement)
            bundle.putSerializable("option_list", respList)
            bundle.putSerializable("answered_list", attemptedQuestionList)
            bundle.putSerializable("Passage Body", map)


            fragment.arguments = bundle
            return fragment

        }
    }

    /**
     * Set in onViewCreated from "option_list"; only the responses of its first element are read.
     */
    lateinit var responselist: ArrayList<RespResumeQuiz>
    /**
     * Set from "answered_list"; a question's id must be in it before any resume data is applied to
     * that question.
     */
    lateinit var attemptedQuestionsList: List<String>

    /**
     * Passage bodies keyed by question id, set from "Passage Body" and read only for passage
     * questions.
     */
    lateinit var bodyMap: Map<String, Type>

}
