/*
 * Shows the batches of the organisation linked to this app's package name and lets the user pick
 * one before opening student registration. On create, the activity looks up the organisation id by
 * package name, and only on success requests that organisation's batches. Each failure or empty
 * result hides the batch spinner and shows the no-items view. Taps reach the activity through a
 * listener stored in the companion object, which updates the selected id, the previous and current
 * positions, and the proceed button. On destroy, that shared listener is swapped for an empty one,
 * but only if it is still the one this instance installed.
 */
package com.talnenia.connect.views.selfonboarding

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id.btnProceed
import com.connect.talnenia.R.id.ibBack
import com.connect.talnenia.R.id.llNoItemError
import com.connect.talnenia.R.id.nsvContainer
import com.connect.talnenia.R.id.pbBatch
import com.connect.talnenia.R.id.pbUpdate
import com.google.android.material.button.MaterialButton
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.model.selfonboarding.BatchesItem
import com.talnenia.connect.model.selfonboarding.ReqOrgBatches
import com.talnenia.connect.model.selfonboarding.ReqOrgId
import com.talnenia.connect.model.selfonboarding.RespOrgBatches
import com.talnenia.connect.model.selfonboarding.RespOrgId
import com.talnenia.connect.model.selfonboarding.RespUpdateBatchInterest
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.ui.login.AuthActivity
import com.talnenia.connect.ui.login.LoginViewModel
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import com.talnenia.connect.views.selfonboarding.adapter.OrgBatchesAdapter
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrgBatchesActivity : AppCompatActivity() {
    private val loginViewModel: LoginViewModel by inject()
    private val utils: Utils by inject()
    private val applicationDao: ApplicationDao by inject()
    /**
     * Filled only after the package lookup returns a non-blank id; stays empty otherwise.
     */
    private var orgId = ""
    lateinit var rvOrgbatches: RecyclerView
    lateinit var batchAdapter: OrgBatchesAdapter
    val userService: UserService = ApiUtils.getUserService()

    /**
     * The selected id stays blank until a tapped batch has a non-null id; a value of -1 in either
     * position means nothing has been picked yet.
     */
    var selectedBatchId = ""
    var prevPos = -1
    var currPos = -1
    /**
     * Remembers the exact listener object this instance put into the shared field, so onDestroy
     * can tell whether another instance has replaced it since.
     */
    private var eventListenersHook: EventListeners? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_org_batches)
        rvOrgbatches = findViewById(R.id.rvOrgBatch)
        fetchOrgFromPkg()
        setupUI()


        loginViewModel.respUpdateBatchInterest.observe(this, Observer<RespUpdateBatchInterest> {

        })
        // The spinner and the proceed button are toggled in opposite ways, so the button cannot be
        // pressed again while an update is loading.
        loginViewModel.updateInterestLoader.observe(this) { loading ->
            findViewById<ProgressBar>(pbUpdate).visibility =
                if (loading) View.VISIBLE else View.GONE
            findViewById<MaterialButton>(btnProceed).visibility =
                if (loading) View.GONE else View.VISIBLE
        }
        loginViewModel.updateInterestError.observe(this) { str ->
            utils.showError(str)
        }

    }

    companion object{
        /**
         * Shared by every instance of the activity; it is first assigned only when a batch
         * response arrives, so reading it earlier throws.
         */
        lateinit var eventListeners : EventListeners
    }

    private fun setupUI() {
        findViewById<ImageButton>(ibBack).setOnClickListener {
            this.onBackPressed()
        }

        // Tapping does nothing until a batch with a non-blank id is selected; that id travels as
        // the "batchId" extra.
        findViewById<MaterialButton>(btnProceed).setOnClickListener {
            if (selectedBatchId.isNotBlank()) {
                startActivity(Intent(this, RegisterStudentActivity::class.java).apply {
                    putExtra("batchId", selectedBatchId)
                })
            }
        }
    }

    fun fetchOrgFromPkg() {
        // The request body carries an empty id; the package name in the call is what identifies
        // the organisation.
        userService.fetchOrgFromPkg(applicationContext.packageName, ReqOrgId(""))
            .enqueue(object : Callback<RespOrgId> {
                override fun onFailure(call: Call<RespOrgId>, t: Throwable) {
                    utils.showError("No Organisation found")
                    ViewUtils.hide(findViewById(pbBatch))
                    ViewUtils.show(findViewById(llNoItemError))
                }

                override fun onResponse(
                    call: Call<RespOrgId>,
                    response: Response<RespOrgId>
                ) {
                    // Only status 200 counts as success; any other code shows the server's message
                    // and ends the flow without a batch request.
                    if (response.code() == 200) {
                        val body = response.body()!!
                        // A null or blank id is handled like a failed lookup, so fetchOrgBatches
                        // is only called with a usable id.
                        if (!body._id.isNullOrBlank()) {
                            orgId = body._id!!
                            fetchOrgBatches(orgId)
                        } else {
                            utils.showError("No Organisation found")
                            ViewUtils.hide(findViewById(pbBatch))
                            ViewUtils.show(findViewById(llNoItemError))
                        }
                    } else {
                        utils.showError(response.message())
                        ViewUtils.hide(findViewById(pbBatch))
                        ViewUtils.show(findViewById(llNoItemError))
                    }
                }
            })
    }

    fun fetchOrgBatches(id: String) {
        userService.fetchOrgBatches(ReqOrgBatches(id)).enqueue(object : Callback<RespOrgBatches> {
            override fun onFailure(call: Call<RespOrgBatches>, t: Throwable) {
                utils.showError("No Batches found")
                ViewUtils.hide(findViewById(pbBatch))
                ViewUtils.show(findViewById(llNoItemError))
            }

            override fun onResponse(
                call: Call<RespOrgBatches>,
                response: Response<RespOrgBatches>
            ) {
                // Hidden before branching, so the batch spinner is gone whatever the status code
                // turns out to be.
                ViewUtils.hide(findViewById(pbBatch))
                if (response.code() == 200) {
                    val porgBatch=response.body()?.batches
                    // Null batches become an empty list, which gives an empty adapter and then the
                    // no-items view below.
                    val orgBatch=porgBatch ?: listOf<BatchesItem>()

                    batchAdapter= OrgBatchesAdapter(this@OrgBatchesActivity, orgBatch)


                    eventListeners= (object: EventListeners{
                        override fun click(pos: Int) {
                            // Example: a first tap on 2 gives prev 2 and curr 2; a tap on 5 then
                            // gives prev 2 and curr 5; a tap on 3 gives prev 5 and curr 3.
                            prevPos = if (prevPos == -1) pos else currPos
                            currPos = pos
                            selectedBatchId = orgBatch.get(pos)._id ?: ""
                            // A batch whose id is null leaves the selection blank, and that hides
                            // the button.
                            findViewById<MaterialButton>(btnProceed).visibility = if (selectedBatchId.isBlank()) View.GONE else View.VISIBLE
                            batchAdapter.changeSelection(prevPos, currPos)
                        }
                    })
                    eventListenersHook = eventListeners

                    rvOrgbatches.layoutManager= LinearLayoutManager(this@OrgBatchesActivity,LinearLayoutManager.VERTICAL,false)
                    rvOrgbatches.adapter=batchAdapter

                    // The container is shown even for an empty list, and the error view appears
                    // alongside it.
                    ViewUtils.show(findViewById(nsvContainer))
                    if(orgBatch.isEmpty()){
                        utils.showError("No Batches found")
                        ViewUtils.show(findViewById(llNoItemError))
                    }
                } else {
                    utils.showError("No Batches found")
                    ViewUtils.show(findViewById(llNoItemError))
                }
            }
        })
    }

    /**
     * Keeps the push token and charges value across the wipe, defaulting to an empty string and
     * 2.95. It then re-sets the showcase flags and starts authentication in a cleared task, so
     * Back cannot return here.
     */
    private fun logoutUser() {
        val fcm = Prefs.getString("firebase_token", "")
        val charges = Prefs.getDouble("charges", 2.95)
        if (clearAppData()) {
            Prefs.putString("firebase_token", fcm)
            Prefs.putDouble("charges", charges)
            Prefs.putBoolean("dashboardshowcase", true)
            Prefs.putBoolean("quizshowcase", true)
            Prefs.putBoolean("practiceshowcase", true)
            Prefs.putBoolean("askdoubtshowcase", true)
            val intent = Intent(this, AuthActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
        } else {
            utils.showError("Some error occurred")
        }
    }

    /**
     * Clears Prefs, Hawk and the local database in that order, then returns true.
     */
    private fun clearAppData(): Boolean {
        Prefs.clear()
        Hawk.deleteAll()
        applicationDao.deleteAllData()
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The identity check stops an older instance that is destroyed late from wiping the
        // listener a newer instance has installed.
        if (eventListenersHook != null && eventListeners === eventListenersHook) {
            eventListeners = object : EventListeners {}
        }
        eventListenersHook = null
    }
}
