/*
 * Runs the student home screen: a navigation drawer of shortcuts, a bottom bar of up to five tabs
 * backed by a ViewPager, and the handling of notification and deep-link intents. onCreate reads
 * visibility flags from Prefs to decide which tab fragments exist. It builds parallel lists of
 * fragments, icons, names and bar views from them, and showSelected tracks the highlighted tab in
 * lastImg, lastTv and lastPos. onResume refreshes the profile, re-fetches user rights and fee
 * status, and checks for an immediate in-app update; UserRightsCallback writes rights back into
 * the same Prefs flags, so a changed right reshapes the tabs only the next time onCreate runs.
 * Deep links go through manageRoute, which logs the open to analytics and then launches another
 * screen or selects a tab, while EventBus events received between onStart and onStop switch tabs
 * or reset the state-picker guard.
 */
package com.talnenia.connect.views.homepage

import android.annotation.SuppressLint
import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import butterknife.ButterKnife

import com.chirm.connect.R
import com.connect.talnenia.R as ViewR
import com.github.siyamed.shapeimageview.CircularImageView
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.squareup.picasso.Picasso
import com.talsano.surveys.Talsano
import com.talsano.surveys.traits.UserTrait
import com.talnenia.connect.admin.views.tutorpayment.fragment.TutorPaymentDialog
import com.talnenia.connect.data.route.RouteManager
import com.talnenia.connect.firebase.NotificationBroadcastReceiver
import com.talnenia.connect.model.dashboard.RespVerifyEmailExistence
import com.talnenia.connect.model.fees.ReqStudentFees
import com.talnenia.connect.model.fees.RespStudentFees
import com.talnenia.connect.model.userrights.PermissionName
import com.talnenia.connect.model.userrights.ReqUserRights
import com.talnenia.connect.model.userrights.RespUserRights
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.ui.StateSelectionBottomSheetFragment
import com.talnenia.connect.ui.login.AuthActivity
import com.talnenia.connect.ui.parent.dashboard.QuizViewModel
import com.talnenia.connect.ui.parent.doubts.DoubtsFragment
import com.talnenia.connect.ui.parent.practice.PracticeFragment
import com.talnenia.connect.ui.parent.profile.ProfileViewModel
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.FirebaseHelper
import com.talnenia.connect.utils.TimeUtility
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.DismissEvent
import com.talnenia.connect.utils.events.PaymentResult
import com.talnenia.connect.utils.featuremodule.ModuleNavigationHelper
import com.talnenia.connect.views.assignment.activity.AssignmentListActivity
import com.talnenia.connect.views.attendance.AttendanceMainActivity
import com.talnenia.connect.views.chat.ChatPeopleListActivity
import com.talnenia.connect.views.content.ContentActivity
import com.talnenia.connect.views.content.videolib.activity.DownloadedVideosActivity
import com.talnenia.connect.views.dashboard.DashBoardNewFragment
import com.talnenia.connect.views.events.EventsActivity
import com.talnenia.connect.views.fee.activity.PaymentHistoryActivity
import com.talnenia.connect.views.fee.activity.YourInstallmentsActivity
import com.talnenia.connect.views.follow.FindFollowers
import com.talnenia.connect.views.homepage.marketplace.MarketplaceFragment
import com.talnenia.connect.views.liveclass.activity.LiveClassesActivity
import com.talnenia.connect.views.marketplace.MarketPlaceActivity
import com.talnenia.connect.views.marketplace.StoreCartActivity
import com.talnenia.connect.views.notification.NotificationsListActivity
import com.talnenia.connect.views.notification.activity.ReceivedNotificationsActivity
import com.talnenia.connect.views.quiz.QuizNewFragment
import com.talnenia.connect.views.whatsnew.activity.WhatsNewActivity

import hotchemi.android.rate.AppRate

