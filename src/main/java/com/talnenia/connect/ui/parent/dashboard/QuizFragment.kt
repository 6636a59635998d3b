/*
 * Shows a tabbed quiz dashboard and keeps the quizzes of the selected batch loaded. Batches arrive
 * in two ways: from the Retrofit call in callFetchBatchesApi, and from the view model's
 * userBatchesResult LiveData. Each path picks the batch stored under "current_batch_id", or the
 * first batch when that key is empty, and asks the view model for that batch's quizzes. A
 * BatchEvent posted on EventBus switches the batch, but only while the fragment is registered
 * between onStart and onStop. The state these paths share is batchList, which feeds the
 * select-batch dialog, batchId, and the Prefs keys "current_batch_id" and "batchID".
 */
package com.talnenia.connect.ui.parent.dashboard

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.tabs.TabLayout
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.customviews.CircularTextView
import com.talnenia.connect.customviews.CustomDialog
import com.talnenia.connect.data.model.user.Batche
import com.talnenia.connect.model.batch.ReqUserBatches
import com.talnenia.connect.model.batch.RespUserBatches
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.ui.parent.adapter.ViewPagerAdapter
import com.talnenia.connect.ui.parent.announcements.AnnouncementActivity
import com.talnenia.connect.utils.ConnectionLiveData
import com.talnenia.connect.utils.FirebaseHelper
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.BatchEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class QuizFragment : Fragment() {

    private val toolbarHelper: ToolbarHelper by inject()

    private val utils: Utils by inject()
    private var mAdapter: QuizzesAdapter? = null
    /**
     * Holds the most recently received batches; the select-batch click opens the dialog only while
     * this list is non-empty.
     */
    private var batchList: List<Batche> = ArrayList()
    private var orgId: String = ""
    private val connectionLiveData: ConnectionLiveData by inject()
    private val practiceViewModel: QuizViewModel by inject()

    val userService: UserService = ApiUtils.getUserService()

    /**
     * The last chosen batch id, set by a BatchEvent or by the fetch callback.
     */
    var batchId: String = ""


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_quiz, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Clears "batchID" each time the view is created, so it stays empty until a batch is
        // chosen again.
        Prefs.putString("batchID", "")

        // The pager adapter uses childFragmentManager, so its pages are children of this fragment,
        // and the tab layout mirrors the pager's pages.
        viewPagerAdapter =
            ViewPagerAdapter(childFragmentManager)
        requireView().findViewById<ViewPager>(ViewIds.viewPager).setAdapter(viewPagerAdapter)
        requireView().findViewById<TabLayout>(ViewIds.tabLayout)
            .setupWithViewPager(requireView().findViewById<ViewPager>(ViewIds.viewPager))

        FirebaseHelper.subscribeUserToNotifications("All Users", "EVERYONE")

        orgId = utils.orgId

        practiceViewModel.storeStreakOnServer()

        // Null states are ignored. Each connected state refetches batches and hides the
        // no-internet overlay, so regaining a connection reloads the list. A disconnected state
        // shows the overlay.
        connectionLiveData.observe(viewLifecycleOwner, Observer {
            it?.let {
                if (it.isConnected) {
                    callFetchBatchesApi()
                    requireView().findViewById<RelativeLayout>(ViewIds.no_internet_layout).visibility =
                        View.GONE
                } else if (!it.isConnected) {
                    requireView().findViewById<RelativeLayout>(ViewIds.no_internet_layout).visibility =
                        View.VISIBLE
                }
            }
        })

        // The dialog is given batchList; context!! assumes the fragment is still attached when the
        // click arrives.
        requireView().findViewById<CircularTextView>(ViewIds.select_batch).setOnClickListener {
            if(batchList.isNotEmpty()) {
                val dialog = CustomDialog()
                dialog.showDialog(context!!, batchList)
            } else {
                utils.showError("No other batches available")
            }
        }

        // Uses the same selection as the fetch callback but leaves batchId and "batchID"
        // untouched. An empty list returns early, so the previous batchList is kept. Example: with
        // "current_batch_id" empty and batches [A, B], A is stored and its quizzes are loaded;
        // with B stored, B's quizzes are loaded.
        practiceViewModel.userBatchesResult().observe(viewLifecycleOwner, Observer {
            it?.let { batchList ->

                Log.i("batchlist1", batchList.toString())

                if (batchList.isEmpty()) {
                    return@Observer
                }

                batchList?.let {
                    it.forEach {
                        FirebaseHelper.subscribeUserToNotifications("Batch", it.id)
                    }

                    if (Prefs.getString(
                            "current_batch_id",
                            ""
                        ).isEmpty()
                    ) {

                        Prefs.putString(
                            "current_batch_id",
                            it[0].id
                        )

                        this.batchList = batchList

                        practiceViewModel.getAllQuizzesForBatch(it[0].id)

                    } else {


                        this.batchList = batchList

                        val batchId1 = Prefs.getString("current_batch_id", "")
                        practiceViewModel.getAllQuizzesForBatch(
                            batchId1
                        )

                    }
                }
            }
        })

        // Any non-null error value shows the same connection message, whatever the error holds.
        practiceViewModel.batchError().observe(viewLifecycleOwner, Observer {
            it?.let {
                utils.showError("Your internet connection seems lost or weak.Please check.")
            }
        })


        // Every loader emission hides the progress bar, whatever value was emitted.
        practiceViewModel.loader().observe(viewLifecycleOwner, Observer {
            val progress: ProgressBar = requireView().findViewById(ViewIds.progress)
            utils.hideProgress(progress)
        })

        requireView().findViewById<ImageView>(ViewIds.imgAnnouncement).setOnClickListener {
            utils.startNewActivity(context!!, null, AnnouncementActivity::class.java)
        }

    }

    /**
     * Runs on the main thread and only while registered. It records the id in batchId and
     * "batchID" and reloads quizzes, but leaves "current_batch_id" unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(batchEvent: BatchEvent) {

        batchId = batchEvent.id

        Prefs.putString("batchID", batchEvent.id)
        practiceViewModel.getAllQuizzesForBatch(batchEvent.id)

    }


    override fun onResume() {
        super.onResume()

        // Refetches when the organization saved under "my_organization" differs from orgId, which
        // was captured in onViewCreated. Because orgId is not updated here, every later resume
        // refetches again until the view is recreated.
        if (Prefs.getString("my_organization", "").compareTo(orgId) != 0) {
            requireView().findViewById<ProgressBar>(ViewIds.progress).visibility = View.GONE
            callFetchBatchesApi()
        }

    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with the unregister in onStop, so batch events reach this
        // fragment only while it is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Tied to the fragment's own destruction, not the view's, so view-model resources outlive
        // a view that is recreated.
        practiceViewModel.disposeElements()
    }

    /**
     * Builds the request from utils.orgId and the stored "user_id", with a Bearer header from
     * "token". Only a 200 response is processed; failures and other codes leave all state as it
     * was.
     */
    fun callFetchBatchesApi() {

        val reqUserBatches = ReqUserBatches()
        reqUserBatches.orgId = utils.orgId
        reqUserBatches.userId = Prefs.getString("user_id", "")

        val authorization = "Bearer " + Prefs.getString("token", " ")

        userService.fetchBatchByOrgId(authorization, reqUserBatches)
            .enqueue(object : Callback<List<RespUserBatches>> {
                override fun onFailure(call: Call<List<RespUserBatches>>, t: Throwable) {
                }

                override fun onResponse(
                    call: Call<List<RespUserBatches>>,
                    response: Response<List<RespUserBatches>>
                ) {
                    if (response.code() == 200) {

                        var list: ArrayList<Batche> = ArrayList<Batche>()
                        // Every entry must carry batches with a non-null _id and name; each entry
                        // becomes a Batche, in response order.
                        var size: Int = response.body()!!.size
                        for (i in 0..size - 1) {
                            var batche = Batche()
                            batche.id = response.body()!![i].batches!!._id!!
                            batche.name = response.body()!![i].batches!!.name!!
                            list.add(batche)
                        }


                        // An empty result changes neither batchList nor prefs.
                        if (!list.isEmpty()) {

                            list.forEach {
                                FirebaseHelper.subscribeUserToNotifications("Batch", it.id)
                            }

                            // No stored batch: the first batch becomes current and is written to
                            // both batchId and "batchID".
                            if (Prefs.getString(
                                    "current_batch_id",
                                    ""
                                ).isEmpty()
                            ) {

                                Prefs.putString(
                                    "current_batch_id",
                                    list[0].id
                                )

                                batchList = list

                                batchId = list[0].id
                                Prefs.putString("batchID", list[0].id)

                                practiceViewModel.getAllQuizzesForBatch(list[0].id)

                            } else {

                                batchList = list

                                // A stored batch wins over the list order and is mirrored into
                                // batchId and "batchID".
                                batchId =
                                    Prefs.getString("current_batch_id", "")
                                Prefs.putString("batchID", batchId)

                                practiceViewModel.getAllQuizzesForBatch(
                                    Prefs.getString("current_batch_id", "")
                                )

                            }


                        }

                    }
                }
            })

    }

    /**
     * Assigned in onViewCreated; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var viewPagerAdapter: ViewPagerAdapter

}
