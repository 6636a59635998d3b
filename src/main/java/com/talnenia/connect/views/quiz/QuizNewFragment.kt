/*
 * Loads the user's batches from the server and, once they arrive, fills the quiz pager and its
 * tabs. onCreateView binds the views, starts the fetch, builds the pager adapter, clears the saved
 * batch id and shows a progress animation. The callback then hides the progress and picks which
 * batch is current. The chosen id is kept in batchId and stored under both "current_batch_id" and
 * "batchID" in Prefs, and batchList feeds the batch picker dialog. A network failure shows a retry
 * panel whose button restarts the same fetch.
 */
package com.talnenia.connect.views.quiz

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import butterknife.BindView
import butterknife.ButterKnife
import com.airbnb.lottie.LottieAnimationView
import com.chirm.connect.R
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
import com.talnenia.connect.utils.FirebaseHelper
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class QuizNewFragment : Fragment() {

    @BindView(R.id.quizViewPager)
    lateinit var quizViewPager: ViewPager

    @BindView(R.id.quizTabLayout)
    lateinit var quizTabLayout: TabLayout

    @BindView(R.id.tvRetry)
    lateinit var tvRetry: TextView
    internal lateinit var viewPagerAdapter: ViewPagerAdapter

    @BindView(R.id.select_batch)
    lateinit var select_batch: CircularTextView

    @BindView(R.id.ll_NoInternet)
    lateinit var ll_NoInternet: LinearLayout

    @BindView(R.id.ll_noBatchQuiz)
    lateinit var ll_noBatchQuiz: LinearLayout

    private val utils by inject<Utils>()

    @BindView(R.id.llBatchProgress)
    lateinit var llBatchProgress: LottieAnimationView
    /**
     * Holds the batches from the last successful fetch and stays empty until then, so tapping the
     * picker shows an error instead of the dialog.
     */
    private var batchList: List<Batche> = ArrayList()

    /**
     * Id of the current batch, chosen in the fetch callback.
     */
    var batchId = ""

    val userService: UserService = ApiUtils.getUserService()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_quiz_new, container, false)
        ButterKnife.bind(this, view)
        callFetchBatchesApi()
        viewPagerAdapter = ViewPagerAdapter(childFragmentManager)
        // Clearing the saved id means the next successful response selects the first batch, unless
        // something stores an id before that response arrives.
        Prefs.putString("current_batch_id", "")

        /**Batch Progress*/
        llBatchProgress.visibility = View.VISIBLE
        llBatchProgress.playAnimation()

        select_batch.setOnClickListener {
            if (batchList.isNotEmpty()) {
                val customDialog = CustomDialog()
                customDialog.showDialog(context!!, batchList)
            } else {
                utils.showError("No other batches available")
            }
        }

        // Retry reverses the failure state: it shows the progress again, hides the no-internet
        // panel and repeats the fetch.
        tvRetry.setOnClickListener {
            llBatchProgress.visibility = View.VISIBLE
            ll_NoInternet.visibility = View.GONE
            llBatchProgress.playAnimation()
            callFetchBatchesApi()
        }
        return view
    }


    /**
     * Posts the org id and the stored user id with a bearer token; all view and Prefs updates
     * happen in the callback.
     */
    fun callFetchBatchesApi() {
        val reqUserBatches = ReqUserBatches()
        reqUserBatches.orgId = utils.getOrgId()
        reqUserBatches.userId = Prefs.getString("user_id", "")
        val token = "Bearer " + Prefs.getString("token", " ")
        userService.fetchBatchByOrgId(token, reqUserBatches)
            .enqueue(object : Callback<List<RespUserBatches>> {
                override fun onResponse(
                    call: Call<List<RespUserBatches>>,
                    response: Response<List<RespUserBatches>>
                ) {
                    // The no-internet panel and the progress are cleared for any HTTP reply,
                    // whatever its code.
                    ll_NoInternet.visibility = View.GONE
                    llBatchProgress.visibility = View.GONE
                    llBatchProgress.pauseAnimation()
                    if (response.code() == 200) {
                        // Declared as a read-only List but created as an ArrayList, so the cast
                        // below can add to it.
                        val listBatch: List<Batche> = ArrayList()
                        val data = response.body()!!
                        for (index in data.indices) {
                            val batch = Batche()
                            // The !! checks throw if the body, or a batch's nested object, id or
                            // name, is null, which ends this callback.
                            batch.id = data[index].batches!!._id!!
                            batch.name = data[index].batches!!.name!!
                            (listBatch as ArrayList<Batche>).add(batch)
                        }
                        if (listBatch.isEmpty()) {
                            ll_noBatchQuiz.visibility = View.VISIBLE
                        } else {

                            /**********For Notifications***********/
                            val notificationsList = listBatch.asIterable()
                            // Every fetched batch id is passed to FirebaseHelper with the "Batch"
                            // label on each successful load.
                            for (batch in notificationsList) {
                                FirebaseHelper.subscribeUserToNotifications(
                                    "Batch", batch.id
                                )
                            }
                            /**********For Notifications***********/

                            val savedID: String = Prefs.getString("current_batch_id", "")
                            // With no saved id the first batch wins: for batches [A, B], batchId,
                            // current_batch_id and batchID all become A's id. Otherwise the saved
                            // id is reused and copied to batchID.
                            if (savedID.isBlank()) {
                                Prefs.putString("current_batch_id", listBatch[0].id)
                                batchList = listBatch
                                batchId = listBatch[0].id
                                Prefs.putString("batchID", listBatch[0].id)
                            } else {
                                batchList = listBatch
                                batchId = Prefs.getString("current_batch_id", "")
                                Prefs.putString("batchID", batchId)
                            }
                            ll_noBatchQuiz.visibility = View.GONE
                        }

                        // The adapter is attached and the tabs are linked after any 200 reply,
                        // including one with no batches.
                        quizViewPager.adapter = viewPagerAdapter
                        quizTabLayout.setupWithViewPager(quizViewPager)

                    } else {
                        // A non-200 reply is shown the same way as having no batches.
                        ll_noBatchQuiz.visibility = View.VISIBLE
                    }

                }

                // Only a failed call, not an error code, shows the retry panel.
                override fun onFailure(call: Call<List<RespUserBatches>>, t: Throwable) {
                    ll_NoInternet.visibility = View.VISIBLE
                    llBatchProgress.visibility = View.GONE
                    llBatchProgress.pauseAnimation()
                }

            })
    }

}
