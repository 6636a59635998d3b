/*
 * Shows the upcoming quizzes for the current batch as a list. It asks the injected QuizViewModel
 * for page 1, with up to 100 items, using state "upcoming" and the organization and batch ids read
 * from Prefs. Replies come through the view model's success and error LiveData, which switch
 * between a Lottie loader, the list, an empty panel and a no-internet panel with retry. The
 * request is sent again on retry, on every onResume, and when a BatchEvent arrives while the
 * fragment is started. Unlike the completed screen, a batch change here only sends the request and
 * leaves the visible views as they are.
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

class UpcomingFragment : Fragment() {
    @BindView(R.id.quiz_recycler)
    lateinit var quiz_recycler: RecyclerView

    /**
     * Bound to llnoUpcommingQuiz and swapped with the list when a reply holds no quizzes.
     */
    @BindView(R.id.llnoUpcommingQuiz)
    lateinit var ll_noOngoingQuiz: LinearLayout

    @BindView(R.id.ll_NoInternet)
    lateinit var ll_NoInternet: LinearLayout

    /**
     * Played while a request is pending, then paused and hidden by either observer.
     */
    @BindView(R.id.llBatchProgress)
    lateinit var llBatchProgress: LottieAnimationView

    @BindView(R.id.tvRetry)
    lateinit var tvRetry: TextView

    private val utils by inject<Utils>()
    /**
     * Lazily injected by Koin and first resolved in onViewCreated.
     */
    private val quizViewModel by inject<QuizViewModel>()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_upcoming, container, false)
        // Fills the lateinit views, and any use of them before this point throws.
        ButterKnife.bind(this, view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FirebaseHelper.subscribeUserToNotifications("All Users", "EVERYONE")

        llBatchProgress.visibility = View.VISIBLE
        llBatchProgress.playAnimation()
        val map = HashMap<String, Any>()
        map["quizState"] = "upcoming"
        map["orgId"] = Prefs.getString("my_organization", "")
        map["batchId"] = Prefs.getString("current_batch_id", "")
        map["page"] = 1
        // Only the first page is requested anywhere in this fragment.
        map["limit"] = 100
        quizViewModel.fetchQuizList(map)
        // Tied to viewLifecycleOwner, so the observers are removed with the view. Replies to the
        // retry, resume and batch-event requests also land here.
        quizViewModel.respQuizListSuccess().observe(viewLifecycleOwner,
            Observer<RespQuizList> { respQuizList ->
                llBatchProgress.visibility = View.GONE
                llBatchProgress.pauseAnimation()

                ll_NoInternet.visibility = View.GONE
                quiz_recycler.visibility = View.VISIBLE

                setRv(respQuizList.data)
                // An empty reply hides the recycler and shows only the empty panel. Any other
                // reply shows the list again.
                if (respQuizList.data!!.isEmpty()) {
                    quiz_recycler.setVisibility(View.GONE);
                    ll_noOngoingQuiz.setVisibility(View.VISIBLE);
                } else {
                    ll_noOngoingQuiz.setVisibility(View.GONE);
                    quiz_recycler.setVisibility(View.VISIBLE);
                }
            })
        // A failed request stops the loader and shows the no-internet view with its retry.
        quizViewModel.quizError().observe(viewLifecycleOwner, {
            llBatchProgress.visibility = View.GONE
            llBatchProgress.pauseAnimation()
            ll_NoInternet.visibility = View.VISIBLE
        })
        // Retry sends the same request and puts the loader back up until an observer hides it.
        tvRetry.setOnClickListener { v: View? ->
            val map = HashMap<String, Any>()

            map["quizState"] = "upcoming"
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
        // The adapter is given the same "upcoming" state used for the request.
        val adapter = QuizzesAdapter(
            quizList, activity!!, "upcoming", utils,
            ::mAdapter
        )
        quiz_recycler.layoutManager = LinearLayoutManager(context!!)
        quiz_recycler.adapter = adapter
    }

    /**
     * Delivered on the main thread because the reply will update views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BatchEvent) {

        // Saved before the map is built, so the request carries the new batch id.
        Prefs.putString("current_batch_id", event.id)
        val map = HashMap<String, Any>()
        map["quizState"] = "upcoming"
        map["orgId"] = Prefs.getString("my_organization", "")
        map["batchId"] = Prefs.getString("current_batch_id", "")
        map["page"] = 1
        map["limit"] = 100
        // Loader and panels are not changed here, so the old list stays on screen until the reply
        // replaces it.
        quizViewModel.fetchQuizList(map)
    }

    /**
     * Sent on every resume, which on first display follows the request from onViewCreated.
     */
    override fun onResume() {
        super.onResume()
        val map = HashMap<String, Any>()
        map["quizState"] = "upcoming"
        map["orgId"] = Prefs.getString("my_organization", "")
        map["batchId"] = Prefs.getString("current_batch_id", "")
        map["page"] = 1
        map["limit"] = 100
        quizViewModel.fetchQuizList(map)
    }

    override fun onStart() {
        super.onStart()
        // Balanced by unregister in onStop, which keeps the registration to one at a time.
        EventBus.getDefault().register(this)
    }
    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

}
