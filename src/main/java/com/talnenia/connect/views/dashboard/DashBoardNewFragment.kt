/*
 * Shows a dashboard screen that turns sections on or off from stored feature flags, wires taps to
 * other screens, to feature-module screens or to bus events, and fills horizontal lists from
 * network calls. onCreateView binds the annotated views, and onViewCreated sets up listeners and
 * LiveData observers once per view. onResume starts the data requests again on every return,
 * through Retrofit callbacks and RxJava singles. Each request's callback shows or hides its own
 * section. mContext is stored in onAttach and read by most callbacks, and the Rx observers are
 * kept in disposables so onDestroyView can dispose them. Joining a meeting needs the meeting
 * fields set before the key or token response arrives, because the callbacks read them then.
 */
package com.talnenia.connect.views.dashboard

import android.content.ContentValues.TAG
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.chirm.connect.R
import com.github.islamkhsh.CardSliderAdapter
import com.github.islamkhsh.CardSliderViewPager
import com.pixplicity.easyprefs.library.Prefs
import com.squareup.picasso.Picasso
import com.talnenia.connect.admin.model.main.ReqCarousel
import com.talnenia.connect.admin.model.main.RespCarousel
import com.talnenia.connect.admin.model.main.RespNewCarousel
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.main.adapter.PromoAdapter
import com.talnenia.connect.data.model.user.Profile
import com.talnenia.connect.data.repository.MarketPlaceRepository
import com.talnenia.connect.model.ReqDasboardDetails
import com.talnenia.connect.model.ReqDashboardEvents
import com.talnenia.connect.model.dashboard.ReqAllContent
import com.talnenia.connect.model.dashboard.ReqAllVideos
import com.talnenia.connect.model.dashboard.RespAllContent
import com.talnenia.connect.model.dashboard.RespAllVideos
import com.talnenia.connect.model.dashboard.RespDashboardEvents
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talnenia.connect.model.liveclasses.ReqLiveClassesList
import com.talnenia.connect.model.market.ReqFetchCart
import com.talnenia.connect.model.market.RespFetchCart
import com.talnenia.connect.model.marketplace.Item
import com.talnenia.connect.model.marketplace.MeetingData
import com.talnenia.connect.model.marketplace.ProductData
import com.talnenia.connect.model.marketplace.RespMarketPlaceProducts
import com.talnenia.connect.model.marketplace.RespMyCourse
import com.talnenia.connect.model.profile.Extras
import com.talnenia.connect.model.zoom.ReqZoomKey
import com.talnenia.connect.model.zoom.RespZoomKey
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.ui.profileprogress.ProfileProgressBottomSheet
import com.talnenia.connect.ui.profileprogress.ProfileProgressViewModel
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import com.talnenia.connect.utils.events.PaymentResult
import com.talnenia.connect.utils.featuremodule.ModuleNavigationHelper
import com.talnenia.connect.views.assignment.activity.AssignmentListActivity
import com.talnenia.connect.views.content.ContentActivity
import com.talnenia.connect.views.fee.activity.YourInstallmentsActivity
import com.talnenia.connect.views.homepage.marketplace.DashBoardCourseAdapter
import com.talnenia.connect.views.homepage.marketplace.DashboardPurchasedCoursesAdapter
import com.talnenia.connect.views.liveclass.activity.LiveClassesActivity
import com.talnenia.connect.views.liveclass.fragment.ScheduledLiveViewModel
import com.talnenia.connect.zoom.CryptLib
import com.talnenia.connect.zoom.ZoomCallActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The dashboard fragment. Its lateinit views exist only after onCreateView has run
 * ButterKnife.bind, so touching them earlier throws UninitializedPropertyAccessException.
 */
class DashBoardNewFragment : Fragment() {

    @BindView(R.id.vpUpSelling)
    lateinit var viewPager: CardSliderViewPager

    @BindView(R.id.llRecentlyAddedVideo)
    lateinit var llRecentlyAddedVideo: RelativeLayout

    @BindView(R.id.rvVideos)
    lateinit var rvVideos: RecyclerView

    @BindView(R.id.llOnGoingCourses)
    lateinit var llOnGoingCourses: RelativeLayout

    @BindView(R.id.tvContentCardName)
    lateinit var tvContentCardName: TextView

    @BindView(R.id.tvShowAllLive)
    lateinit var tvShowAllLive: TextView

    @BindView(R.id.rvEvents)
    lateinit var rvEvents: RecyclerView

    @BindView(R.id.tvMyEvents)
    lateinit var tvMyEvents: TextView

    @BindView(R.id.llLiveLectures)
    lateinit var llLiveLectures: LinearLayout

