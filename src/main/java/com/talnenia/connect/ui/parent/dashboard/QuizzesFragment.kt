/*
 * Sets up the quiz screen's toolbar, then loads quizzes for whichever batch a BatchEvent names,
 * showing the progress bar until the view model's loader LiveData emits. Events arrive only
 * between onStart and onStop, so a batch chosen while the fragment is stopped is missed. On resume
 * it compares the stored organization with the one read when the view was built, and if they
 * differ it asks the view model for the user's batches.
 */
package com.talnenia.connect.ui.parent.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.user.Batche
import com.talnenia.connect.utils.ConnectionLiveData
import com.talnenia.connect.utils.FirebaseHelper
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.BatchEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

class QuizzesFragment : Fragment() {

    private val toolbarHelper: ToolbarHelper by inject()
    private val practiceViewModel: QuizViewModel by inject()
    private val utils: Utils by inject()
    private val connectionLiveData: ConnectionLiveData by inject()
    private var mAdapter: QuizzesAdapter? = null
    private var batchList: List<Batche> = ArrayList()
    private var orgId: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_quizzes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbarHelper.setToolbarInFragment(
            view,
            activity as AppCompatActivity,
            "Quiz",
            false
        )
        FirebaseHelper.subscribeUserToNotifications("All Users","EVERYONE")
        val toolbar = requireView().findViewById<Toolbar>(ViewIds.toolbar_top)
        // Returning false marks every toolbar menu click as not handled by this fragment.
        toolbar.setOnMenuItemClickListener {
            return@setOnMenuItemClickListener false
        }
        // Remembered so onResume can tell whether the organization has changed since the view was
        // built.
        orgId = utils.orgId
        // The progress shown for a batch's quizzes goes once they arrive or fail.
        practiceViewModel.loader().observe(viewLifecycleOwner) {
            utils.hideProgress(requireView().findViewById<ProgressBar>(ViewIds.progress))
        }
    }

    /**
     * MAIN delivery lets the handler touch views, and registration only while started means
     * requireView() has a view to return.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BatchEvent) {
        utils.showProgress(requireView().findViewById<ProgressBar>(ViewIds.progress))
        practiceViewModel.getAllQuizzesForBatch(event.id)
    }

    override fun onResume() {
        super.onResume()
        // Reload batches when the selected organization has changed
        if (Prefs.getString("my_organization", "") != orgId) {
            // Any spinner left from an earlier batch load is hidden before the batches are
            // requested.
            requireView().findViewById<ProgressBar>(ViewIds.progress).visibility = View.GONE
            practiceViewModel.getAllBatchesForUser(utils.orgId)
        }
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
        // Releases what the view model holds only when the fragment itself is destroyed, not when
        // just its view is.
        practiceViewModel.disposeElements()
    }
}
