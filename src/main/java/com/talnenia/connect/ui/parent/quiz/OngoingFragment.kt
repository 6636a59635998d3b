/*
 * Lists the ongoing quizzes for the stored organization and batch and opens a quiz's instruction
 * screen when the user taps it. Every request sends the same map: quizState "ongoing", orgId and
 * batchId read from Prefs at that moment, page 1 and limit 100. That map is built in
 * onViewCreated, on retry, on a batch event and in onResume, so a first display sends two
 * requests, one from onViewCreated and one from onResume. The success observer hides the progress
 * animation, toggles the empty view and rebinds the list. The error observer shows the no-internet
 * view with its retry. EventBus registration follows onStart and onStop, so batch changes arrive
 * only while the fragment is started.
 */
package com.talnenia.connect.ui.parent.quiz

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.airbnb.lottie.LottieAnimationView
import com.chirm.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.quizrevamp.model.display.DataItem
import com.talnenia.connect.quizrevamp.student.activity.QuizInstructionActivity
import com.talnenia.connect.quizrevamp.viewmodel.QuizViewModel
import com.talnenia.connect.ui.parent.dashboard.QuizzesAdapter
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.BatchEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

class OngoingFragment : Fragment() {

    /**
     * Filled by ButterKnife.bind in onCreateView, like the other bound views, so none of them may
     * be touched before the view is inflated.
     */
    @BindView(R.id.quiz_recycler)
    lateinit var quiz_recycler: RecyclerView

    @BindView(R.id.llBatchProgress)
    lateinit var llBatchProgress: LottieAnimationView

    @BindView(R.id.tvRetry)
    lateinit var tvRetry: TextView

    @BindView(R.id.ll_NoInternet)
    lateinit var ll_NoInternet: LinearLayout

    @BindView(R.id.ll_noOngoingQuiz)
    lateinit var ll_noOngoingQuiz: LinearLayout

    private val utils: Utils by inject()

    private val quizViewModel: QuizViewModel by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_ongoing, container, false)
        // Binding here comes before onViewCreated, which uses every bound view straight away.
        ButterKnife.bind(this, view)
        return view
    }

    var is2021 = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The progress animation runs until the first response or failure hides it.
        llBatchProgress.visibility = LinearLayout.VISIBLE
        llBatchProgress.playAnimation()


        var map = HashMap<String, Any>()
        map["quizState"] = "ongoing"
        var org = Prefs.getString("my_organization", "")
        map["orgId"] = org
        var batch = Prefs.getString("current_batch_id", "")
        map["batchId"] = batch
        // Only the first page, with at most 100 quizzes, is ever requested, and nothing here asks
        // for later pages.
        map["page"] = 1
        map["limit"] = 100
        quizViewModel.fetchQuizList(map)

        // Tied to viewLifecycleOwner, so the observers go away with the view rather than piling up
        // when the view is recreated.
        quizViewModel.respQuizListSuccess().observe(viewLifecycleOwner, {
            llBatchProgress.visibility = LinearLayout.GONE
            llBatchProgress.pauseAnimation()
            ll_NoInternet.visibility = LinearLayout.GONE
            // The list stays visible even for an empty result, and the no-quiz view is shown next
            // to it.
            quiz_recycler.visibility = LinearLayout.VISIBLE

            if (it.data!!.isEmpty()) {
                ll_noOngoingQuiz.visibility = LinearLayout.VISIBLE
            } else {
                ll_noOngoingQuiz.visibility = LinearLayout.GONE
            }
            // Each successful response builds a fresh adapter instead of updating the old one.
            setRv(it.data)
        })

        // A failed request stops the progress and shows the no-internet view with its retry.
        quizViewModel.quizError().observe(viewLifecycleOwner, {
            llBatchProgress.visibility = LinearLayout.GONE
            llBatchProgress.pauseAnimation()
            ll_NoInternet.visibility = LinearLayout.VISIBLE
        })

        // Retry rebuilds the map from Prefs, so it uses whatever batch is stored at tap time, and
        // it hides the no-internet view until the next result arrives.
        tvRetry.setOnClickListener {
            var map = HashMap<String, Any>()
            map["quizState"] = "ongoing"
            var org = Prefs.getString("my_organization", "")
            map["orgId"] = org
            var batch = Prefs.getString("current_batch_id", "")
            map["batchId"] = batch
            map["page"] = 1
            map["limit"] = 100
            quizViewModel.fetchQuizList(map)
            llBatchProgress.visibility = LinearLayout.VISIBLE
            llBatchProgress.playAnimation()
            ll_NoInternet.visibility = LinearLayout.GONE
        }


    }

    /**
     * Each quiz's click handler first sends a "Student Start Quiz" event with the organization and
     * quiz ids, then starts QuizInstructionActivity with the quiz id, instructions, duration,
     * batch id and name as extras.
     */
    fun setRv(it: List<DataItem>) {
        val quizzesAdapter = QuizzesAdapter(
            it as ArrayList<DataItem>,
            activity!!, "ongoing", utils,
        ) { quizItem ->
            val map = HashMap<String, Any>()
            val organization = Prefs.getString("my_organization", "")
            map["org_id"] = organization
            map["quiz_id"] = quizItem.id.toString()
            utils.sendDataToSegment(map, "Student Start Quiz", requireContext())
            val i = Intent(context, QuizInstructionActivity::class.java)
            i.putExtra("quiz_id", quizItem.id)
            i.putExtra("instructions", quizItem.instructions)
            i.putExtra("duration", quizItem.duration)
            // Read at click time, so it carries the batch id most recently stored, for example by
            // onMessageEvent.
            i.putExtra("batchID", Prefs.getString("current_batch_id", ""))
            i.putExtra("quiz_name", quizItem.name)
            startActivity(i)
        }
        quiz_recycler.layoutManager = LinearLayoutManager(context!!)
        quiz_recycler.adapter = quizzesAdapter
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(batchEvent: BatchEvent) {
        // Stores the new batch id before fetching, so this request, later onResume and retry
        // requests, and quiz launch extras all use it.
        Prefs.putString("current_batch_id", batchEvent.id)

        val map = HashMap<String, Any>()
        map["quizState"] = "ongoing"
        var org = Prefs.getString("my_organization", "")
        map["orgId"] = org
        var batch = Prefs.getString("current_batch_id", "")
        map["batchId"] = batch
        map["page"] = 1
        map["limit"] = 100
        quizViewModel.fetchQuizList(map)

    }

    /**
     * Fetches the list again on every resume, for example when the user comes back from a quiz
     * screen.
     */
    override fun onResume() {
        super.onResume()

        val map = HashMap<String, Any>()
        map["quizState"] = "ongoing"
        var org = Prefs.getString("my_organization", "")
        map["orgId"] = org
        var batch = Prefs.getString("current_batch_id", "")
        map["batchId"] = batch
        map["page"] = 1
        map["limit"] = 100
        quizViewModel.fetchQuizList(map)
    }

    override fun onStart() {
        super.onStart()
        // Registration here is paired with unregistration in onStop, so onMessageEvent runs only
        // while the fragment is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

}
