/*
 * Runs the admin home screen: a navigation drawer, five bottom tabs that swap fragments into one
 * container, and pop-ups for a full-screen banner, admin feedback and tutor payment. onCreate
 * registers every LiveData observer and click handler once. onStart and onResume then start the
 * fetches whose results those observers render, so the pop-ups and checks run again each time the
 * screen comes back to the front. The selected tab is held in tabPosition. Tab clicks, deeplink
 * routing and onBackPressed all write it, and back handling reads it to decide whether to leave or
 * return to the dashboard. Deeplinks arrive through the launching intent or onNewIntent and go
 * through manageRoute, which first reports the open to Segment and may send a broadcast to
 * NotificationBroadcastReceiver before choosing a tab or another screen.
 */
package com.talnenia.connect.admin.views.main.activity

import android.app.NotificationManager
import android.content.Intent
import android.content.IntentSender
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.github.siyamed.shapeimageview.CircularImageView
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.database.FirebaseDatabase
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.squareup.picasso.Picasso
import com.talsano.surveys.Talsano
import com.talsano.surveys.traits.UserTrait
import com.talnenia.connect.admin.model.main.ReqCarousel
import com.talnenia.connect.admin.views.faq.activity.FaqActivity
import com.talnenia.connect.admin.views.feedback.activity.AdminFeedbackDialog
import com.talnenia.connect.admin.views.feedback.viewmodel.FeedbackViewModel
import com.talnenia.connect.admin.views.main.fragment.AdminBatchFragment
import com.talnenia.connect.admin.views.main.fragment.AdminChatFragment
import com.talnenia.connect.admin.views.main.fragment.AdminContentFragment
import com.talnenia.connect.admin.views.main.fragment.AdminDashboardFragment
import com.talnenia.connect.admin.views.main.fragment.AdminQuizFragment
import com.talnenia.connect.admin.views.main.fragment.CrossSellingMarketingFragment
import com.talnenia.connect.admin.views.main.viewmodel.MainViewModel
import com.talnenia.connect.admin.views.notification.activity.AdminReceivedNotificationsActivity
import com.talnenia.connect.admin.views.store.activity.RecommendedProductsActivity
import com.talnenia.connect.admin.views.support.activity.SupportActivity
import com.talnenia.connect.admin.views.tutorpayment.fragment.TutorPaymentDialog
import com.talnenia.connect.data.route.RouteManager
import com.talnenia.connect.firebase.NotificationBroadcastReceiver
import com.talnenia.connect.model.userrights.ReqUserRights
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.ui.parent.profile.ProfileViewModel
import com.talnenia.connect.utils.FragmentGenerator
import com.talnenia.connect.utils.TimeUtility
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import com.talnenia.connect.utils.featuremodule.ModuleNavigationHelper
import com.talnenia.connect.views.homepage.BaseActivity
import com.talnenia.connect.views.homepage.HomepageActivity.UserRightsCallback
import com.talnenia.connect.views.whatsnew.activity.WhatsNewActivity
import org.koin.android.ext.android.inject

class AdminHomePageActivity : BaseActivity() {

    /**
     * These dependencies come from Koin through by inject(), which is lazy, so each is resolved on
     * first access rather than at construction.
     */
    private val routeManager: RouteManager by inject()
    private val mainViewModel: MainViewModel by inject()
    private val profileViewModel: ProfileViewModel by inject()
    private val utils: Utils by inject()
    /**
     * Assigned in onCreate and first read in onResume, which the activity lifecycle always runs
     * after onCreate.
     */
    private lateinit var appUpdateManager: AppUpdateManager
    private var isForceUpdate = false