import java.io.Serializable
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomepageActivity : BaseActivity() {
    /**
     * Stores each returned permission as a Prefs boolean that onCreate and showLiveButton read
     * with a default of true, so a right the server never sends leaves its feature visible.
     * Permission keys are uppercased with the device's default locale before being matched against
     * the PermissionName names; a key matching none of the seven cases is ignored. The callback
     * holds no reference to the activity, so it can finish after the activity is gone without
     * touching views.
     */
    class UserRightsCallback : Callback<List<RespUserRights?>?> {
        override fun onResponse(
            call: Call<List<RespUserRights?>?>,
            response: Response<List<RespUserRights?>?>
        ) {
            // Only a successful response is read; an error response leaves every stored flag as it
            // was.
            if (response.isSuccessful) {
                val rights = response.body()
                // An empty list writes nothing, so the previous flags, or the default of true,
                // keep deciding which tabs and buttons appear.
                if (rights!!.isNotEmpty()) {
                    for (right in rights) {
                        // The try sits inside the loop so that a null entry, key or permission,
                        // which the !! operators turn into a NullPointerException, skips only that
                        // one right while the remaining rights are still stored.
                        try {
                            when (right!!.permissionKey!!.uppercase(Locale.getDefault())) {
                                // Each Prefs key written here must match, letter for letter, the
                                // key the rest of the class reads, or the stored right has no
                                // effect on the screen.
                                PermissionName.CHAT_MESSAGING.toString() -> Prefs.putBoolean(
                                    "CHATVISIBLITY",
                                    right.permission!!
                                )
                                PermissionName.ZOOM_LECTURE.toString() -> Prefs.putBoolean(
                                    "ZOOMLECTUREVISIBLITY",
                                    right.permission!!
                                )
                                PermissionName.ASK_DOUBT.toString() -> Prefs.putBoolean(
                                    "DOUBTSVISIBLITY",
                                    right.permission!!
                                )
                                PermissionName.DASHBOARD.toString() -> Prefs.putBoolean(
                                    "DASHBOADVISIBLITY",
                                    right.permission!!
                                )
                                PermissionName.PRACTICE.toString() -> Prefs.putBoolean(
                                    "PRACTICEVISIBLITY",
                                    right.permission!!
                                )
                                PermissionName.QUIZ.toString() -> Prefs.putBoolean(
                                    "QUIZVISIBLITY",
                                    right.permission!!
                                )
                                PermissionName.STORE.toString() -> Prefs.putBoolean(
                                    "STOREVISIBLITY",
                                    right.permission!!
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }

        /**
         * A network failure is ignored, so the home screen keeps using the flags from the last
         * successful fetch.
         */
        override fun onFailure(call: Call<List<RespUserRights?>?>, t: Throwable) {}
    }

    /**
     * Guards the fee dialog in callStudentPaymentDetail: once set, no further payment dialog is
     * opened from this activity instance, since nothing in this class sets it back to false.
     */
    var isShowing = false
    /**
     * lastPos, lastImg and lastTv record the currently highlighted tab; showSelected writes them
     * and onPageSelected reads them to un-highlight that tab before highlighting the new one.
     */
    var lastPos = 0
    lateinit var lastImg: ImageView
    lateinit var lastTv: TextView
    /**
     * Created in onCreate and used in onResume, which the lifecycle always runs after onCreate, so
     * the update check never sees it uninitialised.
     */
    lateinit var appUpdateManager: AppUpdateManager
    /**
     * Holds the listener added by displayWhatsNew so that onDestroy can detach it again.
     */
    var postListener: ValueEventListener? = null

    /**
     * fList, deselectedList, selectedList and nameList are parallel: index i of each describes the
     * same tab, in the order the feature blocks in onCreate append them, and imgList and tvList
     * hold the bar views for those same indexes.
     */
    lateinit var fList: MutableList<Fragment>

    lateinit var deselectedList: MutableList<Int>

    lateinit var selectedList: MutableList<Int>

    lateinit var nameList: MutableList<String>

    lateinit var imgList: MutableList<ImageView>

    lateinit var tvList: MutableList<TextView>
    /**
     * Koin-injected dependencies resolve lazily on first access, so they are ready from onCreate
     * onward.
     */
    private val utils: Utils by inject()
    private val applicationDao: ApplicationDao by inject()
    /**
     * Set by the first back press on the first tab and cleared again 2000 ms later; a second press
     * inside that window exits.
     */
    private var doubleBackToExitPressedOnce = false
    private val routeManager: RouteManager by inject()
    private val practiceViewModel: QuizViewModel by inject()
    /**
     * Request code passed to startUpdateFlowForResult and matched in onActivityResult to recognise
     * the update flow's result.
     */
    private val APP_UPDATE_REQUEST_CODE = 1991
    private var isForceUpdate = false

    @SuppressLint("ResourceType")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.student_homepage_drawer_layout)
        ButterKnife.bind(this)
        // The survey SDK is initialised with this activity before the user traits below are handed
        // to it.
        Talsano.init(this@HomepageActivity)
        // Sends the stored user id, name and organisation as traits, each as an empty string when
        // missing, and the role as text, "1" when no role is stored.
        val userTraits = ArrayList<UserTrait>()
        userTraits.add(UserTrait.UserId(Prefs.getString("user_id", "")))
        userTraits.add(UserTrait.FirstName(Prefs.getString("userName", "")))
        userTraits.add(UserTrait("orgId", Prefs.getString("my_organization", "")))
        userTraits.add(UserTrait("role", Prefs.getInt("user_role", 1).toString()))
        Talsano.setUserTraits(userTraits)
        // A notification carrying TARGET_ACTIVITY is removed from the tray by its notificationId,
        // where -1 means no id was sent, and a non-blank value opens the marketing sheet built
        // from this intent's extras.
        val targetActivity = intent.getStringExtra("TARGET_ACTIVITY")
        if (targetActivity != null) {
            val intent = intent
            val id = intent.getIntExtra("notificationId", -1)
            if (id != -1) {
                val notificationManager =
                    getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel(id)
            }
            if (!targetActivity.isBlank()) {
                showMarketingBottomSheet()
            }
        }
        showRateMyApp()
        // The lists must exist before the feature blocks below append to them and before any click
        // or page listener indexes them.
        fList = mutableListOf()
        deselectedList = mutableListOf()
        selectedList = mutableListOf()
        nameList = mutableListOf()
        imgList = mutableListOf()
        tvList = mutableListOf()
        imgList = mutableListOf()
        tvList = mutableListOf()
        // A productid extra is kept in the field so that the end of onCreate can open
        // StoreCartActivity once the tabs and listeners are set up.
        if (intent.getStringExtra("productid") != null) {
            productid = intent.getStringExtra("productid")!!
        }
        // Runs on every profile emission, including those triggered by getUserProfile in onResume;
        // the name is also cached in Prefs, where the user traits above read it on the next
        // creation.
        profileViewModel.profileData().observe(this, { respProfile ->
            findViewById<TextView>(ViewR.id.tvStudentNameDrawer).text = respProfile.name
            Prefs.putString("userName", respProfile.name)
            // A null avatar and a blank avatar both fall back to the same default image, so every
            // emission loads some picture into the drawer header.
            if (respProfile.extras.avatar != null) {
                if (!respProfile.extras.avatar!!.isBlank()) {
                    Picasso.get().load(respProfile.extras.avatar)
                        .into(findViewById<CircularImageView>(ViewR.id.ciwProfileStudent));
                } else {
                    Picasso.get().load("https://files.example/1553536502721.png")
                        .into(findViewById<CircularImageView>(ViewR.id.ciwProfileStudent));
                }
            } else {
                Picasso.get().load("https://files.example/1553536502721.png")
                    .into(findViewById<CircularImageView>(ViewR.id.ciwProfileStudent));
            }
            // A state that is empty, blank, null or the placeholder "Select State" forces the
            // state picker, which the user cannot dismiss; isStateSelectionFragmentAdded stops
            // later profile emissions from stacking a second copy until onDismissEvent clears it.
            if (respProfile.extras.state == "" || respProfile.extras.state == "Select State" || respProfile.extras.state.isNullOrBlank()) {
                val stateSelectionFragment: StateSelectionBottomSheetFragment =
                    StateSelectionBottomSheetFragment.newInstance()
                stateSelectionFragment.isCancelable = false
                if (!isStateSelectionFragmentAdded) {
                    isStateSelectionFragmentAdded = true
                    stateSelectionFragment.show(supportFragmentManager, "State Selection")
                }
            }
        })
        // verifyEmail only enqueues its request here; its dialog appears later, when the response
        // arrives.
        checkAndRouteToMarketplace()
        verifyEmail()
        // Each drawer entry starts its screen and then closes the drawer, so coming back lands on
        // the home screen with the drawer already shut.
        findViewById<LinearLayout>(ViewR.id.llViewProfileDrawer).setOnClickListener {
            startActivity(
                Intent(this, ProfileViewActivity::class.java)
            )
            findViewById<DrawerLayout>(ViewR.id.drawerStudent).closeDrawer(Gravity.START)
        }
        findViewById<LinearLayout>(ViewR.id.llFindFriends).setOnClickListener { view ->
            startActivity(
                Intent(this, FindFollowers::class.java)
            )
            findViewById<DrawerLayout>(ViewR.id.drawerStudent).closeDrawer(Gravity.START)
        }
        // Purchased courses are opened through ModuleNavigationHelper with the module name
        // "marketPlace" and a fully qualified class name rather than a class reference, with
        // isFromHomepage set to true in the extras.
        findViewById<LinearLayout>(ViewR.id.llPurchasedCourses).setOnClickListener {
            val data = Bundle()
            data.putBoolean("isFromHomepage", true)
            ModuleNavigationHelper.installAndLaunchModule(
                this@HomepageActivity,
                "marketPlace",
                "com.talnenia.marketplace.ui.mycourses.MyPurchasedCoursesActivity",
                data
            )
            findViewById<DrawerLayout>(ViewR.id.drawerStudent).closeDrawer(Gravity.START)
        }
        findViewById<LinearLayout>(ViewR.id.llDownloadedVideos).setOnClickListener { view ->
            startActivity(
                Intent(this, DownloadedVideosActivity::class.java)
            )
            findViewById<DrawerLayout>(ViewR.id.drawerStudent).closeDrawer(Gravity.START)
        }
        findViewById<LinearLayout>(ViewR.id.llWhatsNew).setOnClickListener {
            startActivity(
                Intent(
                    this,
                    WhatsNewActivity::class.java
                )
            )
            findViewById<DrawerLayout>(ViewR.id.drawerStudent).closeDrawer(Gravity.START)
        }
        findViewById<LinearLayout>(ViewR.id.llMyContent).setOnClickListener {
            startActivity(
                Intent(
                    this,
                    ContentActivity::class.java
                )
            )
            findViewById<DrawerLayout>(ViewR.id.drawerStudent).closeDrawer(Gravity.START)
        }
        findViewById<LinearLayout>(ViewR.id.llPayments).setOnClickListener {
            startActivity(
                Intent(
                    this,
                    PaymentHistoryActivity::class.java
                )
            )
            findViewById<DrawerLayout>(ViewR.id.drawerStudent).closeDrawer(Gravity.START)
        }

        // fees
        findViewById<LinearLayout>(ViewR.id.llFees).setOnClickListener {
            startActivity(
                Intent(this, YourInstallmentsActivity::class.java)
            )
            findViewById<DrawerLayout>(ViewR.id.drawerStudent).closeDrawer(Gravity.START)
        }

        // assignment
        findViewById<LinearLayout>(ViewR.id.llHomework).setOnClickListener {
            startActivity(
                Intent(
                    this, AssignmentListActivity::class.java
                )
            )
            findViewById<DrawerLayout>(ViewR.id.drawerStudent).closeDrawer(Gravity.START)
        }


        // events
        findViewById<LinearLayout>(ViewR.id.llEvents).setOnClickListener {
            startActivity(
                Intent(
                    this, EventsActivity::class.java
                )
            )
            findViewById<DrawerLayout>(ViewR.id.drawerStudent).closeDrawer(Gravity.START)
        }

        // attendance
        findViewById<LinearLayout>(ViewR.id.llAttendance).setOnClickListener {
            startActivity(
                Intent(
                    this, AttendanceMainActivity::class.java
                )
            )
            findViewById<DrawerLayout>(ViewR.id.drawerStudent).closeDrawer(Gravity.START)
        }
        // Logout goes through logoutUser, which finishes this activity when the local data is
        // cleared.
        findViewById<LinearLayout>(ViewR.id.llLogoutStudent).setOnClickListener { v: View? ->
            logoutUser()
            findViewById<DrawerLayout>(ViewR.id.drawerStudent).closeDrawer(Gravity.START)
        }
        findViewById<DrawerLayout>(ViewR.id.drawerStudent).setOnClickListener { v: View? -> }
        var toolbar_heading = findViewById<TextView>(ViewR.id.tvToolbarHeadingStudent)
        // The heading starts as "Dashboard"; showSelected replaces it with the first enabled tab's
        // name a few steps below.
        toolbar_heading.text = "Dashboard"
        if (Prefs.getBoolean("firstvisit", false)) {
            Prefs.putBoolean("firstvisit", false)
        }
        Prefs.getBoolean("CHATVISIBLITY", true)
        // Both checks read ZOOMLECTUREVISIBLITY with a default of true: false hides the
        // live-lecture button and the live panel, true shows the panel.
        if (!Prefs.getBoolean("ZOOMLECTUREVISIBLITY", true)) {
            findViewById<TextView>(ViewR.id.btLiveLeacture).visibility = View.GONE
            findViewById<RelativeLayout>(ViewR.id.rlLive).visibility = View.GONE
        }
        if (Prefs.getBoolean("ZOOMLECTUREVISIBLITY", true)) {
            findViewById<RelativeLayout>(ViewR.id.rlLive).visibility = View.VISIBLE
        }
        // With the store right off, the toolbar button that opens MarketPlaceActivity and the
        // purchased-courses drawer entry are both hidden.
        if (!Prefs.getBoolean("STOREVISIBLITY", true)) {
            val btEditProfile = findViewById<ImageView>(ViewR.id.btEditProfile)
            btEditProfile.visibility = View.GONE
        }
        if (!Prefs.getBoolean("STOREVISIBLITY", true)) {
            val llPurchasedCourses = findViewById<LinearLayout>(ViewR.id.llPurchasedCourses)
            llPurchasedCourses.visibility = View.GONE
        }
        val ibn = findViewById<ImageButton>(ViewR.id.ibNotifications)
        ibn.setOnClickListener { v ->
            startActivity(
                Intent(
                    this,
                    ReceivedNotificationsActivity::class.java
                )
            )
        }
        findViewById<ImageView>(ViewR.id.btNotify).setOnClickListener { v ->
            startActivity(
                Intent(
                    this,
                    NotificationsListActivity::class.java
                )
            )
        }

        //Open Live Class Page
        findViewById<RelativeLayout>(ViewR.id.rlLive).setOnClickListener {
            utils.startNewActivity(
                this,
                null,
                LiveClassesActivity::class.java
            )
        }

        // Tabs are appended in a fixed order, Dashboard, Quiz, Online Store, Practice, Doubt,
        // skipping any whose flag is false. For example, with Practice off the order is Dashboard,
        // Quiz, Online Store, Doubt, so Doubt sits at index 3 and uses the fourth bar slot.
        if (Prefs.getBoolean("DASHBOADVISIBLITY", true)) {
            fList.add(DashBoardNewFragment())
            deselectedList.add(R.drawable.ic_dashboard_inactive)
            selectedList.add(R.drawable.ic_dashboard_active)
            nameList.add("Dashboard")
        }
        if (Prefs.getBoolean("QUIZVISIBLITY", true)) {
            fList.add(QuizNewFragment())
            deselectedList.add(R.drawable.ic_quiz_inactive)
            selectedList.add(R.drawable.ic_quiz_active)
            nameList.add("Quiz")
            // Adding the quiz tab also resets the stored current_batch to an empty string on each
            // creation of this activity.
            Prefs.putString("current_batch", "")
        }
        // The store tab also needs is_dummy_user to be false, so a dummy user does not get it even
        // when the store right is on.
        if (Prefs.getBoolean("STOREVISIBLITY", true) && !Prefs.getBoolean(
                "is_dummy_user",
                false
            )
        ) {
            fList.add(MarketplaceFragment())
            deselectedList.add(R.drawable.ic_store_star_deselected)
            selectedList.add(R.drawable.ic_store_star_selected)
            nameList.add("Online Store")
        }
        if (Prefs.getBoolean("PRACTICEVISIBLITY", true)) {
            fList.add(PracticeFragment())
            deselectedList.add(R.drawable.ic_practice_inactive)
            selectedList.add(R.drawable.ic_practice_active)
            nameList.add("Practice")
        }
        // nameList is appended before the icon lists here; only each entry's index matters, so the
        // order inside this block has no effect.
        if (Prefs.getBoolean("DOUBTSVISIBLITY", true)) {
            fList.add(DoubtsFragment())
            nameList.add("Doubt")
            deselectedList.add(R.drawable.ic_doubt_inactive)
            selectedList.add(R.drawable.ic_doubt_active)
        }
        // Binds the first n bar slots, where n is the number of enabled tabs, so imgList and
        // tvList end up the same length as fList; with no enabled tab both stay empty.
        when (fList.size) {
            1 -> {
                imgList.add(findViewById(ViewR.id.imgOne))
                tvList.add(findViewById(ViewR.id.tvOne))
            }
            2 -> {
                imgList.add(findViewById(ViewR.id.imgOne))
                imgList.add(findViewById(ViewR.id.imgTwo))
                tvList.add(findViewById(ViewR.id.tvOne))
                tvList.add(findViewById(ViewR.id.tvTwo))
            }
            3 -> {
                imgList.add(findViewById(ViewR.id.imgOne))
                imgList.add(findViewById(ViewR.id.imgTwo))
                imgList.add(findViewById(ViewR.id.imgThree))
                tvList.add(findViewById(ViewR.id.tvOne))
                tvList.add(findViewById(ViewR.id.tvTwo))
                tvList.add(findViewById(ViewR.id.tvThree))
            }
            4 -> {
                imgList.add(findViewById(ViewR.id.imgOne))
                imgList.add(findViewById(ViewR.id.imgTwo))
                imgList.add(findViewById(ViewR.id.imgThree))
                imgList.add(findViewById(ViewR.id.imgFour))
                tvList.add(findViewById(ViewR.id.tvOne))
                tvList.add(findViewById(ViewR.id.tvTwo))
                tvList.add(findViewById(ViewR.id.tvThree))
                tvList.add(findViewById(ViewR.id.tvFour))
            }
            5 -> {
                imgList.add(findViewById(ViewR.id.imgOne))
                imgList.add(findViewById(ViewR.id.imgTwo))
                imgList.add(findViewById(ViewR.id.imgThree))
                imgList.add(findViewById(ViewR.id.imgFour))
                imgList.add(findViewById(ViewR.id.imgFive))
                tvList.add(findViewById(ViewR.id.tvOne))
                tvList.add(findViewById(ViewR.id.tvTwo))
                tvList.add(findViewById(ViewR.id.tvThree))
                tvList.add(findViewById(ViewR.id.tvFour))
                tvList.add(findViewById(ViewR.id.tvFive))
            }
        }
        // The bar's weightSum is set to the number of enabled tabs, for example 4.0 when four tabs
        // are on, so the children's weights are measured against that count.
        val ll = findViewById<LinearLayout>(ViewR.id.ll)
        ll.weightSum = fList.size.toFloat()
        // Makes one slot container visible per enabled tab; slots past fList.size keep the
        // visibility the layout gives them. Only index 0 is drawn selected, and that call also
        // sets lastImg, lastTv and lastPos, which onPageSelected needs before the first page
        // change.
        for (m in 0 until fList.size) {
            when (m) {
                0 -> {
                    findViewById<View>(ViewR.id.one).visibility = View.VISIBLE
                    showSelected(
                        findViewById(ViewR.id.imgOne),
                        selectedList.get(m),
                        nameList.get(m),
                        findViewById(ViewR.id.tvOne),
                        m
                    )
                }
                1 -> {
                    findViewById<View>(ViewR.id.two).visibility = View.VISIBLE
                    showDeselected(
                        findViewById(ViewR.id.imgTwo),
                        deselectedList.get(m),
                        nameList.get(m),
                        findViewById(ViewR.id.tvTwo)
                    )
                }
                2 -> {
                    findViewById<View>(ViewR.id.three).visibility = View.VISIBLE
                    showDeselected(
                        findViewById(ViewR.id.imgThree),
                        deselectedList.get(m),
                        nameList.get(m),
                        findViewById(ViewR.id.tvThree)
                    )
                }
                3 -> {
                    findViewById<View>(ViewR.id.four).visibility = View.VISIBLE
                    showDeselected(
                        findViewById(ViewR.id.imgFour),
                        deselectedList.get(m),
                        nameList.get(m),
                        findViewById(ViewR.id.tvFour)
                    )
                }
                4 -> {
                    findViewById<View>(ViewR.id.five).visibility = View.VISIBLE
                    showDeselected(
                        findViewById(ViewR.id.imgFive),
                        deselectedList.get(m),
                        nameList.get(m),
                        findViewById(ViewR.id.tvFive)
                    )
                }
            }
        }
        // Each slot click redraws every tab, selecting only its own index, then moves the pager;
        // when the item actually changes, the page-change listener redraws the old and new tab
        // again. The loop indexes imgList and tvList by fList.indices, which line up because of
        // the when block above.
        findViewById<View>(ViewR.id.one).setOnClickListener { v: View? ->
            for (m in fList.indices) {
                if (m == 0) {
                    showSelected(imgList[m], selectedList[m], nameList[m], tvList[m], m)
                } else {
                    showDeselected(imgList[m], deselectedList[m], nameList[m], tvList[m])
                }
            }
            findViewById<ViewPager>(ViewR.id.vp).currentItem = 0
        }
        findViewById<View>(ViewR.id.two).setOnClickListener { v: View? ->
            for (m in fList.indices) {
                if (m == 1) {
                    showSelected(imgList[m], selectedList[m], nameList[m], tvList[m], m)
                } else {
                    showDeselected(imgList[m], deselectedList[m], nameList[m], tvList[m])
                }
            }
            findViewById<ViewPager>(ViewR.id.vp).currentItem = 1
            // Only the second slot's click calls showLiveButton(true), which shows the live panel
            // again when the zoom-lecture right allows it.
            showLiveButton(true)
        }
        findViewById<View>(ViewR.id.three).setOnClickListener { v: View? ->
            for (m in fList.indices) {
                if (m == 2) {
                    showSelected(imgList[m], selectedList[m], nameList[m], tvList[m], m)
                } else {
                    showDeselected(imgList[m], deselectedList[m], nameList[m], tvList[m])
                }
            }
            findViewById<ViewPager>(ViewR.id.vp).currentItem = 2
        }
        findViewById<View>(ViewR.id.four).setOnClickListener { v: View? ->
            for (m in fList.indices) {
                if (m == 3) {
                    showSelected(imgList[m], selectedList[m], nameList[m], tvList[m], m)
                } else {
                    showDeselected(imgList[m], deselectedList[m], nameList[m], tvList[m])
                }
            }
            findViewById<ViewPager>(ViewR.id.vp).currentItem = 3
        }
        findViewById<View>(ViewR.id.five).setOnClickListener { v: View? ->
            for (m in fList.indices) {
                if (m == 4) {
                    showSelected(imgList[m], selectedList[m], nameList[m], tvList[m], m)
                } else {
                    showDeselected(imgList[m], deselectedList[m], nameList[m], tvList[m])
                }
            }
            findViewById<ViewPager>(ViewR.id.vp).currentItem = 4
        }
        // The adapter gets the same fList, so page i of the pager is tab i in every parallel list.
        val ap: HomepagePagerAdapter = HomepagePagerAdapter(supportFragmentManager, fList)
        findViewById<ViewPager>(ViewR.id.vp).adapter = ap
        // Keeps all other pages alive, so switching tabs does not recreate fragments; five tabs
        // give a limit of 4, and for a single tab the value 0 is below ViewPager's minimum and is
        // raised to 1.
        findViewById<ViewPager>(ViewR.id.vp).offscreenPageLimit = fList.size - 1
        findViewById<ViewPager>(ViewR.id.vp).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {}
            // Fires for swipes and for programmatic currentItem changes: it un-highlights the tab
            // recorded by the previous showSelected, then highlights page i. The placeholder views
            // are replaced for every index from 0 to 4, which covers all five possible tabs.
            override fun onPageSelected(i: Int) {
                var img = ImageView(this@HomepageActivity)
                var tv = TextView(this@HomepageActivity)
                when (i) {
                    0 -> {
                        img = findViewById(ViewR.id.imgOne)
                        tv = findViewById(ViewR.id.tvOne)
                        // The heading compared here is still the previous tab's name, because
                        // showSelected updates it only after this when block; the search button is
                        // shown only while that heading reads "Profile".
                        if (findViewById<TextView>(ViewR.id.tvToolbarHeadingStudent).text == "Profile") {
                            findViewById<ImageView>(ViewR.id.btSearchUser).visibility = View.VISIBLE
                        } else {
                            findViewById<ImageView>(ViewR.id.btSearchUser).visibility = View.GONE
                        }
                    }
                    1 -> {
                        img = findViewById(ViewR.id.imgTwo)
                        tv = findViewById(ViewR.id.tvTwo)
                        if (findViewById<TextView>(ViewR.id.tvToolbarHeadingStudent).text == "Profile") {
                            findViewById<ImageView>(ViewR.id.btSearchUser).visibility = View.VISIBLE
                        } else {
                            findViewById<ImageView>(ViewR.id.btSearchUser).visibility = View.GONE
                        }
                    }
                    2 -> {
                        img = findViewById(ViewR.id.imgThree)
                        tv = findViewById(ViewR.id.tvThree)
                        if (findViewById<TextView>(ViewR.id.tvToolbarHeadingStudent).text == "Profile") {
                            findViewById<ImageView>(ViewR.id.btSearchUser).visibility = View.VISIBLE
                        } else {
                            findViewById<ImageView>(ViewR.id.btSearchUser).visibility = View.GONE
                        }
                    }
                    3 -> {
                        img = findViewById(ViewR.id.imgFour)
                        tv = findViewById(ViewR.id.tvFour)
                        if (findViewById<TextView>(ViewR.id.tvToolbarHeadingStudent).text == "Profile") {
                            findViewById<ImageView>(ViewR.id.btSearchUser).visibility = View.VISIBLE
                        } else {
                            findViewById<ImageView>(ViewR.id.btSearchUser).visibility = View.GONE
                        }
                    }
                    4 -> {
                        img = findViewById(ViewR.id.imgFive)
                        tv = findViewById(ViewR.id.tvFive)
                        if (findViewById<TextView>(ViewR.id.tvToolbarHeadingStudent).text == "Profile") {
                            findViewById<ImageView>(ViewR.id.btSearchUser).visibility = View.VISIBLE
                        } else {
                            findViewById<ImageView>(ViewR.id.btSearchUser).visibility = View.GONE
                        }
                    }
                }
                // Deselecting first and selecting second means that when i equals lastPos the tab
                // still ends up highlighted.
                showDeselected(lastImg, deselectedList[lastPos], nameList[lastPos], lastTv)
                showSelected(img, selectedList[i], nameList[i], tv, i)
            }

            override fun onPageScrollStateChanged(i: Int) {}
        })
        findViewById<ImageView>(ViewR.id.btChat).setOnClickListener {
            utils.startNewActivity(this, null, ChatPeopleListActivity::class.java)
        }
        appUpdateManager = AppUpdateManagerFactory.create(this)
        // Marks the dashboard showcase as seen on the first creation; later creations leave it
        // true.
        if (!Prefs.getBoolean("dashboardshowcase", false)) {
            Prefs.putBoolean("dashboardshowcase", true)
        }
        // Requests the user's batches for the organisation and subscribes to notifications of type
        // "Batch" for each returned batch id; a null or empty result subscribes to nothing. The
        // observer lives as long as this activity's lifecycle.
        practiceViewModel.getAllBatchesForUser(utils.orgId)
        practiceViewModel.userBatchesResult().observe(
            this,
            { batches ->
                if (batches != null) {
                    Log.i("batchlist", batches.toString())
                    if (batches.isNotEmpty()) {
                        for (batche in batches) {
                            FirebaseHelper.subscribeUserToNotifications("Batch", batche.id)
                        }
                    }
                }
            }
        )
        // The menu icon opens the drawer from the start edge, the same edge that every drawer
        // action closes.
        findViewById<ImageView>(ViewR.id.navDrawerStudent).setOnClickListener { v: View? ->
            findViewById<DrawerLayout>(ViewR.id.drawerStudent).openDrawer(
                Gravity.START
            )
        }
        // btEditProfile opens MarketPlaceActivity and is hidden earlier in onCreate when the store
        // right is off.
        findViewById<ImageView>(ViewR.id.btEditProfile).setOnClickListener(View.OnClickListener {
            utils.startNewActivity(
                this@HomepageActivity,
                null,
                MarketPlaceActivity::class.java
            )
        })

        // Users button
        findViewById<ImageView>(ViewR.id.btSearchUser).setOnClickListener(View.OnClickListener {
            // btSearchUser, visible only while the heading reads "Profile", opens FindFollowers.
            utils.startNewActivity(
                this@HomepageActivity,
                null,
                FindFollowers::class.java
            )
        })

        // The cart opens last, after the tabs and listeners exist, so returning from it shows a
        // fully built home screen.
        if (!productid.isBlank()) {
            startActivity(Intent(this, StoreCartActivity::class.java))
        }
        // A DEEPLINK intent removes its notification when a notificationId was sent and, when the
        // value is not blank, routes with this intent's extras.
        val targetActivity1 = intent.getStringExtra("DEEPLINK")
        if (targetActivity1 != null) {
            val intent = intent
            val id = intent.getIntExtra("notificationId", -1)
            if (id != -1) {
                val notificationManager =
                    getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel(id)
            }
            if (!targetActivity1.isBlank()) {
                manageRoute()
            }
        }
    }

    /**
     * Receives notification taps while the activity already exists. The new intent is not stored
     * with setIntent, so its extras are passed to manageRoute explicitly; otherwise manageRoute
     * would fall back to the extras of the intent that first created the activity.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.d(
            "Notification Test",
            "onNewIntent: Notification Intent " + intent!!.getStringExtra("DEEPLINK")
        )
        val targetActivity1 = intent.getStringExtra("DEEPLINK")
        if (targetActivity1 != null) {
            val id = intent.getIntExtra("notificationId", -1)
            if (id != -1) {
                val notificationManager =
                    getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel(id)
            }
            if (!targetActivity1.isBlank()) {
                manageRoute(intent.extras)
            }
        }
    }

    /**
     * Shows the live panel only when the caller asks for it and the zoom-lecture right is on,
     * defaulting to true; any other combination hides it.
     */
    private fun showLiveButton(is_visibile: Boolean) {
        if (Prefs.getBoolean("ZOOMLECTUREVISIBLITY", true) && is_visibile) {
            findViewById<RelativeLayout>(ViewR.id.rlLive).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(ViewR.id.rlLive).visibility = View.GONE
        }
    }

    private fun checkLiveAvailablity() {
    }

    /**
     * Highlights one tab: the icon, the label and the toolbar heading all take the tab's values,
     * and the view and index are stored as the last selection. It is the only writer of lastImg,
     * lastTv and lastPos, so every highlight must go through it for onPageSelected to clear the
     * right tab later.
     */
    fun showSelected(img: ImageView, res: Int, name: String, tv: TextView, pos: Int) {
        img.setBackgroundResource(res)
        img.visibility = View.VISIBLE
        tv.text = name
        val toolbarHeading = findViewById<TextView>(ViewR.id.tvToolbarHeadingStudent)
        toolbarHeading.text = name
        tv.visibility = View.VISIBLE
        lastImg = img
        lastTv = tv
        lastPos = pos
    }

    /**
     * Draws a tab in its idle state; unlike showSelected it leaves the toolbar heading and the
     * last-selection fields untouched.
     */
    fun showDeselected(img: ImageView, res: Int, name: String, tv: TextView) {
        img.setBackgroundResource(res)
        img.visibility = View.VISIBLE
        tv.text = name
        tv.visibility = View.VISIBLE
    }

    /**
     * Runs on every return to the screen, so the profile, user rights and fee status are fetched
     * again each time; the fee dialog still opens at most once per instance because of isShowing.
     */
    override fun onResume() {
        super.onResume()
        profileViewModel.getUserProfile()
        callUserRightsApi()
        callStudentPaymentDetail()
        // Starts the immediate update flow only when Play reports an available update and allows
        // the immediate type; its result arrives in onActivityResult under
        // APP_UPDATE_REQUEST_CODE.
        appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
            ) {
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
        // The IS_QOD flag is reset to false on every resume.
        Prefs.putBoolean(Constants.IS_QOD, false)
        val oldFlavourName: String = Prefs.getString("app_name", "")
        // Derives flavourname by removing spaces from app_name, so "My App" becomes "MyApp"; the
        // true argument only makes the match case-insensitive, which changes nothing for a space.
        Prefs.putString("flavourname", oldFlavourName.replace(" ", "", true))
        val newVersionCode: Int = utils.appVersionCode.toInt()
        val oldVersionCode: Int = Prefs.getInt("curr_version", -1)
        // Both new-item dots are hidden on every resume.
        findViewById<ImageView>(ViewR.id.ivNewDot).visibility = View.GONE
        findViewById<ImageView>(ViewR.id.ivWhatsNewDot).visibility = View.GONE
    }

    /**
     * Compares the stored previousversion, 0 when never saved, with the running versionName parsed
     * as a float, so "3.2" gives 3.2f, and hands both with an empty item list to
     * WhatsNewValueListener. It requires a versionName that toFloat accepts, and the listener is
     * attached to the database root, so it receives the whole tree until removed.
     */
    fun displayWhatsNew() {
        val newCurrentVersion = getCurrentVersion().toFloat()
        val oldCurrentVersion: Float = Prefs.getFloat("previousversion", 0f)
        val itemObject = ArrayList<Any?>()
        postListener =
            WhatsNewValueListener(oldCurrentVersion, newCurrentVersion, itemObject, this@HomepageActivity)
        val mDatabase =
            FirebaseDatabase.getInstance("https://app-database.example").reference
        mDatabase.addValueEventListener(postListener as ValueEventListener)
    }

    /**
     * Looks up this app's own package by packageName with no extra flags and returns its
     * versionName.
     */
    private fun getCurrentVersion(): String {
        var pInfo: PackageInfo? = null
        try {
            pInfo = this.packageManager.getPackageInfo(this.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return pInfo!!.versionName
    }

    /**
     * Prevents a second state picker while one is showing; the profile observer sets it and
     * onDismissEvent clears it.
     */
    private var isStateSelectionFragmentAdded = false
    /**
     * A blank token logs out before subscribing to EventBus, and logoutUser finishes the activity;
     * otherwise the activity receives events from here until onStop.
     */
    override fun onStart() {
        super.onStart()
        if (utils.token.isBlank()) {
            logoutUser()
            return
        }
        EventBus.getDefault().register(this)
    }

    /**
     * Only the in-app update request is handled: a toast reports the result code every time, and a
     * second toast follows whenever the code is not RESULT_OK, for example RESULT_CANCELED when
     * the user backs out.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == APP_UPDATE_REQUEST_CODE) {
            Toast.makeText(
                    this,
                    "tried starting inapp update resultcode= $resultCode",
                    Toast.LENGTH_LONG
            ).show()
            if (resultCode != Activity.RESULT_OK) {
                Toast.makeText(
                    this,
                    "Update flow failed resultcode= $resultCode",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Pairs with the registration in onStart, so events are delivered only between onStart and
     * onStop.
     */
    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Detaches the stored listener through FirebaseHelper.getRef(), and only when firstvisit is
     * true and a listener was stored.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (Prefs.getBoolean("firstvisit", false)) {
            if (postListener != null) {
                FirebaseHelper.getRef().removeEventListener(postListener!!)
            }
        }
    }

    /**
     * Holds the productid intent extra; any non-blank value makes onCreate open StoreCartActivity.
     */
    var productid = ""

    private val profileViewModel: ProfileViewModel by inject()

    /**
     * Asks the server whether this user signed up by email and has verified it. Only an HTTP 200
     * is read, and only a user registered via email whose email is unverified gets the cancelable
     * EmailVerificationAlertDialog showing their address; other codes and network failures do
     * nothing.
     */
    fun verifyEmail() {
        val oauth = "Bearer " + Prefs.getString("token", " ")
        val call = userService.verifyEmailExistence(
            oauth,
            Prefs.getString("user_id", "")
        )
        call.enqueue(object : Callback<RespVerifyEmailExistence> {
            override fun onResponse(
                call: Call<RespVerifyEmailExistence>,
                response: Response<RespVerifyEmailExistence>
            ) {
                if (response.code() == 200) {
                    if (response.body()!!.registeredViaEmail!!) {
                        if (!response.body()!!.emailVerified!!) {
                            val alertDialog = EmailVerificationAlertDialog(
                                this@HomepageActivity,
                                response.body()!!.email!!
                            )
                            alertDialog.show(supportFragmentManager, "Email Verification")
                            alertDialog.isCancelable = true
                        }
                    }
                }
            }

            override fun onFailure(call: Call<RespVerifyEmailExistence>, t: Throwable) {}
        })
    }

    /**
     * Fetches the organisation's fee records for this student and looks only at the first record;
     * an empty list shows nothing.
     */
    fun callStudentPaymentDetail() {
        val oauth = "Bearer " + Prefs.getString("token", " ")
        var body: ReqStudentFees = ReqStudentFees()
        val approvedBy = Prefs.getString("my_organization", "")
        body.orgId = approvedBy
        val call = userService.fetchStudentPayment(oauth, body)
        call.enqueue(object : Callback<List<RespStudentFees>> {
            override fun onResponse(
                call: Call<List<RespStudentFees>>,
                response: Response<List<RespStudentFees>>
            ) {
                if (response.isSuccessful) {
                    if (!response.body()!!.isEmpty()) {
                        //display popup here
                        if (TimeUtility.dateComparison(response.body()!![0].reminderDate!!) && !TimeUtility.dateComparison(
                                response.body()!![0].paymentDate!!
                            )
                        ) {
                            // consider_fee is the number of dates TimeUtility.getDates returns
                            // between the current device time and the payment date, so a list of 5
                            // dates passes 5 to the dialog.
                            val consider_fee =
                                TimeUtility.getDates(
                                    TimeUtility.currentDeviceTime,
                                    response.body()!![0].paymentDate!!
                                ).size
                            if (!isShowing) {
                                isShowing = true
                                val tutorPaymentDialog =
                                    TutorPaymentDialog(
                                        response.body()!![0].id!!,
                                        1,
                                        "student",
                                        consider_fee,
                                        response.body()!![0].amount!!,
                                        StudentPaymentListenerOne(
                                            this@HomepageActivity
                                        ),
                                        response.body()!![0].isStudentPayable
                                    )
                                tutorPaymentDialog.show(
                                    supportFragmentManager,
                                    "Payment fragment"
                                )
                                // Making the dialog non-cancelable means back presses and outside
                                // taps do not close it.
                                tutorPaymentDialog.isCancelable = false
                            }
                        } else if (TimeUtility.dateComparison(response.body()!![0].paymentDate!!)) {
                            val consider_fee =
                                TimeUtility.getDates(
                                    TimeUtility.currentDeviceTime,
                                    response.body()!![0].paymentDate!!
                                ).size
                            if (!isShowing) {
                                isShowing = true
                                val tutorPaymentDialog =
                                    TutorPaymentDialog(
                                        response.body()!![0].id!!,
                                        2,
                                        "student",
                                        consider_fee,
                                        response.body()!![0].amount!!,
                                        StudentPaymentListenerTwo(
                                            this@HomepageActivity
                                        ),
                                        response.body()!![0].isStudentPayable
                                    )
                                tutorPaymentDialog.show(
                                    supportFragmentManager,
                                    "Payment fragment"
                                )
                                tutorPaymentDialog.isCancelable = false
                            }
                        }
                    }
                } else if (response.code() == 403) {
                    logoutUser()
                }
            }

            override fun onFailure(call: Call<List<RespStudentFees>>, t: Throwable) {}
        })
    }

    /**
     * Requests this organisation's rights for the mobile platform with role 1; the response is
     * stored in Prefs by UserRightsCallback.
     */
    fun callUserRightsApi() {
        val oauth = "Bearer " + Prefs.getString("token", " ")
        val body = ReqUserRights()
        val approvedBy = Prefs.getString("my_organization", "")
        body.orgId = approvedBy
        body.platform = "mobile"
        body.role = 1
        val call = userService.fetchUserRights(oauth, body)
        call.enqueue(UserRightsCallback())
    }

    /**
     * Configures the rating prompt: it becomes eligible 3 days after install and after at least 1
     * launch, with a remind interval of 2 and a later button. monitor records this launch, the
     * dialog is shown only when those conditions are met, and button clicks are only logged.
     */
    fun showRateMyApp() {
        AppRate.with(this)
            .setInstallDays(3)
            .setLaunchTimes(1)
            .setRemindInterval(2)
            .setShowLaterButton(true)
            .setDebug(false)
            .setOnClickButtonListener { which ->
                Log.i(
                    "ratemyapp",
                    which.toString()
                )
            }
            .monitor()

        // Show a dialog if meets conditions
        AppRate.showRateDialogIfMeetsConditions(this)
    }


    /**
     * Keeps two values across the wipe: the Firebase token and charges, which defaults to 2.95
     * when unset, are read first and written back after clearAppData. The four showcase flags are
     * set to true, and CLEAR_TASK with NEW_TASK empties the back stack so back cannot return to
     * this screen.
     */
    private fun logoutUser() {
        val firebase_token = Prefs.getString("firebase_token", "")
        val charges: Double = Prefs.getDouble("charges", 2.95)
        if (clearAppData()) {
            Prefs.putString("firebase_token", firebase_token)
            Prefs.putDouble("charges", charges)
            Prefs.putBoolean("dashboardshowcase", true)
            Prefs.putBoolean("quizshowcase", true)
            Prefs.putBoolean("practiceshowcase", true)
            Prefs.putBoolean("askdoubtshowcase", true)
            utils.showMessage("Logged out")
            val intentm = Intent(this, AuthActivity::class.java)
            intentm.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intentm)
            finish()
        } else {
            utils.showError("Error while logging out")
        }
    }

    /**
     * Clears Prefs, Hawk and the application database through applicationDao in that order, then
     * returns true.
     */
    private fun clearAppData(): Boolean {
        Prefs.clear()
        Hawk.deleteAll()
        applicationDao.deleteAllData()
        return true
    }

    /**
     * Runs on the main thread because it touches views; a payment result moves the pager to the
     * quiz tab with a smooth scroll.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: PaymentResult) {
        findViewById<ViewPager>(ViewR.id.vp).setCurrentItem(tabOf(QuizNewFragment::class.java), true)
    }

    /**
     * Clears the guard so that a later profile emission with no state can open the picker again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDismissEvent(event: DismissEvent) {
        if (isStateSelectionFragmentAdded) {
            isStateSelectionFragmentAdded = false
        }
    }

    /**
     * The dashboard's ask-doubt event moves the pager to the doubt tab with a smooth scroll.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: DashBoardNewFragment.AskDoubtClickEvent) {
        findViewById<ViewPager>(ViewR.id.vp).setCurrentItem(tabOf(DoubtsFragment::class.java), true)
    }

    // The tabs are built from the feature flags, so a tab's index is looked up (the first tab when absent).
    private fun tabOf(type: Class<out Fragment>) = fList.indexOfFirst { type.isInstance(it) }.coerceAtLeast(0)

    private fun checkAndRouteToMarketplace() {}
    /**
     * Shows the marketing sheet with this activity's own intent extras; an intent without extras
     * shows nothing.
     */
    private fun showMarketingBottomSheet() {
        val intentExtras = intent.extras
        if (intentExtras != null) {
            val marketingNotificationFragment =
                MarketingNotificationFragment(this, intentExtras)
            marketingNotificationFragment.show(supportFragmentManager, "marketing")
        }
    }

    /**
     * With no bundle given, the activity's intent extras are used. The open is always sent to
     * analytics first, and a non-blank slackModule also sends the broadcast request before any
     * navigation.
     */
    private fun manageRoute(bundle: Bundle? = null) {
        var bundle = bundle
        if (bundle == null && intent.extras != null) {
            bundle = intent.extras
        }
        sendNotificationDataToSegment(bundle)
        val displayText = bundle?.getString("slackModule") ?: ""
        if (!displayText.isBlank()) {
            callEndpointBR(bundle)
        }
        // screen defaults to this activity's class name, both when the key is missing and when the
        // bundle is null; any other value must be a fully qualified class name. Module
        // "marketplace" launches it through the marketPlace module, "app" loads the class with
        // Class.forName and hands it to routeManager, and any other module value does nothing.
        val screen = bundle?.getString("screen", "com.talnenia.connect.views.homepage.HomepageActivity")
            ?: "com.talnenia.connect.views.homepage.HomepageActivity"
        if (screen != "com.talnenia.connect.views.homepage.HomepageActivity") {
            when (bundle?.getString("module")) {
                "marketplace" -> {
                    ModuleNavigationHelper.installAndLaunchModule(
                        this@HomepageActivity,
                        "marketPlace",
                        screen,
                        bundle
                    )
                }
                "app" -> {
                    val res = Class.forName(screen)
                    routeManager.startRoute(this@HomepageActivity, bundle, res)
                }
            }
        } else {
            // Otherwise a tab is chosen by name. "dashboard" maps straight to index 0 while the
            // others are looked up, so with Dashboard off and Quiz on, "quiz" gives 0; a null
            // bundle or an unknown tab name also gives 0.
            findViewById<ViewPager>(ViewR.id.vp).setCurrentItem(
                when (bundle?.getString("tab", "dashboard")) {
                    "dashboard" -> 0
                    "quiz" -> tabOf(QuizNewFragment::class.java)
                    "online_store" -> tabOf(MarketplaceFragment::class.java)
                    "practice" -> tabOf(PracticeFragment::class.java)
                    "ask_doubt" -> tabOf(DoubtsFragment::class.java)
                    else -> 0
                }
            )
        }
    }

    /**
     * Tracks a "Notification opened (App)" event with the notification's fields; each missing
     * field, or every field when the bundle is null, is sent as an empty string, and orgId comes
     * from Prefs.
     */
    fun sendNotificationDataToSegment(bundle: Bundle? = null) {
        val properties: Properties = Properties()
        properties.put("messageGroupId", bundle?.getString("messageGroupId") ?: "")
        properties.put("title", bundle?.getString("title") ?: "")
        properties.put("text", bundle?.getString("text") ?: "")
        properties.put("screen", bundle?.getString("screen") ?: "")
        properties.put("module", bundle?.getString("module") ?: "")
        properties.put("orgId", Prefs.getString("my_organization", ""))
        Analytics.with(this).track("Notification opened (App)", properties)
    }

    /**
     * Hands a POST request to NotificationBroadcastReceiver instead of calling the server here:
     * the action is call_endpoint, the URL is relative, and the body carries slackModule, title,
     * text and orgId, each defaulting to an empty string.
     */
    private fun callEndpointBR(bundle: Bundle? = null) {
        val map: MutableMap<String, String> = HashMap()
        map["slackModule"] = bundle?.getString("slackModule", "") ?: ""
        map["title"] = bundle?.getString("title", "") ?: ""
        map["text"] = bundle?.getString("text", "") ?: ""
        map["orgId"] = Prefs.getString("my_organization", "")
        val intent = Intent(this, NotificationBroadcastReceiver::class.java)
        intent.action = "call_endpoint"
        intent.putExtra("URL", "parent-relation/notification/request")
        // The cast selects the Serializable overload of putExtra; the map was created as a
        // HashMap, which is Serializable, so the cast succeeds.
        intent.putExtra("BODY", map as Serializable)
        intent.putExtra("requestType", "POST")
        this.sendBroadcast(intent)
    }

    /**
     * Back on any tab but the first returns to the first tab. On the first tab, the first press
     * only shows a hint and arms a 2000 ms window; a second press inside it runs the default back
     * action, and after the window the flag resets.
     */
    override fun onBackPressed() {
        if (findViewById<ViewPager>(ViewR.id.vp).currentItem == 0) {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed()
                return
            }
            doubleBackToExitPressedOnce = true
            utils.showMessage("Please click BACK again to exit")
            Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
        } else {
            findViewById<ViewPager>(ViewR.id.vp).setCurrentItem(0)
        }
    }
}
