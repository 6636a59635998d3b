/*
 * Shows the user's content screen, with tabs that are built only after the user's batches have
 * been loaded from the backend. On create it clears the saved current batch id and asks for the
 * user's batches in the current organisation. The callback turns each reply entry into a Batche,
 * subscribes the user to notifications for each batch, picks a current batch and then attaches the
 * tab pager. Until a non-empty 200 reply arrives, the tabs stay empty and the batch picker has
 * nothing to show. Payment status is checked on every resume.
 */
package com.talnenia.connect.views.content

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.viewpager.widget.ViewPager
import butterknife.BindView
import butterknife.ButterKnife
import com.chirm.connect.R
import com.google.android.material.tabs.TabLayout
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.customviews.CircularTextView
import com.talnenia.connect.customviews.ContentCustomDialog
import com.talnenia.connect.data.model.user.Batche
import com.talnenia.connect.model.batch.ReqUserBatches
import com.talnenia.connect.model.batch.RespUserBatches
import com.talnenia.connect.ui.parent.practice.viewmodel.DashBoardViewModel
import com.talnenia.connect.utils.FirebaseHelper
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.views.homepage.BaseActivity
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ContentActivity : BaseActivity() {

    @BindView(R.id.contentTab)
    lateinit var contentTab: TabLayout

    @BindView(R.id.contentviewPager)
    lateinit var contentviewPager: ViewPager


    /**
     * Filled only by the fetch callback and read by the batch picker click handler.
     */
    private var batchList: MutableList<Batche> = arrayListOf()
    private var courseList: MutableList<Batche> = arrayListOf()
    private val utils: Utils by inject()

    var downloadList: ArrayList<String> = arrayListOf()


    private val myViewModel: DashBoardViewModel by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_content)
        ButterKnife.bind(this)

        findViewById<TextView>(com.connect.talnenia.R.id.tvToolbarHeading).text = "My Content"
        findViewById<LinearLayout>(com.connect.talnenia.R.id.btToolbarBack).setOnClickListener{
            super.onBackPressed()
        }

        // Blanking the id here makes the callback store the first returned batch as current,
        // unless the id is set again while the request is still running.
        Prefs.putString("current_batch_id", "")
        callFetchBatchesApi()

        // If this is tapped before the reply arrives, or after an empty reply, batchList is still
        // empty and the error is shown.
        findViewById<CircularTextView>(com.connect.talnenia.R.id.select_batch).setOnClickListener{
            if(batchList.isNotEmpty()){
                val contentCustomDialog =  ContentCustomDialog()
                contentCustomDialog.showDialog(this,batchList)
            }else{
                utils.showError("No other batches available")
            }

        }
    }


    override fun onResume() {
        super.onResume()

        checkPaymentStatus()

    }

    fun callFetchBatchesApi() {
        val reqUserBatches = ReqUserBatches()
        reqUserBatches.orgId = utils.orgId
        reqUserBatches.userId = Prefs.getString("user_id", "")

        // If no token was saved, the default of a single space gives "Bearer " followed by two
        // spaces.
        val authorization = "Bearer " + Prefs.getString("token", " ")
        userService.fetchBatchByOrgId(authorization,reqUserBatches)
            .enqueue(object : Callback<List<RespUserBatches?>?> {
                // Any exception thrown while showing the toast is only printed, so the failure
                // ends silently.
                override fun onFailure(call: Call<List<RespUserBatches?>?>, t: Throwable) {
                    try {
                        Toast.makeText(
                            this@ContentActivity,
                            "Your internet connection seems lost or weak." + "Please check.",
                            Toast.LENGTH_SHORT
                        ).show()
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onResponse(call: Call<List<RespUserBatches?>?>, response: Response<List<RespUserBatches?>?>) {
                    // Only status 200 is handled, so any other code, including other 2xx codes,
                    // leaves the screen unchanged.
                    if (response.code() == 200) {
                        val batches : MutableList<Batche> = mutableListOf()
                        // Every entry must carry a batches object with a non-null _id and name, or
                        // the !! operators throw.
                        for (resp in response.body()!!) {
                            Batche().apply {
                                id = resp!!.batches!!._id!!
                                name = resp.batches!!.name!!
                                batches.add(this)
                            }
                        }

                        if(batches.isEmpty()){
                            utils.showMessage("No Batch Found")
                        }else{
                            //Subscribe to the batch notifications...
                            for (batch in batches){
                                FirebaseHelper.subscribeUserToNotifications("Batch",batch.id)
                            }

                            // For example, with a reply of [A, B] and an empty stored id, A's id
                            // is saved, while a non-empty stored id is kept. batchList is replaced
                            // in both branches.
                            if(Prefs.getString("current_batch_id","").length == 0){
                                Prefs.putString("current_batch_id", batches[0].id)
                                batchList = batches
                            }else{
                                batchList = batches
                            }

                            // The name always comes from the first batch, even when the stored id
                            // belongs to another batch.
                            Prefs.putString("current_batch", batches[0].name)
                            // Each successful reply replaces the adapter, and the tabs are then
                            // rebuilt from the pager.
                            contentviewPager.adapter  = ContentPager(this@ContentActivity.supportFragmentManager)
                            contentTab.setupWithViewPager(contentviewPager)
                        }

                    }
                }
            })
    }

}
