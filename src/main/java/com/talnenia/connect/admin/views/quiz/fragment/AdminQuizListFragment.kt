/*
 * Lists one state's quizzes for the current batch and routes taps to the matching screen. The
 * state comes from the arguments set by newInstance, while the batch id starts from Prefs and is
 * replaced by each BatchEvent. Every change of batch and every finished delete calls fetch, whose
 * result arrives on quizListLiveData and rebuilds the adapter. Deleting takes two steps: the
 * delete button stores the quiz id and shows a confirmation dialog, and the QuizDeleteEvent that
 * follows triggers the request, after which the list is fetched again.
 */
package com.talnenia.connect.admin.views.quiz.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.quiz.OngoingItem
import com.talnenia.connect.admin.views.main.fragment.DeleteConfirmationFragment
import com.talnenia.connect.admin.views.quiz.activity.QuizActionsActivity
import com.talnenia.connect.admin.views.quiz.activity.QuizBatchActivity
import com.talnenia.connect.admin.views.quiz.viewmodel.AdminQuizViewModel
import com.talnenia.connect.data.route.RouteManager
import com.talnenia.connect.utils.TimeUtility
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.BatchEvent
import com.talnenia.connect.utils.events.QuizDeleteEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

/**
 * One tab of the admin's quizzes: those of the chosen batch (Prefs "current_batch_id", then each
 * BatchEvent) in one state. Ongoing and completed quizzes open their actions, upcoming ones their
 * batches and schedule; upcoming and draft quizzes can be deleted.
 */
class AdminQuizListFragment : Fragment() {
    private val quizViewModel: AdminQuizViewModel by inject()
    private val routeManager: RouteManager by inject()
    private val utils: Utils by inject()
    /**
     * Read from the arguments on every access; requireArguments throws if the fragment has no
     * arguments, and a missing key gives an empty state.
     */
    private val state get() = requireArguments().getString(STATE) ?: ""
    private var batchId = ""
    /**
     * Quiz id awaiting confirmation; the delete button sets it, and the next QuizDeleteEvent
     * clears it.
     */
    private var deletingQuizId: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_admin_quiz_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(ViewIds.rvQuizList).layoutManager = LinearLayoutManager(context)
        quizViewModel.quizListLiveData.observe(viewLifecycleOwner) { setupRV(it) }
        quizViewModel.quizListError.observe(viewLifecycleOwner) { utils.showError(it) }
        // A successful delete shows the server's message and reloads this tab's list. A new
        // observer also gets the latest value, so a recreated view shows the last message again
        // and refetches.
        quizViewModel.deleteQuizLiveData.observe(viewLifecycleOwner) {
            utils.showMessage(it)
            fetch()
        }
        // Empty until a batch is stored or a BatchEvent arrives; while it is empty, fetch sends
        // nothing.
        batchId = Prefs.getString("current_batch_id", "")
        fetch()
    }

    private fun fetch() {
        if (batchId.isNotEmpty()) quizViewModel.getQuizzes(batchId, state)
    }

    private fun setupRV(list: List<OngoingItem>) {
        requireView().findViewById<LinearLayout>(ViewIds.llNoItemError).isVisible = list.isEmpty()
        requireView().findViewById<RecyclerView>(ViewIds.rvQuizList).adapter = QuizAdapter(list)
    }

    private fun open(item: OngoingItem) {
        // deleted and draft have no branch, so tapping those rows does nothing; ongoing and
        // completed pass the whole item as well as its id.
        when (state) {
            "ongoing", "completed" -> routeManager.startRoute(requireContext(), Bundle().apply {
                putString("type", state)
                putSerializable("quizitem", item)
                putString("quizId", item.quizDetails?._id)
            }, QuizActionsActivity::class.java)
            "upcoming" -> routeManager.startRoute(requireContext(), Bundle().apply {
                putString(QuizActionsActivity.KEY_QUIZ_ID, item.quizDetails?._id)
            }, QuizBatchActivity::class.java)
        }
    }

    /**
     * Delivered on the main thread, and only between onStart and onStop while this fragment is
     * registered; a BatchEvent posted while it is stopped is not received.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBatchEvent(event: BatchEvent) {
        batchId = event.id
        fetch()
    }

    /**
     * Every registered tab receives this event, and a tab with no pending id ignores it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQuizDeleteEvent(event: QuizDeleteEvent) {
        // The id is cleared before the check, so one confirmation deletes at most once and a
        // declined one discards the pending id.
        val id = deletingQuizId
        deletingQuizId = null
        if (event.deleted && id != null) quizViewModel.deleteQuiz(id)
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the view model's pending requests, including any fetch or delete still in flight.
        quizViewModel.disposeElements()
    }

    private inner class QuizAdapter(private val list: List<OngoingItem>) : RecyclerView.Adapter<QuizAdapter.QuizVH>() {
        inner class QuizVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind(item: OngoingItem) {
                itemView.findViewById<TextView>(ViewIds.tvQuizName).text = item.quizDetails?.name
                // No start time gives an empty schedule; a missing end time is passed to
                // TimeUtility as an empty string.
                itemView.findViewById<TextView>(ViewIds.tvSchedule).text =
                    if (item.scheduleStart == null) "" else
                        "${TimeUtility.getDateTimeFromISO(item.scheduleStart)} - ${TimeUtility.getDateTimeFromISO(item.scheduleEnd ?: "")}"
                itemView.setOnClickListener { open(item) }
                itemView.findViewById<View>(ViewIds.btnDeleteQuiz).apply {
                    // Set on every bind because holders are reused; only upcoming and draft tabs
                    // show the delete button.
                    isVisible = state == "upcoming" || state == "draft"
                    setOnClickListener {
                        deletingQuizId = item.quizDetails?._id
                        DeleteConfirmationFragment(2).show(childFragmentManager, "delete quiz")
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            QuizVH(LayoutInflater.from(parent.context).inflate(R.layout.item_admin_quiz, parent, false))

        override fun onBindViewHolder(holder: QuizVH, position: Int) = holder.bind(list[position])

        override fun getItemCount() = list.size
    }

    companion object {
        private const val STATE = "state"

        fun newInstance(state: String) = AdminQuizListFragment().apply { arguments = bundleOf(STATE to state) }
    }
}