    @BindView(R.id.rvLiveLectures)
    lateinit var rvLiveLectures: RecyclerView

    @BindView(R.id.llRecentlyAddedLive)
    lateinit var llRecentlyAddedLive: RelativeLayout

    @BindView(R.id.llCoursesYouMayLike)
    lateinit var llCoursesYouMayLike: RelativeLayout

    /**
     * Read by the fetchZoomKey callback when the response arrives, not when the request is made,
     * so it must hold the right value before that call.
     */
    var password: String = ""
    /**
     * Read together with password by the fetchZoomKey callback and sent to the call screen as
     * "meetingno".
     */
    var meetingNo: String = ""
    val userService = ApiUtils.userService
    /**
     * Assigned only in onAttach and not reset in the shown code. Many methods dereference it with
     * !!, so they throw if they run before attach.
     */
    var mContext: Context? = null
    var promoAdapter: PromoAdapter? = null
    /**
     * Holds today's date as two-digit day, two-digit month and four-digit year separated by
     * dashes. It is set in onViewCreated.
     */
    var currentDate: String = ""


    /**
     * Koin injects these lazily, so each one is resolved on first access and not at construction.
     */
    internal val utils: Utils by inject()
    private val marketPlaceRepo: MarketPlaceRepository by inject()
    private val liveClassViewModel: ScheduledLiveViewModel by inject()
    var doubtId: String = ""
    private var liveClassAdapter: DashBoardUpcomingLiveAdapter? = null
    /**
     * Collects the Rx observers from getRecentlyPurchasedlist and getCourseYouMayLike so
     * onDestroyView can dispose them together.
     */
    private val disposables = CompositeDisposable()


    /**
     * Built with argument 1 when the fragment itself is constructed, before any view exists.
     */
    val profileProgress: ProfileProgressBottomSheet = ProfileProgressBottomSheet.newInstance(1)

    private val profileViewModel: ProfileProgressViewModel by inject()