    private val applicationDao: ApplicationDao by inject()
    /**
     * Request code passed to startUpdateFlowForResult so the result of the in-app update flow can
     * be told apart from other activity results.
     */
    private val APP_UPDATE_REQUEST_CODE = 1991
    private val feedbackViewModel: FeedbackViewModel by inject()
    /**
     * Current tab: 0 dashboard, 1 batch, 2 quiz, 3 content, 4 chat. Only 0 lets onBackPressed
     * leave the screen.
     */
    var tabPosition = 0
    /**
     * Set to true when a tutor payment dialog is shown and never set back to false in this class,
     * so at most one such dialog appears per activity instance.
     */
    var isShowing = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.admin_homepage_drawer_layout)
        // The survey SDK is initialised before any user traits are handed to it below.
        Talsano.init(this)

        // Talsano traits are strings, so the role is converted. It defaults to 2 like every
        // other user_role read here.
        val traits = mutableListOf<UserTrait>()
        traits.add(UserTrait.UserId(Prefs.getString("user_id", "")))
        traits.add(UserTrait.FirstName(Prefs.getString("userName", "")))
        traits.add(UserTrait("orgId", Prefs.getString("my_organization", "")))
        traits.add(UserTrait("role", Prefs.getInt("user_role", 2).toString()))
        Talsano.setUserTraits(traits)

        mainViewModel.adminDashboardProgressSuccess().observe(this, { dashboardProgress ->

        })
        // A 403 from the dashboard progress request is treated as an expired session. Null and
        // every other code are ignored.
        mainViewModel.adminDashboardProgressFailure().observe(this, Observer { error ->
            if (error != null) {
                if (error == 403) {
                    expireUserToken()
                }
            }
        })

        // The four values sent are the role (default 2), the organisation id, the platform
        // "Mobile" and the placement "marketing-poster", and they decide which carousel comes
        // back.
        mainViewModel.fetchAppCarousel(
            ReqCarousel(
                Prefs.getInt("user_role", 2),
                Prefs.getString("my_organization", ""),
                "Mobile",
                "marketing-poster"
            )
        )
        // Only the first carousel item is shown, and an empty list changes nothing. Each emission
        // sets a new dismiss listener that holds that item, so the id sent on dismissal is always
        // the id of the banner being shown.
        mainViewModel.carouselsList.observe(this, Observer {
            if (it.isNotEmpty()) {
                val banner = it.first()
                ViewUtils.show(findViewById<ConstraintLayout>(ViewIds.clFullScreenBanner))
                Glide.with(this).load(banner.imageUrl).into(findViewById<ImageView>(ViewIds.ivFullScreenBanner))
                findViewById<ImageView>(ViewIds.ivRemoveBanner).setOnClickListener {
                    // A null banner id is sent as an empty string. The banner is hidden locally
                    // whatever the update request returns.
                    mainViewModel.updateAppCarousel(banner.id ?: "")
                    ViewUtils.hide(findViewById<ConstraintLayout>(ViewIds.clFullScreenBanner))
                }
            }
        })

        // The dialog opens on each response that has at least one question. The !! assertion makes
        // a null questions list throw here instead of being skipped.
        feedbackViewModel.respFetchAdminFeedbackV2().observe(this, {
            if (it.questions!!.isNotEmpty()) {
                val adminFeedbackDialog = AdminFeedbackDialog(this, it)

                adminFeedbackDialog.show(supportFragmentManager, "Feedback")
                // isCancelable false stops back presses and outside taps from closing the feedback
                // dialog.
                adminFeedbackDialog.isCancelable = false
            }
        })

        // The profile fetch starts before the observer is attached. LiveData still hands the
        // latest value to the new observer, so the order does not lose a result.
        profileViewModel.getUserProfile()
        profileViewModel.profileData().observe(this) {
            findViewById<TextView>(ViewIds.tvTutorName).text = it.name
            // The institute name comes from the "storeorgname" preference, not from the profile
            // response.
            findViewById<TextView>(ViewIds.tvInstName).text =
                Prefs.getString("storeorgname", "")
            // If the avatar is null or blank, the default avatar image is loaded. Any other value
            // is loaded as given.
            if (it.extras.avatar != null) {
                if (it.extras.avatar?.isNotBlank()!!) {
                    Picasso.get().load(it.extras.avatar).into(findViewById<CircularImageView>(
                        ViewIds.ciwProfile))
                } else Picasso.get().load("https://assets.example/default_avatar.png")
                    .into(findViewById<CircularImageView>(ViewIds.ciwProfile))
            } else
                Picasso.get().load("https://assets.example/default_avatar.png").into(
                    findViewById<CircularImageView>(
                        ViewIds.ciwProfile
                    )
                )
        }

        // Role 3 loses the batch tab (rlFour), the order history and products drawer entries, and
        // the "new" label. Any other role, including the default 2, keeps them.
        if (Prefs.getInt("user_role", 2) == 3) {
            findViewById<RelativeLayout>(ViewIds.rlFour).visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.llOrderHistory).visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.llProducts).visibility = View.GONE
            findViewById<TextView>(ViewIds.tvNewLabel).visibility = View.GONE
        }

        // Built here so that onResume can query update availability on every resume.
        appUpdateManager = AppUpdateManagerFactory.create(this)

        // The dashboard is loaded as the first tab, which matches the starting tabPosition of 0.
        val adminDashboardFragment = AdminDashboardFragment()
        FragmentGenerator.loadAdminHomepageFragment(supportFragmentManager.beginTransaction(), adminDashboardFragment)

        // If cross-selling is not opted, hide my-courses
        if (!Prefs.getBoolean("isCrossSelling", false))
            findViewById<LinearLayout>(ViewIds.llMyCourses).visibility = View.GONE

        // Each drawer entry starts its screen and then closes the drawer, so the drawer is already
        // shut when the user comes back.
        findViewById<LinearLayout>(ViewIds.llOrderHistory).setOnClickListener {
            routeManager.startRoute(this, null, PurchaseAnalysisActivity::class.java)
            findViewById<DrawerLayout>(ViewIds.dlAdmin).closeDrawer(GravityCompat.START)
        }
        findViewById<LinearLayout>(ViewIds.llDeviceLimit).setOnClickListener {
            startActivity(Intent(this, DeviceLimitActivity::class.java))
            findViewById<DrawerLayout>(ViewIds.dlAdmin).closeDrawer(GravityCompat.START)
        }
        findViewById<LinearLayout>(ViewIds.llWhatsNew).setOnClickListener {
            val intent = Intent(this, WhatsNewActivity::class.java)
            startActivity(intent)
            findViewById<DrawerLayout>(ViewIds.dlAdmin).closeDrawer(GravityCompat.START)
        }
        findViewById<LinearLayout>(ViewIds.llIntercom).setOnClickListener {

            startActivity(Intent(this, FaqActivity::class.java))
            findViewById<DrawerLayout>(ViewIds.dlAdmin).closeDrawer(GravityCompat.START)
        }
        // Logout goes through the same expireUserToken call as the 403 handler above.
        findViewById<LinearLayout>(ViewIds.llLogout).setOnClickListener {
            expireUserToken()
        }
        findViewById<LinearLayout>(ViewIds.llProducts).setOnClickListener {
            routeManager.startRoute(this, null, RecommendedProductsActivity::class.java)
            findViewById<DrawerLayout>(ViewIds.dlAdmin).closeDrawer(GravityCompat.START)
        }

        findViewById<ImageButton>(ViewIds.ibNotifications).setOnClickListener {
            routeManager.startRoute(this, null, AdminReceivedNotificationsActivity::class.java)
        }

        findViewById<ImageView>(ViewIds.imgStudentSearch).setOnClickListener {
            routeManager.startRoute(this, null, AdminSearchActivity::class.java)
        }

        // Passes the module name "crossselling" and the fully qualified activity class name to
        // ModuleNavigationHelper. This activity holds no reference to that class.
        findViewById<LinearLayout>(ViewIds.llMyCourses).setOnClickListener {
            ModuleNavigationHelper.installAndLaunchModule(
                this, "crossselling",
                "com.talnenia.crossselling.product.activity.MyCoursesActivity"
            )
        }
        // Every tab handler follows one pattern: a new fragment instance, one showSelected and
        // four showDeselected calls so exactly one tab is highlighted, then tabPosition. rlOne is
        // the content tab, position 3.
        findViewById<RelativeLayout>(ViewIds.rlOne).setOnClickListener {

            val adminContentFragment = AdminContentFragment()
            FragmentGenerator.loadAdminHomepageFragment(supportFragmentManager.beginTransaction(), adminContentFragment)
            showSelected(
                findViewById(ViewIds.imgContent),
                R.drawable.ic_content_selected,
                findViewById(ViewIds.tvContent),
                findViewById(ViewIds.vwOne)
            )
            showDeselected(
                findViewById(ViewIds.imgChat),
                R.drawable.ic_chat_deselected,
                findViewById(ViewIds.tvChat),
                findViewById(ViewIds.vwTwo)
            )
            showDeselected(
                findViewById(ViewIds.imgHome),
                R.drawable.ic_home_deselected,
                findViewById(ViewIds.tvHome),
                findViewById(ViewIds.vwThree)
            )
            showDeselected(
                findViewById(ViewIds.imgBatch),
                R.drawable.ic_batches_deselected,
                findViewById(ViewIds.tvBatch),
                findViewById(ViewIds.vwFour)
            )
            showDeselected(
                findViewById(ViewIds.imgStore),
                R.drawable.ic_quiz_inactive,
                findViewById(ViewIds.tvStore),
                findViewById(ViewIds.vwFive)
            )

            tabPosition = 3
        }

        // rlTwo is the chat tab, position 4.
        findViewById<RelativeLayout>(ViewIds.rlTwo).setOnClickListener {

            val adminChatFragment = AdminChatFragment()
            FragmentGenerator.loadAdminHomepageFragment(supportFragmentManager.beginTransaction(), adminChatFragment)
            showDeselected(
                findViewById(ViewIds.imgContent),
                R.drawable.ic_content_deselected,
                findViewById(ViewIds.tvContent),
                findViewById(ViewIds.vwOne)
            )
            showSelected(
                findViewById(ViewIds.imgChat),
                R.drawable.ic_chat_selected,
                findViewById(ViewIds.tvChat),
                findViewById(ViewIds.vwTwo)
            )
            showDeselected(
                findViewById(ViewIds.imgHome),
                R.drawable.ic_home_deselected,
                findViewById(ViewIds.tvHome),
                findViewById(ViewIds.vwThree)
            )
            showDeselected(
                findViewById(ViewIds.imgBatch),
                R.drawable.ic_batches_deselected,
                findViewById(ViewIds.tvBatch),
                findViewById(ViewIds.vwFour)
            )
            showDeselected(
                findViewById(ViewIds.imgStore),
                R.drawable.ic_quiz_inactive,
                findViewById(ViewIds.tvStore),
                findViewById(ViewIds.vwFive)
            )
            tabPosition = 4

        }

        // rlThree is the dashboard tab, position 0. Tapping it while already on the dashboard
        // still reloads a fresh fragment.
        findViewById<RelativeLayout>(ViewIds.rlThree).setOnClickListener {

            val adminDashboardFragment = AdminDashboardFragment()
            FragmentGenerator.loadAdminHomepageFragment(supportFragmentManager.beginTransaction(), adminDashboardFragment)
            showDeselected(
                findViewById(ViewIds.imgContent),
                R.drawable.ic_content_deselected,
                findViewById(ViewIds.tvContent),
                findViewById(ViewIds.vwOne)
            )
            showDeselected(
                findViewById(ViewIds.imgChat),
                R.drawable.ic_chat_deselected,
                findViewById(ViewIds.tvChat),
                findViewById(ViewIds.vwTwo)
            )
            showSelected(
                findViewById(ViewIds.imgHome),
                R.drawable.ic_home_selected,
                findViewById(ViewIds.tvHome),
                findViewById(ViewIds.vwThree)
            )
            showDeselected(
                findViewById(ViewIds.imgBatch),
                R.drawable.ic_batches_deselected,
                findViewById(ViewIds.tvBatch),
                findViewById(ViewIds.vwFour)
            )
            showDeselected(
                findViewById(ViewIds.imgStore),
                R.drawable.ic_quiz_inactive,
                findViewById(ViewIds.tvStore),
                findViewById(ViewIds.vwFive)
            )
            tabPosition = 0

        }

        // rlFour is the batch tab, position 1. It is hidden for role 3, so those users cannot
        // reach it by a tap.
        findViewById<RelativeLayout>(ViewIds.rlFour).setOnClickListener {
            val adminBatchFragment = AdminBatchFragment()
            FragmentGenerator.loadAdminHomepageFragment(supportFragmentManager.beginTransaction(), adminBatchFragment)
            showDeselected(
                findViewById(ViewIds.imgContent),
                R.drawable.ic_content_deselected,
                findViewById(ViewIds.tvContent),
                findViewById(ViewIds.vwOne)
            )
            showDeselected(
                findViewById(ViewIds.imgChat),
                R.drawable.ic_chat_deselected,
                findViewById(ViewIds.tvChat),
                findViewById(ViewIds.vwTwo)
            )
            showDeselected(
                findViewById(ViewIds.imgHome),
                R.drawable.ic_home_deselected,
                findViewById(ViewIds.tvHome),
                findViewById(ViewIds.vwThree)
            )
            showSelected(
                findViewById(ViewIds.imgBatch),
                R.drawable.ic_batches_selected,
                findViewById(ViewIds.tvBatch),
                findViewById(ViewIds.vwFour)
            )
            showDeselected(
                findViewById(ViewIds.imgStore),
                R.drawable.ic_quiz_inactive,
                findViewById(ViewIds.tvStore),
                findViewById(ViewIds.vwFive)
            )
            tabPosition = 1

        }

        // rlFive is the quiz tab, position 2, even though its views are named "store".
        findViewById<RelativeLayout>(ViewIds.rlFive).setOnClickListener {
            val adminQuizFragment = AdminQuizFragment()
            FragmentGenerator.loadAdminHomepageFragment(supportFragmentManager.beginTransaction(), adminQuizFragment)
            showDeselected(
                findViewById(ViewIds.imgContent),
                R.drawable.ic_content_deselected,
                findViewById(ViewIds.tvContent),
                findViewById(ViewIds.vwOne)
            )
            showDeselected(
                findViewById(ViewIds.imgChat),
                R.drawable.ic_chat_deselected,
                findViewById(ViewIds.tvChat),
                findViewById(ViewIds.vwTwo)
            )
            showDeselected(
                findViewById(ViewIds.imgHome),
                R.drawable.ic_home_deselected,
                findViewById(ViewIds.tvHome),
                findViewById(ViewIds.vwThree)
            )
            showDeselected(
                findViewById(ViewIds.imgBatch),
                R.drawable.ic_batches_deselected,
                findViewById(ViewIds.tvBatch),
                findViewById(ViewIds.vwFour)
            )
            showSelected(
                findViewById(ViewIds.imgStore),
                R.drawable.ic_quiz_active,
                findViewById(ViewIds.tvStore),
                findViewById(ViewIds.vwFive)
            )
            tabPosition = 2

        }
        // The drawer opens from the start edge, which is the left side in left-to-right layouts.
        findViewById<ImageView>(ViewIds.imgNav).setOnClickListener {
            findViewById<DrawerLayout>(ViewIds.dlAdmin).openDrawer(GravityCompat.START)
        }

        findViewById<LinearLayout>(ViewIds.llProfile).setOnClickListener {
            routeManager.startRoute(this, null, ProfileDetailsActivity::class.java)
            findViewById<DrawerLayout>(ViewIds.dlAdmin).closeDrawer(GravityCompat.START)
        }

        findViewById<LinearLayout>(ViewIds.llSupport).setOnClickListener {
            routeManager.startRoute(this, null, SupportActivity::class.java)
            findViewById<DrawerLayout>(ViewIds.dlAdmin).closeDrawer(GravityCompat.START)
        }

        // Only the first fee entry is looked at. Its id, amount, reminderDate and paymentDate are
        // asserted non-null with !!, so a null in any field the chosen path reads throws.
        mainViewModel.tutorFeesSuccess().observe(this, Observer {
            if (it!!.isNotEmpty()) {
                // First path: the reminder date check passes and the payment date check fails. In
                // that case a mode 1 dialog with TutorPaymentListenerOne is shown.
                if (TimeUtility.dateComparison(it[0].reminderDate!!)) {
                    if (!TimeUtility.dateComparison(it[0].paymentDate!!)) {

                        // size is the number of dates TimeUtility.getDates returns between the
                        // current device time and the payment date, and it goes to the dialog as
                        // its fourth argument.
                        val size = TimeUtility.getDates(TimeUtility.getCurrentDeviceTime(), it[0].paymentDate!!).size
                        if (!isShowing) {
                            isShowing = true
                            val paymentService = TutorPaymentDialog(
                                it[0].id!!,
                                1,
                                "tutor",
                                size,
                                it[0].amount!!,
                                TutorPaymentListenerOne(this)
                            )
                            paymentService.show(supportFragmentManager, "Payment fragment")
                            paymentService.isCancelable = false
                        }
                        // Returning here means one emission can never reach the mode 2 path after
                        // taking the mode 1 path, even when isShowing has blocked the dialog.
                        return@Observer
                    }
                }
                // Second path: reached when the first path did not apply and the payment date
                // check passes. It shows a mode 2 dialog with TutorPaymentListenerTwo, again only
                // when no payment dialog has been shown yet.
                if (TimeUtility.dateComparison(it[0].paymentDate!!)) {
                    val size = TimeUtility.getDates(TimeUtility.getCurrentDeviceTime(), it[0].paymentDate!!).size
                    if (!isShowing) {
                        isShowing = true
                        val paymentService = TutorPaymentDialog(
                            it[0].id!!,
                            2,
                            "tutor",
                            size,
                            it[0].amount!!,
                            TutorPaymentListenerTwo(this)
                        )
                        paymentService.show(supportFragmentManager, "Payment fragment")
                        // Like the feedback dialog, the payment dialog cannot be closed by back or
                        // an outside tap.
                        paymentService.isCancelable = false
                    }
                }
            }
        })


        mainViewModel.adminDashboardProgressSuccess().observe(this, { dashboardProgress ->

        })

        feedbackViewModel.checkAdminFeedbackResponse().observe(this) {

        }

        // Deeplink handling for the launching intent. A notificationId of -1 means none was
        // passed; any other id removes that notification from the tray. A blank DEEPLINK still
        // clears the notification but skips routing.
        intent.getStringExtra("DEEPLINK")?.let {
            val notificationId = intent.getIntExtra("notificationId", -1)
            if (notificationId != -1) {
                val notificationManager =
                    getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel(notificationId)
            }
            if (it.isNotBlank()) {
                manageRoute()
            }
        }

        // The premium feature read runs only for role 2 users who have opted into cross-selling,
        // with the same defaults used elsewhere.
        if (Prefs.getInt("user_role", 2) == 2 && Prefs.getBoolean("isCrossSelling", false))
            fetchFeaturesFromFirebaseDB()
    }

    /**
     * Clears the Prefs store, all Hawk entries and the local database through ApplicationDao, in
     * that order, and always returns true.
     */
    private fun clearAppData(): Boolean {
        Prefs.clear()
        Hawk.deleteAll()
        applicationDao.deleteAllData()
        return true
    }

    override fun onResume() {
        super.onResume()

        // Both fetches run on every resume, so the payment and progress observers from onCreate
        // fire again after the user returns from another screen.
        mainViewModel.getTutorPayment()
        mainViewModel.getAdminDashboardProgress()
        // Update info arrives asynchronously. The full-screen flow starts only when an update is
        // available and the immediate type is allowed. A SendIntentException is printed and the
        // screen stays as it is.
        appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                // If an update is available, you can check the available version code and update priority
                // Here, we'll just proceed with updating the app as long as an immediate update is allowed
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    try {
                        appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            AppUpdateType.IMMEDIATE,
                            this,
                            APP_UPDATE_REQUEST_CODE
                        )
                    } catch (e: IntentSender.SendIntentException) {
                        e.printStackTrace()
                    }
                }
            }
        }
        val versionCode = utils.appVersionCode
        val version = versionCode.toInt()
        val currVersion = Prefs.getInt("curr_version", -1)
        val dot = findViewById<ImageView>(ViewIds.ivNewDot)
        // Both "new" indicator dots are hidden on every resume.
        dot.visibility = View.GONE
        val whatsNewDot = findViewById<ImageView>(ViewIds.ivWhatsNewDot)
        whatsNewDot.visibility = View.GONE
    }

    /**
     * Sets the given icon and turns the label blue (#0088ff). The caller passes the selected
     * variant of the icon.
     */
    fun showSelected(img: ImageView, res: Int, tv: TextView, view: View) {
        img.setImageResource(res)
        tv.setTextColor(Color.parseColor("#0088ff"))
    }

    /**
     * Sets the given icon and turns the label grey (#8A8A8A). The caller passes the deselected or
     * inactive variant of the icon.
     */
    fun showDeselected(img: ImageView, res: Int, tv: TextView, view: View) {
        img.setImageResource(res)
        tv.setTextColor(Color.parseColor("#8A8A8A"))
    }


    /**
     * Builds a user-rights request for the stored organisation, with platform "mobile" and a fixed
     * role of 1, and sends the stored token with a "Bearer " prefix.
     */
    fun callUserRightsApi() {
        val userToken = "Bearer ${Prefs.getString("token", " ")}"
        val reqUserRights = ReqUserRights()
        reqUserRights.orgId = Prefs.getString("my_organization", "")
        reqUserRights.platform = "mobile"
        reqUserRights.role = 1

        // enqueue sends the request asynchronously, and UserRightsCallback from HomepageActivity
        // handles the response later.
        userService.fetchUserRights(userToken, reqUserRights).enqueue(UserRightsCallback())
    }

    /**
     * Same handling as in onCreate for an intent delivered to an existing instance. The new
     * intent's extras are passed on, and manageRoute uses them ahead of the current intent's
     * extras.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Nothing happens when the new intent is null or has no DEEPLINK extra.
        intent?.getStringExtra("DEEPLINK")?.let {
            val notificationId = intent.getIntExtra("notificationId", -1)
            if (notificationId != -1) {
                val notificationManager =
                    getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel(notificationId)
            }

            if (it.isNotBlank()) {
                // The new intent's extras are passed on explicitly because onNewIntent does not
                // replace what getIntent() returns. Without this, manageRoute would read the
                // extras of the intent that first launched the activity.
                manageRoute(intent.extras)
            }
        }
    }

    /**
     * Resolves a deeplink to a tab of this screen, a marketplace module screen, or an app
     * activity. A non-null newIntentBundle wins, and the activity's current intent extras are
     * used when it is null. Tracking in Segment runs first, for every
     * deeplink that reaches here.
     */
    private fun manageRoute(newIntentBundle: Bundle? = null) {
        val myBundle = newIntentBundle ?: intent.extras
        sendNotificationDataToSegment(myBundle)
        // A non-blank slackModule sends the endpoint broadcast before navigation, whatever screen
        // the deeplink names.
        val bundleModule = myBundle?.getString("slackModule") ?: ""
        if (bundleModule.isNotBlank()) {
            callEndpointBR(myBundle)
        }
        // A missing screen falls back to this activity's own class name, which sends the deeplink
        // to tab routing. For example, extras with only tab="chat" open the chat tab and set
        // tabPosition to 4.
        val screen: String = myBundle?.getString("screen")
            ?: "com.talnenia.connect.admin.views.main.activity.AdminHomePageActivity"
        val currentScreenPath = "com.talnenia.connect.admin.views.main.activity.AdminHomePageActivity"
        if (screen == currentScreenPath) {
            // A missing tab falls back to "dashboard". An unrecognised tab matches no branch, so
            // the current tab and tabPosition stay unchanged.
            val tab: String = myBundle?.getString("tab") ?: "dashboard"
            when (tab) {
                "dashboard" -> {
                    val adminDashboardFragment = AdminDashboardFragment()
                    FragmentGenerator.loadAdminHomepageFragment(
                        supportFragmentManager.beginTransaction(), adminDashboardFragment
                    )
                    showDeselected(
                        findViewById(ViewIds.imgContent),
                        R.drawable.ic_content_deselected,
                        findViewById(ViewIds.tvContent),
                        findViewById(ViewIds.vwOne)
                    )
                    showDeselected(
                        findViewById(ViewIds.imgChat),
                        R.drawable.ic_chat_deselected,
                        findViewById(ViewIds.tvChat),
                        findViewById(ViewIds.vwTwo)
                    )
                    showSelected(
                        findViewById(ViewIds.imgHome),
                        R.drawable.ic_home_selected,
                        findViewById(ViewIds.tvHome),
                        findViewById(ViewIds.vwThree)
                    )
                    showDeselected(
                        findViewById(ViewIds.imgBatch),
                        R.drawable.ic_batches_deselected,
                        findViewById(ViewIds.tvBatch),
                        findViewById(ViewIds.vwFour)
                    )
                    showDeselected(
                        findViewById(ViewIds.imgStore),
                        R.drawable.ic_quiz_inactive,
                        findViewById(ViewIds.tvStore),
                        findViewById(ViewIds.vwFive)
                    )
                    tabPosition = 0
                }
                "content" -> {
                    val adminContentFragment = AdminContentFragment()
                    FragmentGenerator.loadAdminHomepageFragment(
                        supportFragmentManager.beginTransaction(), adminContentFragment
                    )
                    showSelected(
                        findViewById(ViewIds.imgContent),
                        R.drawable.ic_content_selected,
                        findViewById(ViewIds.tvContent),
                        findViewById(ViewIds.vwOne)
                    )
                    showDeselected(
                        findViewById(ViewIds.imgChat),
                        R.drawable.ic_chat_deselected,
                        findViewById(ViewIds.tvChat),
                        findViewById(ViewIds.vwTwo)
                    )
                    showDeselected(
                        findViewById(ViewIds.imgHome),
                        R.drawable.ic_home_deselected,
                        findViewById(ViewIds.tvHome),
                        findViewById(ViewIds.vwThree)
                    )
                    showDeselected(
                        findViewById(ViewIds.imgBatch),
                        R.drawable.ic_batches_deselected,
                        findViewById(ViewIds.tvBatch),
                        findViewById(ViewIds.vwFour)
                    )
                    showDeselected(
                        findViewById(ViewIds.imgStore),
                        R.drawable.ic_quiz_inactive,
                        findViewById(ViewIds.tvStore),
                        findViewById(ViewIds.vwFive)
                    )
                    tabPosition = 3
                }

                "batch" -> {
                    val adminBatchFragment = AdminBatchFragment()
                    FragmentGenerator.loadAdminHomepageFragment(
                        supportFragmentManager.beginTransaction(), adminBatchFragment
                    )
                    showDeselected(
                        findViewById(ViewIds.imgContent),
                        R.drawable.ic_content_deselected,
                        findViewById(ViewIds.tvContent),
                        findViewById(ViewIds.vwOne)
                    )
                    showDeselected(
                        findViewById(ViewIds.imgChat),
                        R.drawable.ic_chat_deselected,
                        findViewById(ViewIds.tvChat),
                        findViewById(ViewIds.vwTwo)
                    )
                    showDeselected(
                        findViewById(ViewIds.imgHome),
                        R.drawable.ic_home_deselected,
                        findViewById(ViewIds.tvHome),
                        findViewById(ViewIds.vwThree)
                    )
                    showSelected(
                        findViewById(ViewIds.imgBatch),
                        R.drawable.ic_batches_selected,
                        findViewById(ViewIds.tvBatch),
                        findViewById(ViewIds.vwFour)
                    )
                    showDeselected(
                        findViewById(ViewIds.imgStore),
                        R.drawable.ic_quiz_inactive,
                        findViewById(ViewIds.tvStore),
                        findViewById(ViewIds.vwFive)
                    )
                    tabPosition = 1
                }

                "chat" -> {
                    val adminChatFragment = AdminChatFragment()
                    FragmentGenerator.loadAdminHomepageFragment(
                        supportFragmentManager.beginTransaction(), adminChatFragment
                    )
                    showDeselected(
                        findViewById(ViewIds.imgContent),
                        R.drawable.ic_content_deselected,
                        findViewById(ViewIds.tvContent),
                        findViewById(ViewIds.vwOne)
                    )
                    showSelected(
                        findViewById(ViewIds.imgChat),
                        R.drawable.ic_chat_selected,
                        findViewById(ViewIds.tvChat),
                        findViewById(ViewIds.vwTwo)
                    )
                    showDeselected(
                        findViewById(ViewIds.imgHome),
                        R.drawable.ic_home_deselected,
                        findViewById(ViewIds.tvHome),
                        findViewById(ViewIds.vwThree)
                    )
                    showDeselected(
                        findViewById(ViewIds.imgBatch),
                        R.drawable.ic_batches_deselected,
                        findViewById(ViewIds.tvBatch),
                        findViewById(ViewIds.vwFour)
                    )
                    showDeselected(
                        findViewById(ViewIds.imgStore),
                        R.drawable.ic_quiz_inactive,
                        findViewById(ViewIds.tvStore),
                        findViewById(ViewIds.vwFive)
                    )
                    tabPosition = 4
                }

            }
            // Returning here keeps a deeplink to this screen from also going through the module
            // dispatch below.
            return
        }

        // The module extra picks the target for any other screen. With "marketplace", the screen
        // name is handed to ModuleNavigationHelper under module "marketPlace" together with the
        // extras. With "app", the screen is loaded by class name. A null or any other value opens
        // nothing.
        when (myBundle?.getString("module")) {
            "marketplace" -> {
                ModuleNavigationHelper.installAndLaunchModule(this, "marketPlace", screen, myBundle)
            }
            "app" -> {
                try {
                    // screen must be a fully qualified class name, for example
                    // "com.talnenia.connect.admin.views.support.activity.SupportActivity". If no
                    // such class exists, the stack trace is printed and the user stays on this
                    // screen.
                    val screenDestination = Class.forName(screen)
                    routeManager.startRoute(this, myBundle, screenDestination)
                } catch (e: ClassNotFoundException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Builds the Segment properties from the deeplink extras, using an empty string for any
     * missing key, and adds the stored organisation id. It then tracks them under a fixed event
     * name.
     */
    private fun sendNotificationDataToSegment(intentBundle: Bundle? = null) {
        val properties = Properties()
        properties.put(
            "messageGroupId",
            intentBundle?.getString("messageGroupId") ?: ""
        )
        properties.put(
            "title",
            intentBundle?.getString("title") ?: ""
        )
        properties.put(
            "text",
            intentBundle?.getString("text") ?: ""
        )
        properties.put(
            "screen",
            intentBundle?.getString("screen") ?: ""
        )
        properties.put(
            "module",
            intentBundle?.getString("module") ?: ""
        )
        properties.put(
            "orgId", Prefs.getString("my_organization", "")
        )
        Analytics.with(this)
            .track("Notification opened (App)", properties)
    }

    /**
     * Builds the request body from slackModule, title, text and the organisation id, with missing
     * extras sent as empty strings. It then sends an explicit broadcast to
     * NotificationBroadcastReceiver with action "call_endpoint", a relative URL and "POST" as
     * extras.
     */
    private fun callEndpointBR(intentBundle: Bundle? = null) {
        val hashMap = HashMap<String, String>()
        hashMap["slackModule"] =
            intentBundle?.getString("slackModule") ?: ""
        hashMap["title"] =
            intentBundle?.getString("title") ?: ""
        hashMap["text"] =
            intentBundle?.getString("text") ?: ""
        hashMap["orgId"] = Prefs.getString("my_organization", "")

        val broadcastIntent = Intent(this, NotificationBroadcastReceiver::class.java)
        broadcastIntent.action = "call_endpoint"
        broadcastIntent.putExtra("URL", "parent-relation/notification/request")
        // The HashMap is passed as a Serializable extra, so the receiver must read it back with
        // the same type.
        broadcastIntent.putExtra("BODY", hashMap)
        broadcastIntent.putExtra("requestType", "POST")
        sendBroadcast(broadcastIntent)
    }

    /**
     * Reads the premiumModalApp node once through a single-value listener, so later changes in the
     * database do not reach this screen. FeaturesValueListener receives the organisation id and
     * this activity.
     */
    private fun fetchFeaturesFromFirebaseDB() {
        /*firebase to fetch cross selling premium features*/
        val orgId = Prefs.getString("my_organization", "")
        FirebaseDatabase.getInstance("https://app-features.example")
            .reference.child("premiumModalApp")
            .addListenerForSingleValueEvent(FeaturesValueListener(orgId, this))
    }

    /**
     * Shows the cross-selling marketing sheet with an optional video URL under the tag
     * "cs-marketing". Internal visibility lets other classes in the same module open it on this
     * activity.
     */
    internal fun openGlobalStoreMarketingSheet(videoUrl: String?) {
        CrossSellingMarketingFragment.newInstance(videoUrl).show(supportFragmentManager, "cs-marketing")
    }

    /**
     * If the stored token is blank when the screen starts, the user is logged out. Admin feedback
     * is fetched again on every start, so its dialog can come back after the app returns to the
     * foreground.
     */
    override fun onStart() {
        super.onStart()
        if (utils.token.isBlank()) {
            utils.logoutUser(this, this, applicationDao)
        }
        feedbackViewModel.fetchAdminFeedbackV2()
    }

    /**
     * From any tab other than the dashboard, back first returns to the dashboard and resets the
     * highlight and tabPosition to 0. Only a back press while on the dashboard reaches the default
     * handling.
     */
    override fun onBackPressed() {
        if (tabPosition == 0)
            super.onBackPressed()
        else {
            val adminDashboardFragment = AdminDashboardFragment()
            FragmentGenerator.loadAdminHomepageFragment(supportFragmentManager.beginTransaction(), adminDashboardFragment)
            showDeselected(
                findViewById(ViewIds.imgContent),
                R.drawable.ic_content_deselected,
                findViewById(ViewIds.tvContent),
                findViewById(ViewIds.vwOne)
            )
            showDeselected(
                findViewById(ViewIds.imgChat),
                R.drawable.ic_chat_deselected,
                findViewById(ViewIds.tvChat),
                findViewById(ViewIds.vwTwo)
            )
            showSelected(
                findViewById(ViewIds.imgHome),
                R.drawable.ic_home_selected,
                findViewById(ViewIds.tvHome),
                findViewById(ViewIds.vwThree)
            )
            showDeselected(
                findViewById(ViewIds.imgBatch),
                R.drawable.ic_batches_deselected,
                findViewById(ViewIds.tvBatch),
                findViewById(ViewIds.vwFour)
            )
            showDeselected(
                findViewById(ViewIds.imgStore),
                R.drawable.ic_quiz_inactive,
                findViewById(ViewIds.tvStore),
                findViewById(ViewIds.vwFive)
            )
            tabPosition = 0
        }
    }


}
