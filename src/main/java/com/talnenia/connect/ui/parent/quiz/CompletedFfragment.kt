/*
 * Shows the completed quizzes for the current batch as a list. It asks the injected QuizViewModel
 * for page 1, with up to 100 items, using state "completed" and the organization and batch ids
 * read from Prefs. Replies arrive on the view model's success and error LiveData, which switch
 * between a Lottie loader, the list, an empty-state panel and a no-internet panel with a retry
 * button. The same request is sent again on retry, on every onResume, and when a BatchEvent
 * arrives over EventBus. Events are received only between onStart and onStop.
 */
package com.talnenia.connect.ui.parent.quiz

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.airbnb.lottie.LottieAnimationView
import com.chirm.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.quizrevamp.model.display.DataItem
import com.talnenia.connect.quizrevamp.model.display.RespQuizList
import com.talnenia.connect.quizrevamp.viewmodel.QuizViewModel
import com.talnenia.connect.ui.parent.dashboard.QuizzesAdapter
import com.talnenia.connect.utils.FirebaseHelper
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.BatchEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

class CompletedFfragment : Fragment() {
    @BindView(R.id.quiz_recycler)
    lateinit var quiz_recycler: RecyclerView

    /**
     * Bound to ll_noQuiz and shown beside the list when a reply holds no quizzes.
     */
    @BindView(R.id.ll_noQuiz)
    lateinit var ll_noOngoingQuiz: LinearLayout

    @BindView(R.id.ll_NoInternet)
    lateinit var ll_NoInternet: LinearLayout

    /**
     * Played while a request is pending, then paused and hidden by whichever LiveData fires first.
     */
    @BindView(R.id.llBatchProgress)
    lateinit var llBatchProgress: LottieAnimationView

    @BindView(R.id.tvRetry)
    lateinit var tvRetry: TextView

    /**
     * Koin injection is lazy, so the view model is resolved on first use in onViewCreated.
     */
    private val quizViewModel by inject<QuizViewModel>()
    private val utils by inject<Utils>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_completed_ffragment, container, false)
        // Binding fills the lateinit views, and reading any of them before this line throws
        // UninitializedPropertyAccessException.
        ButterKnife.bind(this, view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FirebaseHelper.subscribeUserToNotifications("All Users", "EVERYONE")
        llBatchProgress.visibility = View.VISIBLE
        llBatchProgress.playAnimation()
        val map = HashMap<String, Any>()
        map["quizState"] = "completed"
        map["orgId"] = Prefs.getString("my_organization", "")
        map["batchId"] = Prefs.getString("current_batch_id", "")
        // Only page 1 is ever requested here, so no later page of completed quizzes is loaded.
        map["page"] = 1
        map["limit"] = 100
        quizViewModel.fetchQuizList(map)
        // Bound to viewLifecycleOwner, so the observers are dropped with the view and added again
        // for a new view. Replies to the retry, resume and batch-event requests also arrive here.
        quizViewModel.respQuizListSuccess().observe(viewLifecycleOwner,
            Observer<RespQuizList> { respQuizList ->
                llBatchProgress.visibility = View.GONE
                llBatchProgress.pauseAnimation()
                ll_NoInternet.visibility = View.GONE
                quiz_recycler.visibility = View.VISIBLE
                // A new adapter is built for each reply, and the recycler stays visible even when
                // the list is empty.
                setRv(respQuizList.data)
                if (respQuizList.data!!.isEmpty()) {
                    ll_noOngoingQuiz.setVisibility(View.VISIBLE);
                } else {
                    ll_noOngoingQuiz.setVisibility(View.GONE);
                }
            })
        // A failed request stops the loader and shows the no-internet view with its retry.
        quizViewModel.quizError().observe(viewLifecycleOwner, {
            llBatchProgress.visibility = View.GONE
            llBatchProgress.pauseAnimation()
            ll_NoInternet.visibility = View.VISIBLE
        })
        // Retry sends the same request and shows the loader again, and the observers hide it when
        // a result comes back.
        tvRetry.setOnClickListener { v: View? ->
            val map = HashMap<String, Any>()
            map["quizState"] = "completed"
            map["orgId"] = Prefs.getString("my_organization", "")
            map["batchId"] = Prefs.getString("current_batch_id", "")
            map["page"] = 1
            map["limit"] = 100
            quizViewModel.fetchQuizList(map)
            llBatchProgress.visibility = View.VISIBLE
            llBatchProgress.playAnimation()
            ll_NoInternet.visibility = View.GONE
        }

    }

    fun setRv(quizList: List<DataItem>?) {
        val quizList = quizList as ArrayList<DataItem>?
        // Item clicks are not handled on this list
        fun mAdapter(dataItem: DataItem) {
        }
        // The adapter gets the same state string as the request.
        val adapter = QuizzesAdapter(
            quizList, activity!!, "completed", utils,
            ::mAdapter
        )
        quiz_recycler.layoutManager = LinearLayoutManager(context!!)
        quiz_recycler.adapter = adapter
    }

    /**
     * MAIN delivery is needed because the handler changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BatchEvent) {

        // The new id is saved first, so the batchId read below is the new batch.
        Prefs.putString("current_batch_id", event.id)
        val map = HashMap<String, Any>()
        map["quizState"] = "completed"
        map["orgId"] = Prefs.getString("my_organization", "")
        map["batchId"] = Prefs.getString("current_batch_id", "")
        map["page"] = 1
        map["limit"] = 100
        quizViewModel.fetchQuizList(map)
        llBatchProgress.visibility = View.VISIBLE
        llBatchProgress.playAnimation()
        ll_NoInternet.visibility = View.GONE
        // The list and empty panel are hidden so the old batch's quizzes are not shown while the
        // new batch loads.
        quiz_recycler.visibility = View.GONE
        ll_noOngoingQuiz.visibility = View.GONE
    }


    /**
     * Reloads every time the fragment resumes. On first display this is a second request after the
     * one from onViewCreated. No loader is shown, so the old list stays until the reply replaces
     * it.
     */
    override fun onResume() {
        super.onResume()
        val map = HashMap<String, Any>()
        map["quizState"] = "completed"
        map["orgId"] = Prefs.getString("my_organization", "")
        map["batchId"] = Prefs.getString("current_batch_id", "")
        map["page"] = 1
        map["limit"] = 100
        quizViewModel.fetchQuizList(map)

    }

    override fun onStart() {
        super.onStart()
        // Paired with unregister in onStop, so the subscriber is registered at most once at a
        // time.
        EventBus.getDefault().register(this)
    }
    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
}