    /**
     * These three fields are read by the zoomTokensResponse observer when it launches the call
     * screen, so they must be set before the token response arrives.
     */
    var zoomMeetingNumber = ""
    var zoomMeetingId = ""
    var zoomMeetingPassword = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_dash_board_new, container, false)
        // Fills every @BindView field from this view. It must run before anything reads those
        // fields.
        ButterKnife.bind(this, view)


        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The flag defaults to false, so a missing key counts as a normal user. A dummy user gets
        // no "courses you may like" request, and both course containers are hidden instead.
        if(!Prefs.getBoolean("is_dummy_user",false)){
            getCourseYouMayLike()

        }
        else{

            ViewUtils.hide(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.llOnGoingCoursesContainer))
            ViewUtils.hide(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.llCoursesYouMayLikeContainer))
        }


        //view all videos
        requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvShowAllVideos).setOnClickListener {
            // The videos link and the content link below both open the same ContentActivity.
            startActivity(
                Intent(
                    mContext,
                    ContentActivity::class.java
                )
            )
        }
        //view all contents
        requireView().findViewById<RelativeLayout>(com.connect.talnenia.R.id.tvShowAllContent).setOnClickListener {
            startActivity(
                Intent(
                    mContext,
                    ContentActivity::class.java
                )
            )
        }

        //view all Live classes
        tvShowAllLive.setOnClickListener {
            startActivity(
                Intent(
                    mContext,
                    LiveClassesActivity::class.java
                )
            )
        }
        if (!Prefs.getBoolean("DAILYDOSEVISIBLITY", true)) {
            if (!Prefs.getBoolean("DOUBTSVISIBLITY", true)) {
            }
        }


        //view All Courses
        requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvShowAllCourses).setOnClickListener {
            // The flag tells the launched screen that it was opened from the home page.
            val bundle = Bundle()
            bundle.putBoolean("isFromHomepage", true)

            // Loads the named feature module if needed and starts the activity given by its fully
            // qualified class name. mContext!! throws if the fragment is not attached when tapped.
            ModuleNavigationHelper.installAndLaunchModule(
                mContext!!,
                "marketPlace",
                "com.talnenia.marketplace.ui.mycourses.MyPurchasedCoursesActivity", bundle
            )
        }

        //view all courses you may like
        requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvShowAllLikeCourses).setOnClickListener {
            ModuleNavigationHelper.installAndLaunchModule(
                mContext!!,
                "marketPlace",
                "com.talnenia.marketplace.ui.privatestore.view.PrivateStoreAllProductsActivity",
            )

        }
        // Every visibility flag here defaults to true, so a section is hidden only when its key is
        // stored as false.
        if (!Prefs.getBoolean("QUIZVISIBLITY", true)) {
            requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.llViewOngoing).visibility =
                View.GONE
        }

        // Turning off content management hides the content link, the video header and the video
        // list together.
        if (!Prefs.getBoolean("CONTENT_MANAGEMENT", true)) {
            requireView().findViewById<RelativeLayout>(com.connect.talnenia.R.id.tvShowAllContent).visibility =
                View.GONE
            llRecentlyAddedVideo.visibility = View.GONE
            rvVideos.visibility = View.GONE
        }

        // Besides hiding the card, clearing the stored flag makes getLastLecture hide it again on
        // the next resume.
        requireView().findViewById<ImageView>(com.connect.talnenia.R.id.ivCourseResumeCloseDashBoard).setOnClickListener {
            requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.llResumeCourseLayout).visibility = View.GONE
            Prefs.putBoolean("is_LAST_LECT_AVAILABLE",false)
        }

        //twitter
        requireView().findViewById<ImageView>(com.connect.talnenia.R.id.imgTwitter).setOnClickListener {
            // Opens the stored link, or an empty string if none is stored. onResume shows these
            // icons only when their link is not blank.
            if (mContext != null) {
                val url = Prefs.getString(Constants.TWITTER, "")
                utils.openInChrome(url, mContext!!)
            }
        }

        //facebook
        requireView().findViewById<ImageView>(com.connect.talnenia.R.id.imgFacebook).setOnClickListener {
            if (mContext != null) {
                val url = Prefs.getString(Constants.FACEBOOK, "")
                utils.openInChrome(url, mContext!!)
            }
        }

        //youtube
        requireView().findViewById<ImageView>(com.connect.talnenia.R.id.imgYoutube).setOnClickListener {
            if (mContext != null) {
                val url = Prefs.getString(Constants.YOUTUBE, "")
                utils.openInChrome(url, mContext!!)
            }
        }

        // Posts to the default EventBus, so any registered subscriber of PaymentResult handles the
        // tap. The ongoing-section tap below posts the same event.
        requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.cardAttemptQuiz).setOnClickListener {
            EventBus.getDefault().post(PaymentResult(false))
        }
        requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.cardAskDoubt).setOnClickListener {
            // Posts the empty marker event declared at the end of this class.
            EventBus.getDefault().post(AskDoubtClickEvent())
        }

        requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.cardPayFees).setOnClickListener {
            startActivity(
                Intent(
                    mContext,
                    YourInstallmentsActivity::class.java
                )
            )
        }
        // Checks the quiz flag a second time, this time to hide the quiz card instead of the
        // ongoing section.
        if (!Prefs.getBoolean("QUIZVISIBLITY", true)) {
            ViewUtils.hide(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.cardAttemptQuiz))
        }
        if (!Prefs.getBoolean("DOUBTSVISIBLITY", true)) {
            ViewUtils.hide(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.cardAskDoubt))

        }

        if (!Prefs.getBoolean("FEEVISIBLITY", true)) {
            ViewUtils.hide(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.cardPayFees))
        }
        if (!Prefs.getBoolean("homeworkvisiblity", true)) {
            ViewUtils.hide(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.cardHomework))
        }
        if (!Prefs.getBoolean("STOREVISIBLITY", true)) {
            ViewUtils.hide(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.cardmyCourses))
        }

        // context?.let skips the launch when the fragment is detached, where the other listeners
        // use mContext!!.
        requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.cardHomework).setOnClickListener {
            context?.let {
                utils.startNewActivity(
                    it,
                    null,
                    AssignmentListActivity::class.java
                )
            }
        }
        // Opens the same purchased-courses screen as the "show all courses" link, with the same
        // bundle, but skips it when detached.
        requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.cardmyCourses).setOnClickListener {
            val bundle = Bundle()
            bundle.putBoolean("isFromHomepage", true)
            context?.let { ctx ->
                ModuleNavigationHelper.installAndLaunchModule(
                    ctx,
                    "marketPlace",
                    "com.talnenia.marketplace.ui.mycourses.MyPurchasedCoursesActivity", bundle
                )
            }
        }


        val cal = Calendar.getInstance()
        // The pattern gives a dash-separated day, month and four-digit year. The default locale is
        // used.
        val sdf = SimpleDateFormat("dd-MM-yyyy")
        currentDate = sdf.format(cal.time)


        // Tied to viewLifecycleOwner, so the observer is removed when the view is destroyed.
        // tokenKey and tokenSecret are passed on unchanged, unlike fetchZoomKey which decrypts its
        // tokens, and recurring is always false here.
        viewModel.zoomTokensResponse.observe(viewLifecycleOwner) { result ->
                result.data?.let {
                    // Both tokens are asserted non-null, so a result whose data lacks either one
                    // throws here.
                    val apiKey = it.tokenKey!!
                    val secKey = it.tokenSecret!!

                    val intent = Intent(context, ZoomCallActivity::class.java)
                    intent.putExtra("apikey", apiKey)
                    intent.putExtra("secretkey", secKey)
                    intent.putExtra("meetingno", zoomMeetingNumber)
                    intent.putExtra("password", zoomMeetingPassword)
                    intent.putExtra("zoomMeetingId", zoomMeetingId)
                    intent.putExtra("recurring", false)
                    startActivity(intent)
                }
            }
        // Each error value is shown through utils.showError.
        viewModel.zoomTokenError.observe(viewLifecycleOwner) {
            utils.showError(it)
        }



        // The observer body is empty, so profile updates only keep the LiveData active for this
        // view.
        profileViewModel.profileLiveData.observe(viewLifecycleOwner) {
            }
            // Runs once per view creation. Its response is ignored.
            callDashBoardDetailsApi()
            requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.llViewOngoing).setOnClickListener {
                EventBus.getDefault().post(PaymentResult(false))
            }

            //share invite
            requireView().findViewById<CardView>(com.connect.talnenia.R.id.cdInvite).setOnClickListener {
                if (mContext != null) {
                    utils.sendInviteLink(mContext!!)
                }
            }
        }

    /**
     * Rebuilds the "resume course" card from stored values each time it runs. When the flag is off
     * or missing the card is hidden.
     */
    private fun getLastLecture(){
      val isLastLecturePresent =   Prefs.getBoolean("is_LAST_LECT_AVAILABLE",false)
      if(isLastLecturePresent){

          val lastLectureName:String = Prefs.getString("last_lecture_name", "")
          val lastLectureCourseId:String = Prefs.getString("last_lecture_course_id", "")
          var lastLectureCourseName = Prefs.getString("LAST_LECT_CPURSE_NAME", "")

          // The same fallback image is used both when the key is missing and when the stored value
          // is empty.
          var lastLectureImageUrl = Prefs.getString("last_lecture_image_url", "https://s31450.pcdn.co/wp-content/uploads/2015/10/iStock_computer-art.151110.jpg")
            if(lastLectureImageUrl.isEmpty()){
                lastLectureImageUrl = "https://s31450.pcdn.co/wp-content/uploads/2015/10/iStock_computer-art.151110.jpg"
            }

          // Picasso loads the image in the background and sets it into the view once it arrives.
          Picasso.get().load(lastLectureImageUrl).into(requireView().findViewById<ImageView>(com.connect.talnenia.R.id.ivResumeCourseImage))
          requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvResumeCourseLectureName).text = lastLectureName
          requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvResumeCourseCourseName).text = lastLectureCourseName
          // Opens the course viewer for the stored course id, marked as purchased and with an
          // empty organisation name. mContext!! throws if the tap comes while detached.
          requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.llResumeCourseLayout).setOnClickListener {
              val bundle = Bundle().apply {
                  putString("course id", lastLectureCourseId)
                  putString("orgName", "")
                  putBoolean(Constants.IS_COURSE_PURCHASED, true)
              }
              ModuleNavigationHelper.installAndLaunchModule(
                  mContext!!,
                  "marketPlace",
                  "com.talnenia.marketplace.ui.accesscourse.ViewCourseActivity", bundle
              )


          }
          requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.llResumeCourseLayout).visibility = View.VISIBLE
      }

      else{
          requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.llResumeCourseLayout).visibility = View.GONE
      }
    }

    /**
     * filterCourses also sets the section's visibility as a side effect, so it must run before the
     * adapter is shown.
     */
    private fun setCourseRv(courseList: List<Item>) {

        val courseAdapter = DashboardPurchasedCoursesAdapter(mContext!!, filterCourses(courseList))
        val rvCourses = requireView().findViewById<RecyclerView>(com.connect.talnenia.R.id.rvCourses)
        rvCourses.layoutManager = LinearLayoutManager(mContext!!, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(com.connect.talnenia.R.id.rvCourses).adapter = courseAdapter
    }

    /**
     * Keeps only the types online_course, test_series and webinar, in their original order. For
     * example, the types online_course, ebook and webinar give two items and the section shows. A
     * list of only other types gives an empty list and the section is hidden.
     */
    private fun filterCourses(originalList: List<Item>): List<Item> {
        val filteredList = mutableListOf<Item>()
        for (item in originalList) {
            if (item.type == "online_course" || item.type == "test_series" || item.type == "webinar") {
                filteredList.add(item)
            }
        }
        if(filteredList.isEmpty()){
            llOnGoingCourses.visibility=View.GONE
        }
        else{
            llOnGoingCourses.visibility=View.VISIBLE
        }
        return filteredList
    }

    /**
     * Sends the live-classes request, but both callbacks are empty, so neither the result nor a
     * failure changes anything.
     */
    fun callAllLiveClassesApi() {
        val auth = "Bearer ${Prefs.getString("token", " ")}"
        val reqAllLiveClasses = ReqLiveClassesList()
        reqAllLiveClasses.orgId = Prefs.getString("my_organization", "")
        userService.fetchAllLiveClasses(auth, reqAllLiveClasses)
            .enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {}

                override fun onFailure(call: Call<Any>, t: Throwable) {}
            })
    }

    fun callAllVideosApi() {
        val auth = "Bearer ${Prefs.getString("token", " ")}"
        val reqAllVideos = ReqAllVideos()
        reqAllVideos.orgId = Prefs.getString("my_organization", "")
        userService.fetchAllVideos(auth, reqAllVideos).enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                // Only code 200 fills the list. Any other code hides the header, and a network
                // failure leaves the screen as it was.
                if (response.code() == 200) {
                    // The untyped body is read back through Gson as the video list.
                    val videos: List<RespAllVideos>? = Gson().fromJson(Gson().toJson(response.body()), object : TypeToken<List<RespAllVideos>>() {}.type)
                    // A null body is written by Gson as the JSON text null and read back as null,
                    // which takes the hiding branch.
                    if (videos != null)
                        setVideoRv(videos)
                    else
                        llRecentlyAddedVideo.visibility = View.GONE
                } else
                    llRecentlyAddedVideo.visibility = View.GONE
            }

            override fun onFailure(call: Call<Any>, t: Throwable) {}
        })
    }

    fun callAllContentApi() {
        val auth = "Bearer ${Prefs.getString("token", " ")}"
        val reqAllContent = ReqAllContent()
        reqAllContent.orgId = Prefs.getString("my_organization", "")
        userService.fetchAllContents(auth, reqAllContent).enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                // The card shows the first item's name. An empty list gives "Go to content" and a
                // null list gives "Go to contents". A null name on the first item throws at the
                // !!.
                if (response.code() == 200) {
                    val contents: List<RespAllContent>? = Gson().fromJson(Gson().toJson(response.body()), object : TypeToken<List<RespAllContent>>() {}.type)
                    tvContentCardName.text = contents?.let {
                        if (contents.isNotEmpty())
                            contents[0].name!!
                        else
                            "Go to content"
                    } ?: "Go to contents"
                }
            }

            override fun onFailure(call: Call<Any>, t: Throwable) {}
        })
    }

    /**
     * Runs on every resume. Removing the old observers first stops them from piling up, which
     * would otherwise handle each update several times. Observation uses the fragment's own
     * lifecycle, not the view's.
     */
    private fun getAllMeetings() {
        liveClassViewModel.allLiveClassLiveData.removeObservers(this)
        liveClassViewModel.allLiveClassLiveData.observe(this) {
            // Any non-null data shows the section, even an empty list.
            if (it.data != null) {
                ViewUtils.show(llRecentlyAddedLive)
                rvLiveLectures.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
                liveClassAdapter = DashBoardUpcomingLiveAdapter(mContext!!, it.data, object : DashBoardUpcomingLiveAdapter.LiveClassClickListener {
                    override fun onClick(liveClasses: MeetingData) {
                        // The tapped meeting's url goes to openLiveInBrowser, which checks that it
                        // is present.
                        openLiveInBrowser(liveClasses.url)
                    }
                })
                rvLiveLectures.adapter = liveClassAdapter
            } else {
                ViewUtils.hide(llRecentlyAddedLive)
            }
        }

        liveClassViewModel.allLiveErrorLiveData.removeObservers(this)
        // The error value is ignored, and a fixed toast is shown. requireContext throws if the
        // fragment is detached when the error arrives.
        liveClassViewModel.allLiveErrorLiveData.observe(this) { error ->
            Toast.makeText(requireContext(), "Unable to fetch Meetings", Toast.LENGTH_SHORT).show()
        }

        // Fetch all meetings
        liveClassViewModel.getAllLiveClasses()
    }

    internal fun openLiveInBrowser(url: String?) {
        // A null or empty url gives a toast instead of opening anything.
        if (url.isNullOrEmpty())
            Toast.makeText(mContext, "Invalid content!", Toast.LENGTH_SHORT).show()
        else
            utils.openInBrowser(url)
    }

    /**
     * password and meetingNo must be set before calling this, because they are read only when the
     * response arrives. The body and both tokens are asserted non-null. Any code other than 200
     * is dropped with no message to the user, and a failure shows a toast.
     */
    fun fetchZoomKey(id: String, recurring: Boolean) {
        val auth = "Bearer " + Prefs.getString("token", " ")
        val reqZoomKey = ReqZoomKey()
        reqZoomKey.zoomMeetingId = id
        userService.fetchZoomMeetingKeys(auth, reqZoomKey).enqueue(object : Callback<RespZoomKey> {
            override fun onResponse(call: Call<RespZoomKey>, response: Response<RespZoomKey>) {
                if (response.code() == 200) {
                    val respZoomKey = response.body()
                    // Both tokens are decrypted with the same key string before being passed to
                    // the call screen.
                    val cryptLib = CryptLib()
                    val decToken1 = cryptLib.decryptCipherTextWithRandomIV(respZoomKey!!.tokenA!!, "ZOOM_KEY_PLACEHOLDER")
                    val decToken2 = cryptLib.decryptCipherTextWithRandomIV(respZoomKey.tokenS!!, "ZOOM_KEY_PLACEHOLDER")
                    val intent = Intent(mContext, ZoomCallActivity::class.java)
                    intent.putExtra("apikey", decToken1)
                    intent.putExtra("secretkey", decToken2)
                    intent.putExtra("meetingno", meetingNo)
                    intent.putExtra("password", password)
                    // The id that was passed in and the recurring flag travel with the intent,
                    // next to the meeting number and password from the fields.
                    intent.putExtra("zoomMeetingId", id)
                    intent.putExtra("recurring", recurring)
                    startActivity(intent)
                }
            }

            override fun onFailure(call: Call<RespZoomKey>, t: Throwable) {
                mContext?.let { Toast.makeText(it, "Unable to join meeting", Toast.LENGTH_SHORT).show() }
            }
        })
    }

    /**
     * Sends the dashboard-details request. Both callbacks are empty, so the result is ignored.
     */
    fun callDashBoardDetailsApi() {
        val auth = "Bearer ${Prefs.getString("token", " ")}"
        val reqDashBoardDetails = ReqDasboardDetails()
        reqDashBoardDetails.orgId = Prefs.getString("my_organization", "")
        userService.fetchDashBoardDetails(auth, reqDashBoardDetails)
            .enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {}

                override fun onFailure(call: Call<Any>, t: Throwable) {}
            })
    }

    fun getAppCarousel() {
        val auth = "Bearer ${Prefs.getString("token", " ")}"
        val reqCarousel = ReqCarousel()
        reqCarousel.orgId = Prefs.getString("my_organization", "")
        // The request asks for role 1, the mobile platform and the up-selling carousel type.
        reqCarousel.role = 1
        reqCarousel.platform = "Mobile"
        reqCarousel.type = "up-selling"
        userService.fetchStudentAppCarousel(auth, reqCarousel).enqueue(object : Callback<RespNewCarousel> {
            override fun onResponse(call: Call<RespNewCarousel>, response: Response<RespNewCarousel>) {
                // isSuccessful accepts any 2xx code. Other codes leave the pager as it was.
                if (response.isSuccessful) {
                    var respCarousel = response.body()
                    // A null body, null data or an empty list hides the pager. At least one item
                    // shows it.
                    if (respCarousel?.data?.isNotEmpty() == true) {
                        viewPager.visibility = View.VISIBLE
                    } else {
                        viewPager.visibility = View.GONE
                    }
                    // When no context is attached this is null, and the `is` check below is then
                    // false, so no adapter is set.
                    promoAdapter = mContext?.let {
                        PromoAdapter(it, respCarousel?.data, object : EventListeners {
                            override fun click(position: Int) {
                                // The tapped position indexes into the same data list that was
                                // given to the adapter.
                                fetchPkgDetails(respCarousel!!.data!![position])
                            }
                        })
                    }
                    if (promoAdapter is CardSliderAdapter<*>)
                        viewPager.adapter = promoAdapter
                }
            }

            // A network failure is logged and hides the pager.
            override fun onFailure(call: Call<RespNewCarousel>, t: Throwable) {
                Log.d(TAG, "onFailure: Unable to load banner!")
                viewPager.visibility = View.GONE
            }
        })
    }

    /**
     * packageId is asserted non-null, so a carousel item without one throws here. Both callbacks
     * are empty.
     */
    fun fetchPkgDetails(respCarousel: RespCarousel) {
        val auth = "Bearer ${Prefs.getString("token", " ")}"
        userService.getPackageContent(auth, respCarousel.packageId!!, Prefs.getString("my_organization", "")).enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {}

            override fun onFailure(call: Call<Any>, t: Throwable) {}
        })
    }


    /**
     * Every request below runs again each time the fragment resumes, so each list is rebuilt from
     * fresh data on every return.
     */
    override fun onResume() {
        super.onResume()
        callAllContentApi()
        callAllVideosApi()
        callFetchCart()
        getDashboardEvents()
        // Dummy users get neither purchased courses nor the carousel. The carousel also needs the
        // upselling flag, which defaults to true.
        if(!Prefs.getBoolean("is_dummy_user",false))
         getRecentlyPurchasedlist()
        if (Prefs.getBoolean("upselling",true) &&   !Prefs.getBoolean("is_dummy_user",false)) {
            getAppCarousel()
        } else {
            ViewUtils.hide(viewPager)
        }

        // Rebuilds the resume card from stored values, so a change made while away shows up on
        // return.
        getLastLecture()
        getAllMeetings()

        // Each social icon is made visible when its stored link is not blank. Nothing here hides
        // an icon again.
        val youtubeLink = Prefs.getString(Constants.YOUTUBE, "")
        if (!youtubeLink.isBlank())
            requireView().findViewById<ImageView>(com.connect.talnenia.R.id.imgYoutube).visibility = View.VISIBLE

        val facebookLink = Prefs.getString(Constants.FACEBOOK, "")
        if (!facebookLink.isBlank())
            requireView().findViewById<ImageView>(com.connect.talnenia.R.id.imgFacebook).visibility = View.VISIBLE

        val twitterLink = Prefs.getString(Constants.TWITTER, "")
        if (!twitterLink.isBlank())
            requireView().findViewById<ImageView>(com.connect.talnenia.R.id.imgTwitter).visibility = View.VISIBLE


    }

    /**
     * An empty list hides both the header and the list, but the adapter is still set. The header
     * is assigned twice with the same value.
     */
    fun setVideoRv( list: List<RespAllVideos>){
        if (list.isEmpty()) {
            llRecentlyAddedVideo.visibility = View.GONE
            rvVideos.visibility = View.GONE
            llRecentlyAddedVideo.visibility = View.GONE
        } else {
            llRecentlyAddedVideo.visibility = View.VISIBLE
            rvVideos.visibility = View.VISIBLE
            llRecentlyAddedVideo.visibility = View.VISIBLE
        }
        rvVideos.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        // When no context is attached the adapter is set to null.
        rvVideos.adapter = mContext?.let { DashboardVideosAdapter(it, list) }
    }

    /**
     * Sends the cart request, but both callbacks are empty.
     */
    fun callFetchCart() {
        val auth = "Bearer ${Prefs.getString("token", " ")}"
        val reqCart = ReqFetchCart()
        reqCart.orgId = Prefs.getString("my_organization", "")
        userService.fetchCart(auth, reqCart).enqueue(object : Callback<List<RespFetchCart>> {
            override fun onResponse(call: Call<List<RespFetchCart>>, response: Response<List<RespFetchCart>>) {}

            override fun onFailure(call: Call<List<RespFetchCart>>, t: Throwable) {}
        })
    }

    fun getDashboardEvents() {
        val auth = "Bearer ${Prefs.getString("token", " ")}"
        val reqDashEvents = ReqDashboardEvents()
        reqDashEvents.orgId = Prefs.getString("my_organization", "")
        userService.fetchDashboardEvents(auth, reqDashEvents).enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                if (response.code() == 200) {
                    // The body is asserted non-null, so a 200 response with no body throws here.
                    val events: List<RespDashboardEvents> = Gson().fromJson(Gson().toJson(response.body()!!), object : TypeToken<List<RespDashboardEvents>>() {}.type)
                    // An empty list hides only the title. The adapter is still set, with the empty
                    // list.
                    if (events.isEmpty()) {
                        tvMyEvents.visibility = View.GONE
                    } else {
                        tvMyEvents.visibility = View.VISIBLE
                    }
                    rvEvents.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
                    rvEvents.adapter = mContext?.let { MyEventsAdapter(it, events) }
                }
            }

            override fun onFailure(call: Call<Any>, t: Throwable) {}
        })
    }



    /**
     * Runs the request on the io scheduler and delivers the result on the main thread, where the
     * views are changed.
     */
    private fun getRecentlyPurchasedlist(){
        val orgId = Prefs.getString("my_organization", "")
        val myCoursesObserver: DisposableSingleObserver<RespMyCourse> = object : DisposableSingleObserver<RespMyCourse>() {
            override fun onSuccess(value: RespMyCourse) {
                // Null items hide the section. Non-null items go through filterCourses, which can
                // hide it again when no item has a kept type.
                if(value.data?.items!=null){
                    llOnGoingCourses.visibility=View.VISIBLE

                    setupRecentPurchaseList(value.data.items)
                }
                else
                    llOnGoingCourses.visibility=View.GONE
            }

            override fun onError(e: Throwable) {
                llOnGoingCourses.visibility=View.GONE
            }
        }
        marketPlaceRepo.getMyCourses(orgId).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io()).subscribe(myCoursesObserver)
        // Added so that onDestroyView disposes it and no late result touches a destroyed view.
        disposables.add(myCoursesObserver)




    }


    /**
     * Passes the items straight to setCourseRv, which filters them and fills the list.
     */
    private fun setupRecentPurchaseList(items: List<Item>){
            setCourseRv(items)

    }


    /**
     * Null data hides the section, and an error both hides it and shows a toast. An empty non-null
     * list is still given to the adapter, and the section's visibility is left as it was.
     */
    private fun getCourseYouMayLike(){
        val orgId = Prefs.getString("my_organization", "")
        val allPackagesObserver: DisposableSingleObserver<RespMarketPlaceProducts> = object : DisposableSingleObserver<RespMarketPlaceProducts>() {
            override fun onSuccess(value: RespMarketPlaceProducts) {
                value.data?.let {
                    it.let { it1 ->
                        setCoursesYouLikeRv(it1)
                    }
                } ?: run {
                    llCoursesYouMayLike.visibility=View.GONE
                }
            }

            override fun onError(e: Throwable) {
                llCoursesYouMayLike.visibility=View.GONE
                Toast.makeText(mContext,"Unable to get courses you may like",Toast.LENGTH_SHORT).show()
            }
        }
        // Same threading as the purchased-courses request: io for the work and the main thread for
        // the result.
        marketPlaceRepo.getAllPackages(orgId, 1).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io()).subscribe(allPackagesObserver)
        disposables.add(allPackagesObserver)


    }
    /**
     * Sets a horizontal layout and the adapter. mContext!! throws if the fragment is detached.
     */
    private fun setCoursesYouLikeRv(courseList: List<ProductData>){
        val courseAdapter = DashBoardCourseAdapter(mContext!!, courseList)
        requireView().findViewById<RecyclerView>(com.connect.talnenia.R.id.rvCoursesYouLike).layoutManager =
            LinearLayoutManager(
                mContext!!,
                LinearLayoutManager.HORIZONTAL,
                false
            )
        requireView().findViewById<RecyclerView>(com.connect.talnenia.R.id.rvCoursesYouLike).adapter = courseAdapter

    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed, which gives
     * false. Any other outcome gives true.
     */
    private fun checkWhatsAppInstalled(): Boolean {
        try {
            mContext!!.packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES)
        } catch (error: PackageManager.NameNotFoundException) {
            return false
        }
        return true
    }

    /**
     * Sends plain text with a store link built from this app's package name, limited to one target
     * package by setPackage. Starting it when that package is missing throws
     * ActivityNotFoundException, which is why checkWhatsAppInstalled exists.
     */
    private fun shareWithWhatsApp() {
        val packageName = mContext!!.packageName
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(
            Intent.EXTRA_TEXT,
            "I am inviting you to download my app from https://play.google.com/store/apps/details?id=$packageName"
        )
        shareIntent.type = "text/plain"
        shareIntent.setPackage("com.whatsapp")
        startActivity(shareIntent)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The only place mContext is assigned.
        mContext = context
    }

    override fun onDestroyView() {
        // clear disposes the held observers but leaves the container usable, so requests made
        // after the view is created again can still be added.
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * Copies the name and the profile extras into a new Extras and asks the view model for pending
     * items. Any pending item means the profile is incomplete.
     */
    private fun isProfileIncomplete(profilePojo: Profile): Boolean {
        val profileProgressList = ArrayList<Extras>()
        val extras = Extras()
        extras.name = profilePojo.name
        extras.address = profilePojo.extras.address
        extras.avatar = profilePojo.extras.avatar
        extras.city = profilePojo.extras.city
        extras.fathersName = profilePojo.extras.fathersName
        extras.state = profilePojo.extras.state
        extras.email = profilePojo.extras.email

        return profileViewModel.getPendingItems(extras).isNotEmpty()

    }


    /**
     * A marker event with no fields, posted when the ask-doubt card is tapped.
     */
    class AskDoubtClickEvent

    /**
     * Injected lazily and first reached from onViewCreated. It is declared apart from
     * liveClassViewModel, though both have the same type.
     */
    internal val viewModel: ScheduledLiveViewModel by inject()


}
