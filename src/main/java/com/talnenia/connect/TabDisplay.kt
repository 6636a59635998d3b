/*
 * Hosts the main tabbed screen. onCreate builds a fragment list for a ViewPager, where Quiz,
 * Practice and Doubts are added only when their saved visibility flags allow. Each selected page
 * is mapped back to a fixed five-tab order, and that order drives the toolbar heading and which
 * buttons show. Every onResume runs several checks: a user-rights request, a Play in-app update
 * check, a Remote Config fetch for the lock flag and latest version code, and a payment-validity
 * call. The what's-new listener is kept in fields so onDestroy can detach it, and EventBus
 * registration is paired across onStart and onStop.
 */
package com.talnenia.connect

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.chirm.connect.R
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType.IMMEDIATE
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.user.Batche
import com.talnenia.connect.model.payment.ReqPaymentValidity
import com.talnenia.connect.model.payment.RespPaymentValidity
import com.talnenia.connect.model.userrights.ReqUserRights
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.ui.parent.TestPagerAdapter
import com.talnenia.connect.ui.parent.dashboard.QuizViewModel
import com.talnenia.connect.ui.parent.doubts.DoubtsFragment
import com.talnenia.connect.ui.parent.practice.PracticeFragment
import com.talnenia.connect.ui.parent.profile.EditProfileActivity
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.FirebaseHelper
import com.talnenia.connect.utils.SpotlightHelper
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.DoubtsAskEvent
import com.talnenia.connect.utils.events.PaymentResult
import com.talnenia.connect.views.WhatsNewDialog
import com.talnenia.connect.views.chat.ChatPeopleListActivity
import com.talnenia.connect.views.dashboard.DashBoardNewFragment
import com.talnenia.connect.views.follow.FindFollowers
import com.talnenia.connect.views.homepage.HomepageActivity.UserRightsCallback
import com.talnenia.connect.views.payment.CheckPaymentFragment
import com.talnenia.connect.views.quiz.QuizNewFragment
import com.talnenia.connect.views.stats.StatsFragment
import kotlinx.android.synthetic.main.activity_main_tab_display.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TabDisplay : AppCompatActivity() {
    private val utils: Utils by inject()
    /**
     * postListener and postRef are both set in displayWhatsNew and read in onDestroy; both stay
     * null when the what's-new path never ran, which the null check in onDestroy allows for.
     */
    var postListener: ValueEventListener? = null
    private var postRef: DatabaseReference? = null
    private val applicationDao: ApplicationDao by inject()
    /**
     * Created at construction and shared by the payment-validity and user-rights requests.
     */
    val userService: UserService =
        ApiUtils.getUserService()
    private val practiceViewModel: QuizViewModel by inject()
    /**
     * Assigned in onCreate; onResume reads it and always runs after onCreate, so it is initialised
     * by then.
     */
    lateinit var appUpdateManager: AppUpdateManager
    /**
     * Passed to startUpdateFlowForResult and matched in onActivityResult to tell the update flow's
     * result apart from other results.
     */
    private val APP_UPDATE_REQUEST_CODE = 1991
    /**
     * List order fixes the pager indices. Dashboard and Stats are always added, so the size ranges
     * from 2 to 5. For example, with Practice hidden the list is Dashboard, Quiz, Doubts, Stats at
     * indices 0 to 3.
     */
    lateinit var fList: MutableList<Fragment>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A layout inflation error is logged under its own tag and then rethrown, so the activity
        // still fails.
        try {
            setContentView(R.layout.activity_main_tab_display)
        } catch (e: Exception) {
            Log.e("Tablayout failure", "onCreateView", e)
            throw e
        }
        fList = ArrayList()
        fList.add(
            DashBoardNewFragment()
        )
        // The default is true, so a flag that was never saved counts as visible; only an explicit
        // false drops the tab.
        if (Prefs.getBoolean("QUIZVISIBLITY", true))
            fList.add(QuizNewFragment())
        if (Prefs.getBoolean("PRACTICEVISIBLITY", true))
            fList.add(PracticeFragment())
        if (Prefs.getBoolean("DOUBTSVISIBLITY", true))
            fList.add(
                DoubtsFragment()
            )
        fList.add(StatsFragment())
        // The chat button is hidden only when CHATVISIBLITY was saved as false.
        if (!Prefs.getBoolean("CHATVISIBLITY", true)) {
            btChat.visibility = View.GONE
        }
        tvToolbarHeading.text = "DashBoard"
        // firstvisit defaults to false and is reset right after the dialog is requested, so the
        // dialog runs once each time something sets the flag to true.
        if (Prefs.getBoolean("firstvisit", false)) {
            displayWhatsNew()
            Prefs.putBoolean("firstvisit", false)
        }
        btChat.setOnClickListener {
            utils.startNewActivity(this, null, ChatPeopleListActivity::class.java)
        }

        appUpdateManager = AppUpdateManagerFactory.create(this)

        // Only records the flag; no spotlight is shown at this point.
        if (!Prefs.getBoolean("dashboardshowcase", false)) {
            Prefs.putBoolean("dashboardshowcase", true)
        }
        // The request is started first, and the result is observed with this activity as lifecycle
        // owner. Each emission subscribes the user to the "Batch" notification topic for every
        // batch id, so a repeated emission subscribes again.
        practiceViewModel.getAllBatchesForUser(utils.orgId)
        practiceViewModel.userBatchesResult().observe(this) {
            if (it != null) {
                Log.i("batchlist", it.toString())
                // The null case is already excluded above, so this check only filters out an empty
                // list.
                if (!it.isNullOrEmpty()) {
                    for (k in it) {
                        FirebaseHelper.subscribeUserToNotifications("Batch", k.id)
                    }
                }

            }
        }
        btProfileEdit.setOnClickListener {
            utils.startNewActivity(this, null, EditProfileActivity::class.java)
        }
        btUserSearch.setOnClickListener {
            utils.startNewActivity(this, null, FindFollowers::class.java)
        }
        // The adapter receives the same list, so a pager index equals an fList index.
        val customPagerAdapter = TestPagerAdapter(supportFragmentManager, fList)
        view_pager.adapter = customPagerAdapter
        // A limit of 4 keeps up to four pages on each side alive; with at most five fragments,
        // every page stays created.
        view_pager.setOffscreenPageLimit(4)
        tvAskDoubt.setOnClickListener {
            EventBus.getDefault().post(DoubtsAskEvent())
        }
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // index counts only the tabs actually present, so it is first translated to the fixed
            // order.
            override fun onPageSelected(index: Int) {
                // The checks below go by the tab's place in the full order.
                val position = fullOrderPosition(index)
                if (position == 1) {
                    btUserSearch.visibility = View.GONE
                    btProfileEdit.visibility = View.GONE
                    if (!Prefs.getBoolean("quizshowcase", false)) {
                        Prefs.putBoolean("quizshowcase", true)
                    }
                }

                if (position == 2) {
                    btUserSearch.visibility = View.GONE
                    btProfileEdit.visibility = View.GONE
                    if (!Prefs.getBoolean("practiceshowcase", false)) {
                        Prefs.putBoolean("practiceshowcase", true)
                    }
                }
                if (position == 3) {
                    btUserSearch.visibility = View.GONE
                    btProfileEdit.visibility = View.GONE
                    tvAskDoubt.visibility = View.GONE

                    if (!Prefs.getBoolean("askdoubtshowcase", false)) {
                        Prefs.putBoolean("askdoubtshowcase", true)
                    }
                }
                if (position == 0) {
                    btUserSearch.visibility = View.GONE
                    btProfileEdit.visibility = View.GONE
                }

                // Any position other than 4 takes the else branch, which hides the ask button.
                if (position == 4) {
                    btUserSearch.visibility = View.VISIBLE
                    btProfileEdit.visibility = View.GONE
                } else {
                    tvAskDoubt.visibility = View.GONE
                }
                // Headings go by the tab's place in the full order Dashboard, Quiz, Practice,
                // Doubts, Stats.
                when (position) {
                    0 -> tvToolbarHeading.text = "DashBoard"
                    1 -> tvToolbarHeading.text = "Quiz"
                    2 -> tvToolbarHeading.text = "Practice"
                    3 -> tvToolbarHeading.text = "Doubts"
                    4 -> tvToolbarHeading.text = "Profile"
                    else -> {
                        tvToolbarHeading.text = "DashBoard"
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

    }

    /**
     * Wipes Prefs, all Hawk storage and the local database through the DAO, then returns true
     * regardless of outcome.
     */
    private fun clearAppData(): Boolean {
        Prefs.clear()
        Hawk.deleteAll()
        applicationDao.deleteAllData()
        return true
    }

    /**
     * Looks up the fragment type at the pager index. For example, with Quiz hidden the list is
     * Dashboard, Practice, Doubts, Stats, so index 1 holds PracticeFragment and maps to 2. An
     * out-of-range index yields null and falls through to return the index unchanged.
     */
    private fun fullOrderPosition(index: Int): Int = when (fList.getOrNull(index)) {
        is DashBoardNewFragment -> 0
        is QuizNewFragment -> 1
        is PracticeFragment -> 2
        is DoubtsFragment -> 3
        is StatsFragment -> 4
        else -> index
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so rights are requested again after returning from any other
        // activity.
        callUserRightsApi()

        // Asynchronous, and only a success is handled. The flow starts only when an update is
        // available and the IMMEDIATE type is allowed; its outcome comes back to onActivityResult
        // with APP_UPDATE_REQUEST_CODE.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener {
            val isUpdateAvailable = it.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
            val isUpdateAllowed =
                it.isUpdateTypeAllowed(
                    IMMEDIATE
                )

            if (isUpdateAvailable && isUpdateAllowed) {
                try {
                    appUpdateManager.startUpdateFlowForResult(
                        it,
                       IMMEDIATE,
                        this,
                        APP_UPDATE_REQUEST_CODE
                    )
                } catch (e: IntentSender.SendIntentException) {
                    e.printStackTrace()
                }
            }
        }

        // IS_QOD is reset to false on every resume.
        Prefs.putBoolean(Constants.IS_QOD, false)
        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        mFirebaseRemoteConfig.setConfigSettingsAsync(
            FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(true).build()
        )
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults)
        // fetch(0) sets a zero cache expiration so a fresh fetch is attempted. Only on success
        // does fetchAndActivate run and activate the values read below. Inside these lambdas, this
        // still refers to the activity.
        mFirebaseRemoteConfig.fetch(0).addOnCompleteListener(
            OnCompleteListener {
                if (it.isSuccessful) {
                    mFirebaseRemoteConfig.fetchAndActivate().addOnSuccessListener {

                        val mylatestversion =
                            mFirebaseRemoteConfig.getString(Constants.AppVersionCode)
                        val isUserActive =
                            mFirebaseRemoteConfig.getBoolean(Constants.isUserActive)
                        // An empty version string skips the version check. Values missing from the
                        // fetched config come from remote_config_defaults; with no value anywhere,
                        // getBoolean yields false, which shows the lock toast and finishes the
                        // activity.
                        if (mylatestversion.isNotEmpty()) {
                            checkAppUpdate(
                                this,
                                mylatestversion
                            )
                        }
                        if (!isUserActive) {
                            Toast.makeText(
                                this,
                                "You have been locked temporarily, please contact admin to activate",
                                Toast.LENGTH_LONG
                            ).show()
                            finish()
                        }
                    }
                }
            })
        // Starts right after the Remote Config fetch is queued, without waiting for it.
        callPaymentValidityAPi()
    }


    /**
     * Shows the what's-new dialog once per app version. The listener is attached to the database
     * root, so it fires on the initial load and on later changes. The stored previousversion guard
     * keeps it from showing again. For example, with current 3.0 and stored 2.0, it shows the
     * dialog and stores 3.0; the next snapshot finds them equal and does nothing.
     */
    fun displayWhatsNew() {
        // versionName must parse as a number, because toFloat throws otherwise.
        val currentversion = getCurrentVersion().toFloat()
        val previousversion = Prefs.getFloat("previousversion", 0f)
        val dialog = WhatsNewDialog()
        var features = ArrayList<String>()
        postListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val post = dataSnapshot.getValue()
                if (currentversion != Prefs.getFloat("previousversion", 0f)) {
                    dialog.show(supportFragmentManager, "")
                    // Reads the "Current" child, joins version and description with a newline, and
                    // splits on ";" so each piece becomes one feature line. For example, version
                    // "3" with description "A;B" gives "3\nA" and "B".
                    val list = (post as HashMap<String, HashMap<String, Any>>?)!!["Current"]
                    Prefs.putFloat("previousversion", currentversion)
                    (list!!["version"].toString() + "\n" + list["description"].toString())
                        .split(";")
                        .forEach { features.add(it) }
                    dialog.setFeatures(features)
                    dialog.setFeatures(features)
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }
        }
        FirebaseDatabase.getInstance("https://YOUR_PROJECT_ID.firebaseio.com").reference.also { postRef = it }.addValueEventListener(
            postListener as ValueEventListener
        )
    }

    /**
     * Both the installed versionName and the remote value are parsed as Int, so both must be plain
     * integer strings, and latest must be non-null. For example, current "12" with latest "13"
     * shows the dialog, while equal values do not.
     */
    fun checkAppUpdate(act: Activity, latest: String?) {
//        parsing currversions and debug statments
        val currentversion: String = getCurrentVersion()
        val versioncodeCurrent = currentversion.toInt()
        val versioncodeLatest = latest!!.toInt()
        Log.i("currentversion", versioncodeCurrent.toString())
        Log.i("latestversion", versioncodeLatest.toString())
        if (versioncodeLatest > versioncodeCurrent) {
            val builder = AlertDialog.Builder(
                this
            )
            builder.setTitle("An Update is Available")
            builder.setMessage("Please update app now to continue using this app")
            builder.setPositiveButton(
                "Update"
            ) { dialog, which ->
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName)
                    )
                )
                dialog.dismiss()
            }
            // The dialog cannot be dismissed by back or an outside tap; only Update, which opens
            // the store page for this package, closes it.
            builder.setCancelable(false)
            builder.show()
        }
    }

    /**
     * Returns versionName. If the package lookup fails, pInfo stays null and the non-null
     * assertion throws.
     */
    private fun getCurrentVersion(): String {
        var pInfo: PackageInfo? = null
        try {
            pInfo = packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return pInfo!!.versionName
    }

    /**
     * The org and user ids default to an empty string and the token to a single space when missing
     * from Prefs.
     */
    fun callPaymentValidityAPi() {

        val reqPaymentValidity = ReqPaymentValidity()
        reqPaymentValidity.setOrgId(
            Prefs.getString(
                "my_organization",
                ""
            )
        )
        reqPaymentValidity.setUserId(
            Prefs.getString(
                "user_id",
                ""
            )
        )

        // Retrofit delivers enqueue callbacks on the Android main thread, which lets onResponse
        // show a dialog fragment directly.
        userService.checkPaymentValidity("Bearer " + Prefs.getString("token", " "), reqPaymentValidity)
            .enqueue(object :
                Callback<RespPaymentValidity> {

                override fun onResponse(
                    call: Call<RespPaymentValidity>,
                    response: Response<RespPaymentValidity>
                ) {
                    if (response.code() == 200) {

                    } else {
                        val res: RespPaymentValidity? = response.body()
                        // A 426 status shows the payment fragment with cancel disabled, so the
                        // user cannot dismiss it; other non-200 codes show nothing.
                        if (response.code() == 426) {
                            val fragment = CheckPaymentFragment()
                            fragment.isCancelable = false
                            fragment.show(this@TabDisplay.supportFragmentManager, "Rating fragment")
                        }
                    }
                }

                override fun onFailure(call: Call<RespPaymentValidity>, t: Throwable) {
                }
            })
    }

    /**
     * Highlights the ask-doubt button with a spotlight, using this activity as the host.
     */
    fun displayAskShowcase() {
        SpotlightHelper.showSpotlight(
            tvAskDoubt,
            "Have Doubts?",
            "Post a doubt and someone will answer it",
            this
        )
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the in-app update request is handled. One toast always reports the result code, and
        // a second follows when it is not RESULT_OK.
        if (requestCode == APP_UPDATE_REQUEST_CODE) {
            Toast.makeText(
                this,
                "tried starting inapp update resultcode= $resultCode",
                Toast.LENGTH_LONG
            ).show()

            if (resultCode != Activity.RESULT_OK) {
                Toast.makeText(this, "Update flow failed resultcode= $resultCode", Toast.LENGTH_LONG)
                    .show()
            }

        }
    }

    /**
     * Detaches the what's-new listener so its callbacks stop once the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (postListener != null) {

            postRef?.removeEventListener(
                postListener!!
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // EventBus throws if the same subscriber registers twice, so registration is paired with
        // unregistering in onStop. Events are received only while the activity is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }


    /**
     * Sends fixed values, platform "mobile" and role 1, with the org id from Prefs. The response
     * goes to a UserRightsCallback instance.
     */
    fun callUserRightsApi() {
        val reqUserRights = ReqUserRights()

        reqUserRights.orgId = Prefs.getString("my_organization", "")
        reqUserRights.platform = "mobile"
        reqUserRights.role = 1

        userService.fetchUserRights(
            "Bearer " + Prefs.getString("token", " "),
            reqUserRights
        ).enqueue(UserRightsCallback())

    }

    /**
     * Delivered on the main thread because it moves the pager to the Quiz tab when that tab is
     * present.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: PaymentResult) {
        // The Quiz tab's index depends on which tabs are present, so it is looked up by type. When
        // Quiz is hidden, the result is -1 and the pager stays where it is.
        val quizIndex = fList.indexOfFirst { it is QuizNewFragment }
        if (quizIndex >= 0) view_pager.setCurrentItem(quizIndex, true)

    }


}
