/*
 * Shows one course's contents as a sectioned list and previews the item the user picks: videos in
 * ExoPlayer, the YouTube player or JW Player, plus files, quizzes and live classes. onCreate reads
 * the course id from the intent and loads the course through viewCourseViewModel when logged in,
 * or through storeViewModel otherwise. Both observers flatten sub-sections, number every item and
 * build the list, in that order. A list click runs setupContentPreview, saves last-lecture prefs,
 * posts progress and sets currentContent and currentContentPos, which the view button and the
 * prev/next buttons read afterwards. Non-hosted videos go through extractYoutubeUrl, which plays
 * decrypted direct links in ExoPlayer or falls back to the YouTube player, and the lifecycle
 * callbacks pause or release every player.
 */
package com.talnenia.marketplace.ui.accesscourse

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.Util
import com.longtailvideo.jwplayer.JWPlayerView
import com.longtailvideo.jwplayer.configuration.PlaybackRateConfig
import com.longtailvideo.jwplayer.configuration.PlayerConfig
import com.longtailvideo.jwplayer.events.CompleteEvent
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.loadOrCueVideo
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.utility.DownloadUtils
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.customviews.CircularTextView
import com.talnenia.connect.model.content.ReqExtractUrl
import com.talnenia.connect.model.content.RespExtractUrlItem
import com.talnenia.connect.model.marketplace.Content
import com.talnenia.connect.model.marketplace.ContentType
import com.talnenia.connect.model.marketplace.RespContentProgress
import com.talnenia.connect.model.marketplace.Section
import com.talnenia.connect.model.marketplace.Summary
import com.talnenia.connect.quizrevamp.student.activity.QuizInstructionActivity
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.ui.parent.quiz.ShowAttemptsActivity
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.CryptLib
import com.talnenia.connect.utils.TimeUtility
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import com.talnenia.connect.views.ViewPdfActivity
import com.talnenia.connect.views.content.FullScreenVideoActivity
import com.talnenia.connect.views.quiz.quizpreview.QuizPreviewFragment
import com.talnenia.connect.ytplayer.CustomPlayerUiController
import com.talnenia.connect.zoom.ZoomCallActivity
import com.talnenia.marketplace.R
import com.talnenia.marketplace.model.coursecontent.CourseSection
import com.talnenia.marketplace.ui.accesscourse.adapter.ContentIndex
import com.talnenia.marketplace.ui.accesscourse.adapter.CourseContentAdapter
import com.talnenia.marketplace.ui.accesscourse.adapter.SectionAdapter
import com.talnenia.marketplace.ui.privatestore.view.PrivateStoreDetailsActivity
import com.talnenia.marketplace.ui.privatestore.viewmodel.PublicStoreViewModel
import com.talnenia.marketplace.ui.ratingsandreview.RatingBottomSheet
import com.talnenia.marketplace.utils.CryptUtil
import org.koin.android.ext.android.inject
import org.koin.core.Koin
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class ViewCourseActivity : AppCompatActivity() {
    /**
     * Koin instance created on first access; injectFeature exists only to touch this lazy property
     * so the feature module is loaded before anything else needs it.
     */
    private val loadFeature: Koin by lazy { loadFeatureKoin() }
    private fun injectFeature() = loadFeature
    private var currentContent: Content? = null
    /**
     * True only when the loaded course is imported and the user role is 2; when set, locked
     * contents are previewed and opened as if unlocked.
     */
    private var canAccessEverything = false
    private var isAdmin = false
    /**
     * Assigned in setupViews; onStart, onPause, onStop and onDestroy all call into it, so
     * setupViews must run in onCreate before any of them.
     */
    private lateinit var jwPlayer: JWPlayerView
    /**
     * Set to true in showJwPlayer and back to false when the JW playlist completes;
     * onConfigurationChanged and onBackPressed change their behaviour while it is true.
     */
    private var isJwPlayerPlaying: Boolean = false
    private val utils: Utils by inject()
    private val publicStoreViewModel: PublicStoreViewModel by inject()
    /**
     * Set only by the store product-details observer, while the intent-supplied isPurchased is
     * what quiz and last-lecture handling read.
     */
    var isCoursePurchased = false
    private var courseId = ""
    private var courseTitle = ""
    private var orgName = ""
    private var currentContentId = ""
    /**
     * Playback position in milliseconds handed to FullScreenVideoActivity and read back from its
     * result, so onResume can continue from where fullscreen left off.
     */
    var currentVideoPlaybackPosition = 0L
    private lateinit var myExoPlayerView: PlayerView
    var fullscreenButton: ImageView? = null
    /**
     * Index of the chosen row in the aspect-ratio dialog: 0 fit, 1 fill, 2 zoom.
     */
    var selectedAspectRatio = 0
    /**
     * Single ExoPlayer built in setupViews and reused for every direct video; it is released in
     * onDestroy.
     */
    lateinit var player: SimpleExoPlayer
    /**
     * Raised when a fullscreen activity is launched; onResume lowers it again and uses it as the
     * signal to seek to currentVideoPlaybackPosition and resume.
     */
    var isFullscreenEnabled: Boolean = false
    lateinit var pbPlayer: ProgressBar
    var videoQualityButton: CircularTextView? = null
    var exoSpeedButton: ImageView? = null
    /**
     * Index into availableResloutions of the quality being played; playSingleVideo stores its type
     * argument here, so a new extraction resets it to 0.
     */
    var selectedResolution = 0
    /**
     * Index into the speed table in setSpeed; the default 2 selects 1.0f there.
     */
    var selectedIndex = 2
    /**
     * Maps each itag string from the extraction response to its decrypted stream URL;
     * availableResloutions below keeps the same itags in response order for the quality dialog.
     */
    var resolutionMap = HashMap<String, String>()
    var availableResloutions = ArrayList<String>()
    lateinit var dataSourceFactory: DefaultDataSourceFactory
    var direction = 0
    /**
     * Global position of the selected item, taken from ContentIndex.index; it can sit at -1 or at
     * indexIdMap.size after prev/next reach either end.
     */
    var currentContentPos = 0
    var aspectRatioButton: ImageView? = null
    /**
     * Stored by startAttemptQuiz and read by startQuiz, which rejects 0 as invalid.
     */
    var quizId = 0L
    var youTubePlayerView: YouTubePlayerView? = null
    var ytPlayer: YouTubePlayer? = null
    var customPlayerUi: View? = null
    /**
     * Chooses which player pause and stop calls target: true means the YouTube player, false the
     * ExoPlayer.
     */
    var isYtbPlaying: Boolean = false
    /**
     * The three Zoom values are cached when the view button is pressed and read later by the
     * zoom-token observer, because the tokens arrive asynchronously.
     */
    private var zoomMeetingId = ""
    private var zoomMeetingNumber = ""
    private var zoomPassword = ""
    var isPurchased = false
    var prevposition = 0
    /**
     * Becomes true after the first real layout of the list, so the scroll to sectionNumber is
     * scheduled only once.
     */
    var isContentLoaded = false
    private var isCourseImported = false
    private var packageId = ""
    private var courseImage = ""
    var isCheck = false
    var hasExceeded = false

    private val viewCourseViewModel: ViewCourseViewModel by inject()
    private val storeViewModel: PublicStoreViewModel by inject()
    /**
     * Section index from the intent; the list scrolls to it on first layout and it is handed to
     * SectionAdapter.
     */
    private var sectionNumber = 0

    /*
    * Map containing content id as a key and content index as value
    * Map content index with content id to retrieve the info of selected content*/
    val indexMap = HashMap<String, ContentIndex>()

    /*
    * Map containing content index as a key and content id as value
    * Retrieve the content id for selected content index*/
    val indexIdMap = HashMap<Int, String>()

    /**
     * Views and observers are set up before the course request is made, so the response always
     * finds its observer and the ExoPlayer already built.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_course)
        injectFeature()

        intent?.let {
            // The course id extra is required; a missing value throws here because of the non-null
            // assertion.
            courseId = it.getStringExtra("course id")!!
            courseImage = it.getStringExtra("courseImage") ?: ""
            isPurchased = it.getBooleanExtra(Constants.IS_COURSE_PURCHASED, false)
            sectionNumber = it.getIntExtra("section numbr", 0)
        }
        // Role 2 marks an admin, which combined with an imported course sets canAccessEverything
        // later.
        isAdmin = Prefs.getInt("user_role", -1) == 2
        setupViews()
        // Logged-in users load the course through the course endpoint; others get the public
        // product details, whose observer also fills isCoursePurchased.
        if (Prefs.getBoolean("loggedIn", false)) {
            viewCourseViewModel.getCourse(courseId)
        } else {
            storeViewModel.getProductDetails(courseId)
        }

        Log.d(
            "DemoApp Decryption", "onCreate: Decryption:" + CryptUtil.aesDecrypt(
                "",
                ""
            )
        )

        youTubePlayerView = findViewById(R.id.youtubePlayerView)
        // Registering the YouTube view as a lifecycle observer lets it follow the activity's
        // lifecycle.
        lifecycle.addObserver(youTubePlayerView!!)

        customPlayerUi =
            youTubePlayerView!!.inflateCustomPlayerUi(com.chirm.connect.R.layout.custom_player_ui)


        // Called with a blank id so the listener only stores ytPlayer when ready and loads
        // nothing; later fallbacks can then call playOnYTBplayer directly.
        initYtPlayer("")

        setTheme()

        publicStoreViewModel.zoomTokenError.observe(this, {
            utils.showError(it)
        })

        // Fires after fetchZoomTokens from the view button; a null data field does nothing, while
        // missing key or secret throws because of the assertions.
        publicStoreViewModel.zoomTokensResponse.observe(this, { zoomTokens ->
            zoomTokens?.data?.let {
                val apiKey = it.tokenKey!!
                val secretKey = it.tokenSecret!!

                // Meeting number, password and id come from the fields cached when the live-class
                // item was joined.
                val intent = Intent(this, ZoomCallActivity::class.java)
                intent.putExtra("apikey", apiKey)
                intent.putExtra("secretkey", secretKey)
                intent.putExtra("meetingno", zoomMeetingNumber)
                intent.putExtra("password", zoomPassword)
                intent.putExtra("zoomMeetingId", zoomMeetingId)
                intent.putExtra("recurring", false)
                startActivity(intent)
            }
        })
    }


    /**
     * Binds every view, registers all LiveData observers and builds the ExoPlayer; onCreate calls
     * it before loading the course.
     */
    fun setupViews() {
        jwPlayer = findViewById(R.id.jwPlayer)

        // FLAG_SECURE keeps the window content out of screenshots and screen recordings.
        this.window?.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE
        )
        findViewById<ImageView>(R.id.bt_downarrow_back).setOnClickListener { onBackPressed() }


        // Public product path: title and package id fall back to empty strings, and
        // canAccessEverything is set before setContentRv because the adapter receives it at
        // construction.
        storeViewModel.productsDetailsLiveData.observe(this, {
            courseTitle = it?.data?.title ?: ""
            packageId = it?.data?.id ?: ""
            findViewById<TextView>(R.id.tvViewCourseName).text = courseTitle
            it?.data?.let { course ->
                isCourseImported = course.imported ?: false
                canAccessEverything = isCourseImported && isAdmin
                // Sub-section items are flattened first, then numbered, then shown;
                // prepareIndexMap and setContentRv both rely on the flattened list.
                val sections = filterContentList(course.sections)
                prepareIndexMap(sections)
                setContentRv(sections)
                isCoursePurchased = course.is_purchased
            }
        })
        storeViewModel.productDetailsErrorLiveData.observe(this, {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        })

        // Logged-in path; it mirrors the product observer except that it leaves isCoursePurchased
        // untouched.
        viewCourseViewModel.courseLiveData.observe(this, {
            courseTitle = it?.data?.title ?: ""
            packageId = it?.data?.id ?: ""
            isCourseImported = it?.data?.imported ?: false
            // Must be computed before setContentRv below, since SectionAdapter takes the value
            // when it is created.
            canAccessEverything = isCourseImported && isAdmin
            findViewById<TextView>(R.id.tvViewCourseName).text = courseTitle
            it?.data?.let { course ->
                val sections = filterContentList(course.sections)
                prepareIndexMap(sections)
                setContentRv(sections)
            }
        })
        viewCourseViewModel.courseError.observe(this, {
            Toast.makeText(this, "Unable to fetch course contents!", Toast.LENGTH_SHORT).show()
        })
        // The button's label acts as its state: "Revise again" only relabels it, and "View
        // Analysis", set for purchased quizzes, opens the attempts screen for the current quiz;
        // any other label does nothing.
        findViewById<TextView>(R.id.tvMarketplaceSkipLecture)?.setOnClickListener {
            if (findViewById<TextView>(R.id.tvMarketplaceSkipLecture)?.text == "Revise again") {
                findViewById<TextView>(R.id.tvMarketplaceSkipLecture)?.text = "Skip to next"
            } else if (findViewById<TextView>(R.id.tvMarketplaceSkipLecture)?.text == "View Analysis") {
                val intent = Intent(this, ShowAttemptsActivity::class.java)
                // Relies on currentContent being a selected quiz, which holds whenever
                // setupContentPreview set this label.
                intent.putExtra("quiz_id", currentContent!!.extras.qId)
                intent.putExtra("quizName", "")
                startActivity(intent)
            }

        }
        viewCourseViewModel.attemptQuizErrorLiveData.observe(this, {
            Toast.makeText(this, "Unable to start quiz!", Toast.LENGTH_SHORT).show()
        })
        // Each progress update result is checked for the review prompt.
        viewCourseViewModel.updateProgressLiveData.observe(this, {
            checkAndShowReview(it)
        })
        viewCourseViewModel.updateErrorLiveData.observe(this, {
        })
        pbPlayer = findViewById(R.id.pbPlayer)
        myExoPlayerView = findViewById(R.id.myExoPlayerStore)
        // The player controls are looked up inside the player view's own layout, not in the
        // activity layout.
        fullscreenButton =
            myExoPlayerView.findViewById<View>(com.chirm.connect.R.id.exo_fullscreen_icon) as ImageView?
        exoSpeedButton =
            myExoPlayerView.findViewById<View>(com.chirm.connect.R.id.exo_speed) as ImageView?
        videoQualityButton =
            myExoPlayerView.findViewById<View>(com.chirm.connect.R.id.exo_quality) as CircularTextView?
        aspectRatioButton =
            myExoPlayerView.findViewById<View>(com.chirm.connect.R.id.aspect_ratio) as ImageView?

        fullscreenButton!!.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                com.chirm.connect.R.drawable.ic_fullscreen_expand
            )
        )
        // Lists the extracted itags; picking one restarts playback of that stream at the current
        // position and makes its index the new selectedResolution.
        videoQualityButton?.setOnClickListener {

            val items =
                availableResloutions.toArray(arrayOfNulls<CharSequence>(availableResloutions.size))
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Select video quality")
                .setSingleChoiceItems(items, selectedResolution) { dialog, i ->
                    videoQualityButton!!.text = items[i]
                    // Looks up the decrypted URL by the label text, so labels must match
                    // resolutionMap keys exactly.
                    val uri = Uri.parse(resolutionMap.get(items[i].toString()))
                    playSingleVideo(uri, i, player.currentPosition)
                    dialog.dismiss()
                }.show()

        }
        aspectRatioButton?.setOnClickListener {

            var aspectRatio = arrayOf<CharSequence>(
                "", "FILL",
                "ZOOM"
            )
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Select aspect ratio")
                .setSingleChoiceItems(aspectRatio, selectedAspectRatio) { dialog, i ->
                    selectedAspectRatio = i
                    // Dialog rows map to resize modes in order; any other index leaves the mode
                    // unchanged.
                    when (i) {
                        0 -> myExoPlayerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT

                        1 -> myExoPlayerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL

                        2 -> myExoPlayerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                    }
                    dialog.dismiss()
                }.show()
        }
        // Opens fullscreen for the last link given to extractYoutubeUrl, passing position, quality
        // index and the whole quality map; the result comes back under request code 101.
        fullscreenButton!!.setOnClickListener {

            val i = Intent(this, FullScreenVideoActivity::class.java)
            i.putExtra("videoId", url)
            if (player != null) {
                currentVideoPlaybackPosition = player.currentPosition
            } else {
                currentVideoPlaybackPosition = 0L
            }

            i.putExtra("playback seek", currentVideoPlaybackPosition)
            i.putExtra("isFromMarketPlace", true)
            i.putExtra("video_quality", selectedResolution)
            i.putExtra("resolutionMap", resolutionMap)

            startActivityForResult(i, 101)
            // Flag is read in onResume so the inline player seeks to the returned position.
            isFullscreenEnabled = true
        }
        // Speed dialog pauses playback while it is open; see setSpeed.
        exoSpeedButton!!.setOnClickListener {
            setSpeed()
        }
        // Built once here; playSingleVideo swaps its media source for each new stream.
        player = SimpleExoPlayer.Builder(this).build()

        dataSourceFactory =
            DefaultDataSourceFactory(this, Util.getUserAgent(this, "androidwave"))

        // Prev and next always respond to clicks; the colour set by enablePrevButton and
        // enableNextButton is only visual, and the bounds checks live in gotoPrevContent and
        // gotoNextContent.
        findViewById<LinearLayout>(R.id.prevContent).setOnClickListener {
            gotoPrevContent()
        }
        findViewById<LinearLayout>(R.id.nextContent).setOnClickListener {
            gotoNextContent()
        }
        // orgName has no assignment in this class, so the label shows its initial value.
        findViewById<TextView>(R.id.tvViewCourseorgName).text = "" + orgName
    }

    /**
     * While JW Player is active the rotation is left to it; otherwise a landscape change forces
     * the activity back to portrait.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (isJwPlayerPlaying) {
            return
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            Log.d("OREINTATION", "LANDSCAPE ")
            requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        } else {
            Log.d("OREINTATION", "PORTRAIT ")
        }
    }

    /**
     * Request 101 is the fullscreen video; onActivityResult runs before onResume, so the position
     * read here is the one onResume seeks to.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            currentVideoPlaybackPosition =
                data!!.getLongExtra("playback seek", currentVideoPlaybackPosition)
        }
        // Request 120 is the JW fullscreen activity started by JwPlayerListener.
        if (resultCode == Activity.RESULT_OK && requestCode == 120) {
            data!!.getDoubleExtra("seek", 0.0)
        }
    }

    /**
     * The review sheet opens only when the user has not reviewed yet, the server asks for the
     * popup and progress is above 30; for example 30.0 shows nothing, 30.5 shows the sheet for
     * inv_id.
     */
    private fun checkAndShowReview(it: RespContentProgress?) {
        if (it != null && !it.has_review && it.show_popup && it.progress > 30.0) {
            RatingBottomSheet.newInstance(it.inv_id).show(supportFragmentManager, "Review")
        }

    }

    /**
     * Same hand-off as the fullscreen button but for a URL given by the caller; the position still
     * comes from the ExoPlayer.
     */
    fun openFullScreenVideoYtPlayer(url: String) {
        val i = Intent(this, FullScreenVideoActivity::class.java)
        i.putExtra("videoId", url)
        if (player != null) {
            currentVideoPlaybackPosition = player.currentPosition
        } else {
            currentVideoPlaybackPosition = 0L
        }

        i.putExtra("playback seek", currentVideoPlaybackPosition)
        i.putExtra("isFromMarketPlace", true)
        i.putExtra("video_quality", selectedResolution)
        i.putExtra("resolutionMap", resolutionMap)

        startActivityForResult(i, 101)
        isFullscreenEnabled = true
    }

    /**
     * This function will filter out contents from sub-sections and map them as section-contents
     * Also removes empty section
     */
    private fun filterContentList(list: List<Section>): List<Section> {
        // Output list of sections; a section is added only if flattening leaves at least one item,
        // and sections with null contents are dropped.
        val distinctList = mutableListOf<Section>()
        list.forEach { section ->
            /*creating a function scope updatedContentList similar to the "list"
            * sub-section contents will be moved to main contents list / updatedContentList
            * */
            if (section.contents != null) {
                val updatedContentList = mutableListOf<Content>()
                // Example: [video A, sub-section S with B and C, empty sub-section T] becomes [A
                // as CONTENT, B as SUB_CONTENT marked start with title S, C as SUB_CONTENT marked
                // end]; T adds nothing.
                section.contents.forEach { originalContent ->
                    if (originalContent.type != "sub-section") {
                        originalContent.contentType = ContentType.CONTENT
                        updatedContentList.add(originalContent)
                    } else {
                        // Sub-sections with null or empty contents are skipped, which is why a
                        // section made only of them disappears.
                        if (originalContent.contents != null && originalContent.contents.size > 0) {
                            originalContent.contents.forEach { subSectionContent ->
                                subSectionContent.contentType = ContentType.SUB_CONTENT
                            }

                            // The first and last items bracket the sub-section for the adapter; a
                            // one-item sub-section marks that single item as both start and end.
                            originalContent.contents[0].isStartOfSubSection = true
                            if (originalContent.contents.size > 1) {
                                originalContent.contents[originalContent.contents.size - 1].isEndOfSubSection =
                                    true
                            } else {
                                originalContent.contents[0].isEndOfSubSection = true
                            }
                            // Only the first item carries the sub-section name, so the heading is
                            // drawn once per group.
                            originalContent.contents[0].subSectionTitle = originalContent.name
                            updatedContentList.addAll(originalContent.contents)
                        }
                    }
                }
                // do not add section if it only has empty sub-sections
                if (updatedContentList.isNotEmpty()) {
                    // A new Section is built from id, flattened items and name, but the Content
                    // objects inside are the originals, now mutated by the flags above.
                    distinctList.add(Section(section._id, updatedContentList, section.name))
                }
            }
        }
        return distinctList


    }

    /**
     * Only recolours the next button; clicks still reach gotoNextContent.
     */
    fun enableNextButton(isEnabled: Boolean) {
        if (isEnabled) {
            findViewById<LinearLayout>(R.id.nextContent).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    com.chirm.connect.R.color.mainblue
                )
            )
        } else {
            findViewById<LinearLayout>(R.id.nextContent).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    com.chirm.connect.R.color.greyTextColor
                )
            )
        }
    }

    /**
     * Only recolours the prev button; clicks still reach gotoPrevContent.
     */
    fun enablePrevButton(isEnabled: Boolean) {
        if (isEnabled) {
            findViewById<LinearLayout>(R.id.prevContent).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.darkBlue
                )
            )
        } else {
            findViewById<LinearLayout>(R.id.prevContent).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    com.chirm.connect.R.color.greyTextColor
                )
            )
        }
    }

    /**
     * True for a sub-section wrapper whose contents are null; an empty but non-null list returns
     * false.
     */
    fun isEmptyContent(content: Content): Boolean {
        return content.type == "sub-section" && content.contents == null
    }

    /**
     * Example with 5 items at index 4: the position becomes 5, which fails the second check, so
     * nothing is selected, and later presses stay at 5 because the first check blocks further
     * increments.
     */
    private fun gotoNextContent() {
        direction = 1
        if (currentContentPos < indexIdMap.size) {
            currentContentPos += 1
        }
        if (currentContentPos < indexIdMap.size) selectContent(currentContentPos)
    }

    /**
     * Mirror of gotoNextContent: from 0 the position becomes -1 and nothing is selected; pressing
     * prev again keeps it at -1, and next from -1 selects index 0.
     */
    private fun gotoPrevContent() {
        direction = -1
        if (currentContentPos >= 0) {
            currentContentPos -= 1
        }
        if (currentContentPos >= 0) selectContent(currentContentPos)
    }

    /**
     * Turns a global position into the stored section and item coordinates, expands that section
     * and asks the adapter to select the item; a position missing from the maps throws on the
     * assertion.
     */
    private fun selectContent(pos: Int) {
        val contentId = indexIdMap[pos]
        val cIndex = indexMap[contentId]!!
        sectionAdapter!!.expandSection(cIndex.sectionNo)
        sectionAdapter!!.selectContent(cIndex)
    }


    /**
     * Numbers every playable item in list order: index runs across all sections, contentNo counts
     * entries within a section, subSectionNo counts non-empty sub-sections and subContentNo counts
     * items inside one.
     */
    private fun prepareIndexMap(sections: List<Section>) {
        var index = 0
        var sectionNumber = 0
        sections.forEach { section ->
            if (section.contents != null && section.contents.isNotEmpty()) {
                var contentNo = 0
                var subSectionNo = 0
                // Example for a section [A, sub-section S with B and C, D]: A gets (0, contentNo
                // 0), B (1, contentNo 1, sub 0, item 0), C (2, contentNo 1, sub 0, item 1), D (3,
                // contentNo 2). Callers pass the output of filterContentList, where sub-section
                // wrappers are already flattened away, so entries usually take this first branch.
                section.contents.forEach { content ->
                    if (content.type != "sub-section") {
                        indexMap.put(
                            content._id,
                            ContentIndex(
                                index,
                                sectionNumber,
                                contentNo,
                                0,
                                0,
                                com.talnenia.marketplace.ui.accesscourse.adapter.ContentType.SECTION
                            )
                        )
                        // index grows only for real items, so it equals the item's position in
                        // prev/next order.
                        index += 1
                    } else {
                        if (content.contents != null && content.contents.isNotEmpty()) {
                            var subContentNo = 0
                            content.contents.forEach { subContent ->
                                indexMap.put(
                                    subContent._id,
                                    ContentIndex(
                                        index,
                                        sectionNumber,
                                        contentNo,
                                        subSectionNo,
                                        subContentNo,
                                        com.talnenia.marketplace.ui.accesscourse.adapter.ContentType.SUBSECTION
                                    )
                                )
                                subContentNo += 1
                                index += 1

                            }
                            subSectionNo += 1

                        }
                    }
                    contentNo += 1
                }
            }
            // This local sectionNumber shadows the field of the same name, so the intent value is
            // untouched.
            sectionNumber += 1
        }

        // Builds the reverse lookup used by selectContent; if one id appeared twice, indexMap
        // keeps only its last index, and the earlier index gets no entry here.
        indexMap.forEach { (id, cIndex) ->
            indexIdMap.put(cIndex.index, id)
        }
    }

    private var sectionAdapter: SectionAdapter? = null
    /**
     * Builds the course list from the flattened sections and wires the view-content button to
     * whatever is selected.
     */
    fun setContentRv(list: List<Section>) {
        // An empty course only shows a toast; the list and the view button are left as they were.
        if (list.isEmpty()) {
            Toast.makeText(this, "No contents available!", Toast.LENGTH_SHORT).show()
            return
        }

        /*
        * Removing empty section
        * */
        val sectionList = mutableListOf<CourseSection>()
        list.forEach { section ->
            if (section.contents != null && section.contents.isNotEmpty())
                sectionList.add(
                    CourseSection(
                        section.name,
                        section.contents
                    )
                )
        }

        findViewById<RecyclerView>(R.id.rv_marketplace_viewCourse).run {
            // Layout manager that skips empty and pre-layout passes, and on its first real layout
            // schedules a scroll to the requested section once the tree has laid out.
            layoutManager = object : LinearLayoutManager(context) {
                override fun onLayoutChildren(
                    recycler: RecyclerView.Recycler,
                    state: RecyclerView.State
                ) {
                    if (state.itemCount == 0 || state.isPreLayout) return
                    if (!isContentLoaded) {
                        runWhenReady { scrollToPosition(sectionNumber) }

                    }
                    super.onLayoutChildren(recycler, state)
                    isContentLoaded = true
                }
            }

            sectionAdapter = SectionAdapter(
                context,
                sectionList,
                object : CourseContentAdapter.ContentClickListener {
                    // Order matters: the preview is built first, then last-lecture prefs and
                    // progress are saved, then currentContent and currentContentPos are updated
                    // for the buttons and prev/next.
                    override fun onClick(
                        selectedContent: Content,
                        contnetNumber: Int
                    ) {
                        setupContentPreview(selectedContent, contnetNumber)
                        saveLastContentInfo(selectedContent)
                        updateProgress(selectedContent._id)
                        currentContent = selectedContent
                        // Throws if the clicked item has no indexMap entry, so every item the
                        // adapter shows must have been numbered by prepareIndexMap.
                        currentContentPos = indexMap[selectedContent._id]!!.index
                        // Position 0 disables prev and the last position disables next; a one-item
                        // course matches the first branch, so next stays coloured as enabled.
                        if (currentContentPos == 0) {
                            enablePrevButton(false)
                            enableNextButton(true)
                        } else if (currentContentPos == indexMap.size - 1) {
                            enableNextButton(false)
                            enablePrevButton(true)
                        } else {
                            enableNextButton(true)
                            enablePrevButton(true)
                        }

                    }

                },
                object : SectionAdapter.SectionUpdateListener {
                    // Marks the end of the course on the skip button and clears the last-lecture
                    // flag saved by saveLastContentInfo.
                    override fun onCourseFinished() {
                        findViewById<TextView>(R.id.tvMarketplaceSkipLecture)?.text = "Revise again"
                        Prefs.putBoolean("is_LAST_LECT_AVAILABLE", false)
                    }

                },
                sectionNumber,
                object : CourseContentAdapter.ViewPositionListener {
                    override fun onFirstContent(content: Content) {}
                    override fun onLastContent() {}
                },
                canAccessEverything

            )
            adapter = sectionAdapter

        }

        // Acts on the currently selected content: nothing happens until an item is picked, and
        // locked items lead to the package page unless canAccessEverything.
        findViewById<TextView>(R.id.btMarketplaceViewContent).setOnClickListener {
            if (currentContent == null) {
                return@setOnClickListener
            }

            if (currentContent!!.isLocked && !canAccessEverything) {
                openPackage()
                return@setOnClickListener
            }

            when (currentContent!!.type) {
                "live-class" -> {
                    // Live classes: a non-hosted class with is_zoom exactly false opens its URL in
                    // the browser; is_zoom true requests Zoom tokens and the launch happens in the
                    // token observer; any other case, including a null is_zoom, only shows a
                    // snackbar.
                    if (!currentContent!!.extras.hosted_meeting && currentContent?.extras?.is_zoom == false) {
                        openLive(currentContent!!.extras.url!!)
                    } else if (currentContent?.extras?.is_zoom == true) {
                        zoomMeetingId = currentContent?.extras?.zoom_id ?: ""
                        zoomMeetingNumber = currentContent?.extras?.zoom_meeting_id ?: ""
                        zoomPassword = currentContent?.extras?.zoom_password ?: ""
                        publicStoreViewModel.fetchZoomTokens(zoomMeetingId)
                    } else {
                        utils.showSnack(
                            "This feature is only available on web",
                            findViewById<RelativeLayout>(R.id.rlRoot)
                        )
                    }
                }
                "file" -> {
                    showPDF(
                        currentContent!!.extras.url!!,
                        currentContent!!.extras.name,
                        currentContent?.extras?.fileType ?: ""
                    )
                }
                "quiz" -> {
                    // When both quiz dates are present, the quiz starts only if dateComparison
                    // holds for the start and not for the end; the two other handled combinations
                    // show a message, a remaining combination shows nothing, and every path
                    // returns here.
                    val settings = currentContent!!.settings
                    if (settings != null) {
                        val sDate = settings.start_time ?: ""
                        val eDate = settings.end_time ?: ""
                        if (sDate.isNotBlank() && eDate.isNotBlank()) {
                            if (TimeUtility.dateComparison(sDate) && !TimeUtility.dateComparison(
                                    eDate
                                )
                            ) {
                                startAttemptQuiz(
                                    currentContent!!.extras.qId!!,
                                    currentContent!!._id
                                )
                            } else if (TimeUtility.dateComparison(sDate) && TimeUtility.dateComparison(
                                    eDate
                                )
                            ) {
                                utils.showMessage(
                                    "This quiz has expired on ${
                                        TimeUtility.getDateTimeFromISO(
                                            eDate
                                        )
                                    }"
                                )
                            } else if (!TimeUtility.dateComparison(sDate) && !TimeUtility.dateComparison(
                                    eDate
                                )
                            ) {
                                utils.showMessage(
                                    "This quiz will be valid from ${TimeUtility.getDateTimeFromISO(
                                        sDate
                                    )}${
                                        TimeUtility.getDateTimeFromISO(
                                            eDate
                                        )
                                    }"
                                )
                            }
                            return@setOnClickListener
                        }
                    }
                    // Quizzes without settings or without both dates start at once.
                    startAttemptQuiz(currentContent!!.extras.qId!!, currentContent!!._id)
                }
            }
        }
    }

    /**
     * Updates the preview pane for the selected item and switches players; locked items get the
     * locked preview unless canAccessEverything.
     */
    private fun setupContentPreview(selectedContent: Content, lectureNumber: Int) {

        findViewById<TextView>(R.id.tvMarketplaceLectCount).visibility = View.GONE
        findViewById<TextView>(R.id.btMarketplaceViewContent).isEnabled = true


        if (selectedContent.isLocked && !canAccessEverything) {
            showLockedPreview(selectedContent)
            return
        }
        when (selectedContent.type) {
            "video" -> {
                findViewById<TextView>(R.id.btMarketplaceViewContent).visibility = View.VISIBLE
                // Any current playback is paused before a new item takes over the pane.
                this.pauseVideo()

                findViewById<TextView>(R.id.btMarketplaceViewContent).setTextColor(
                    ContextCompat.getColor(
                        this,
                        com.chirm.connect.R.color.mainblue
                    )
                )
                findViewById<TextView>(R.id.tvMarketplacelectDecription).visibility = View.GONE
                findViewById<TextView>(R.id.tvMarketplaceLectName).text =
                    selectedContent.extras.name
                findViewById<LinearLayout>(R.id.llViewCourseOtherContent).visibility = View.GONE

                // Hosted videos play in JW Player by media id; others show the ExoPlayer area with
                // a spinner while extractYoutubeUrl decides which player to use.
                if (selectedContent.extras.hosted) {
                    showJwPlayer(selectedContent.extras.mediaID)
                } else {
                    ViewUtils.hide(jwPlayer)
                    findViewById<RelativeLayout>(R.id.rlYtbPlayer).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rlVideoPlayer).visibility = View.VISIBLE
                    myExoPlayerView.visibility = View.VISIBLE
                    pbPlayer.visibility = View.VISIBLE
                    extractYoutubeUrl(selectedContent.extras.url)
                }

            }

            "file" -> {
                findViewById<TextView>(R.id.btMarketplaceViewContent).visibility = View.VISIBLE
                this.pauseVideo()
                findViewById<TextView>(R.id.btMarketplaceViewContent).setTextColor(
                    ContextCompat.getColor(
                        this,
                        com.chirm.connect.R.color.mainblue
                    )
                )
                val file = selectedContent.extras.url!!.split(*charArrayOf())
                if (file.isNotEmpty()) {
                    val fileName = file[file.lastIndex]
                }

                findViewById<TextView>(R.id.tvMarketplacelectDecription).visibility = View.GONE
                // The button label depends on the MIME type: only application/pdf is viewed
                // in-app; anything else is downloaded.
                findViewById<TextView>(R.id.btMarketplaceViewContent).text =
                    if (selectedContent.extras.fileType == "application/pdf") "View PDF" else "Download File"
                findViewById<TextView>(R.id.tvMarketplaceLectName).text =
                    selectedContent.extras.name
                ViewUtils.show(findViewById<TextView>(R.id.tvMarketplaceLectName))

                findViewById<RelativeLayout>(R.id.rlVideoPlayer).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llViewCourseOtherContent).visibility =
                    View.VISIBLE
                // Stops whichever inline player was in use, so switching to a file leaves no audio
                // playing.
                if (!isYtbPlaying) {
                    player.stop()
                } else {
                    ytPlayer?.pause()
                }
            }

            "quiz" -> {
                findViewById<TextView>(R.id.btMarketplaceViewContent).visibility = View.VISIBLE
                this.pauseVideo()
                findViewById<TextView>(R.id.btMarketplaceViewContent).setTextColor(
                    ContextCompat.getColor(
                        this,
                        com.chirm.connect.R.color.mainblue
                    )
                )
                findViewById<TextView>(R.id.tvMarketplacelectDecription).visibility = View.GONE


                val settings = selectedContent.settings
                // Validity text appears only when the quiz has a locking period; the messages
                // depend on how dateComparison judges the start and end times.
                if (settings != null && settings.quizLockingPeriod == true) {
                    val sDate = settings.start_time ?: ""
                    val eDate = settings.end_time ?: ""
                    ViewUtils.show(findViewById<TextView>(R.id.tvMarketplacelectDecription))
                    if (TimeUtility.dateComparison(sDate) && !TimeUtility.dateComparison(eDate)) {
                        findViewById<TextView>(R.id.tvMarketplacelectDecription)?.text =
                            "This quiz will be valid till ${TimeUtility.getDateTimeFromISO(eDate)}"
                    } else if (TimeUtility.dateComparison(sDate) && TimeUtility.dateComparison(
                            eDate
                        )
                    ) {
                        findViewById<TextView>(R.id.tvMarketplacelectDecription)?.text =
                            "This quiz has expired on ${
                                TimeUtility.getDateTimeFromISO(
                                    eDate
                                )
                            }"

                    } else if (!TimeUtility.dateComparison(sDate) && !TimeUtility.dateComparison(
                            eDate
                        )
                    ) {
                        findViewById<TextView>(R.id.tvMarketplacelectDecription)?.text =
                            "This quiz will be valid from ${TimeUtility.getDateTimeFromISO(sDate)}${
                                TimeUtility.getDateTimeFromISO(
                                    eDate
                                )
                            }"
                    }
                }
                // Purchasers take the quiz and get the View Analysis button; others preview it and
                // the skip button is hidden and cleared.
                if (isPurchased) {
                    findViewById<TextView>(R.id.btMarketplaceViewContent).text =
                        "Take Quiz"
                    findViewById<TextView>(R.id.tvMarketplaceSkipLecture).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvMarketplaceSkipLecture).text = "View Analysis"
                } else {
                    findViewById<TextView>(R.id.btMarketplaceViewContent).text =
                        "Preview Quiz"
                    findViewById<TextView>(R.id.btMarketplaceViewContent).text =
                        "Preview Quiz"
                    findViewById<TextView>(R.id.tvMarketplaceSkipLecture).visibility = View.GONE
                    findViewById<TextView>(R.id.tvMarketplaceSkipLecture).text = ""
                }
                findViewById<TextView>(R.id.tvMarketplaceLectName).text = selectedContent.extras.title
                ViewUtils.show(findViewById<TextView>(R.id.tvMarketplaceLectName))

                findViewById<RelativeLayout>(R.id.rlVideoPlayer).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llViewCourseOtherContent).visibility =
                    View.VISIBLE
                if (!isYtbPlaying) {
                    player.stop()
                } else {
                    ytPlayer?.pause()
                }
            }

            "live-class" -> {
                findViewById<TextView>(R.id.btMarketplaceViewContent).visibility = View.VISIBLE
                this.pauseVideo()
                val time = TimeUtility.getPrettyTime(
                    selectedContent.extras.start_time ?: ""
                )
                findViewById<TextView>(R.id.tvMarketplaceLectName).text =
                    selectedContent.extras.title
                val selectedLiveDate =
                    TimeUtility.convertTimeToMillisec(
                        selectedContent.extras.start_time ?: ""
                    )
                val currentDate = TimeUtility.convertTimeToMillisec(
                    TimeUtility.getCurrentDeviceTime()
                )
                // Minutes until the class starts, negative once it has started. Example: a start
                // 45 minutes ago gives -45, "Live ended" and a disabled button; 10 minutes ago
                // gives -10 and "Live"; 20 minutes ahead gives "Starts"; exactly -30 falls into
                // the last branch.
                val dateDifference = selectedLiveDate - currentDate
                val diffMins = TimeUnit.MILLISECONDS.toMinutes(dateDifference)

                val msg = if (diffMins < -30L) {
                    findViewById<TextView>(R.id.btMarketplaceViewContent).isEnabled = false
                    findViewById<TextView>(R.id.btMarketplaceViewContent).setTextColor(
                        ContextCompat.getColor(
                            this,
                            com.chirm.connect.R.color.grey_dark
                        )
                    )
                    "Live ended"
                } else if (diffMins > -30L && diffMins <= 0L) {
                    findViewById<TextView>(R.id.btMarketplaceViewContent).isEnabled = true
                    findViewById<TextView>(R.id.btMarketplaceViewContent).setTextColor(
                        ContextCompat.getColor(
                            this,
                            com.chirm.connect.R.color.mainblue
                        )
                    )
                    "\n Live "
                } else {
                    findViewById<TextView>(R.id.btMarketplaceViewContent).isEnabled = true
                    findViewById<TextView>(R.id.btMarketplaceViewContent).setTextColor(
                        ContextCompat.getColor(
                            this,
                            com.chirm.connect.R.color.mainblue
                        )
                    )
                    "\n Starts $time"
                }
                findViewById<TextView>(R.id.tvMarketplacelectDecription).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvMarketplacelectDecription).text = msg
                findViewById<TextView>(R.id.btMarketplaceViewContent).text = "Join"
                findViewById<RelativeLayout>(R.id.rlVideoPlayer).visibility = View.GONE
                myExoPlayerView.visibility = View.GONE
                pbPlayer.visibility = View.GONE
                findViewById<TextView>(R.id.tvMarketplaceLectName).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llViewCourseOtherContent).visibility =
                    View.VISIBLE
                if (!isYtbPlaying) {
                    player.stop()
                } else {
                    ytPlayer?.pause()
                }


            }
        }

    }

    /**
     * Sends a user with a locked item to the package page, using the id from the loaded course
     * data; an empty id shows a toast instead.
     */
    private fun openPackage() {

        if(packageId.isNotEmpty()){
            val intent = Intent(this, PrivateStoreDetailsActivity::class.java)
            intent.putExtra("course id", packageId)
            intent.putExtra("pacakge summary", Summary(0, 0, 0, 0, 0))
            startActivity(intent)
        }else{
            Toast.makeText(this, "Invalid package!", Toast.LENGTH_SHORT).show()
        }



    }

    /**
     * Shows the buy prompt for a locked item; for quizzes with a locking period it also shows the
     * validity text, otherwise the description is cleared.
     */
    private fun showLockedPreview(selectedContent: Content) {
        this.pauseVideo()

        findViewById<LinearLayout>(R.id.llViewCourseOtherContent).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rlVideoPlayer).visibility = View.GONE

        findViewById<TextView>(R.id.tvMarketplaceLectName).text =
            "Purchase course to access this content"
        findViewById<TextView>(R.id.tvMarketplaceLectCount).text = "Locked"
        findViewById<TextView>(R.id.btMarketplaceViewContent).text = "Buy Now"
        if (selectedContent.type == "quiz") {

            val settings = selectedContent.settings
            if (settings != null) {
                if (settings.quizLockingPeriod == true) {


                    val sDate = settings.start_time ?: ""
                    val eDate = settings.end_time ?: ""
                    ViewUtils.show(findViewById<TextView>(R.id.tvMarketplacelectDecription))
                    if (TimeUtility.dateComparison(sDate) && !TimeUtility.dateComparison(eDate)) {
                        findViewById<TextView>(R.id.tvMarketplacelectDecription)?.text =
                            "This quiz will be valid till ${TimeUtility.getDateTimeFromISO(eDate)}"
                    } else if (TimeUtility.dateComparison(sDate) && TimeUtility.dateComparison(
                            eDate
                        )
                    ) {
                        findViewById<TextView>(R.id.tvMarketplacelectDecription)?.text =
                            "This quiz has expired on ${
                                TimeUtility.getDateTimeFromISO(
                                    eDate
                                )
                            }"

                    } else if (!TimeUtility.dateComparison(sDate) && !TimeUtility.dateComparison(
                            eDate
                        )
                    ) {
                        findViewById<TextView>(R.id.tvMarketplacelectDecription)?.text =
                            "This quiz will be valid from ${TimeUtility.getDateTimeFromISO(sDate)}${
                                TimeUtility.getDateTimeFromISO(
                                    eDate
                                )
                            }"
                    }
                } else {
                    findViewById<TextView>(R.id.tvMarketplacelectDecription).text = ""
                }
            }
            if (selectedContent.settings == null) {
                findViewById<TextView>(R.id.tvMarketplacelectDecription).text = ""
            }
        } else {
            findViewById<TextView>(R.id.tvMarketplacelectDecription).text = ""
        }

    }

    /**
     * Purchasers go to the quiz instructions; others see a preview sheet for the same quiz id.
     */
    private fun startAttemptQuiz(quizId: Long, contentId: String) {
        this.quizId = quizId
        if (isPurchased) {
            startQuiz(contentId)
        } else {
            QuizPreviewFragment.newInstance(quizId)
                .show(supportFragmentManager, "QuizPreview")
        }
    }

    /**
     * A quiz id of 0 is rejected with a toast; otherwise the instruction screen opens flagged as a
     * marketplace call.
     */
    private fun startQuiz(contentId: String) {
        if (quizId != 0L) {
            val bundle = Bundle().also {
                it.putLong("quiz_id", quizId)
                it.putBoolean("IS_MARKET_PLACE_CALL", true)
            }
            utils.startNewActivity(this, bundle, QuizInstructionActivity::class.java)
        } else {
            Toast.makeText(this, "Invalid Quiz", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Empty URLs show a toast instead of opening the browser.
     */
    private fun openLive(url: String) {
        if (url.isNotEmpty()) {
            utils.openInBrowser(url)
        } else {
            Toast.makeText(this, "Invalid content!", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * PDFs open in the in-app viewer with a fixed title; every other type is downloaded via
     * DownloadUtils under fileName.
     */
    private fun showPDF(
        url: String,
        fileName: String = "file",
        fileType: String
    ) {
        val file = url.split(*charArrayOf())
        if (file.isNotEmpty()) {
            val fName = file[file.lastIndex]
        }

        if (fileType == "application/pdf") {
            val intent = Intent(this, ViewPdfActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("fileName", "PDF Lecture")
            startActivity(intent)

        } else {
            DownloadUtils.downloadFiles(listOf(url), fileName, this)
        }
    }

    /**
     * Needs a ready YouTube player, which callers check before calling; it starts the video at
     * second 1.
     */
    fun playOnYTBplayer(videoId: String) {
        ytPlayer!!.loadVideo(videoId, 1F)
        ViewUtils.hide(pbPlayer)

    }

    /**
     * Pauses the ExoPlayer without releasing it, so it can resume from the same position.
     */
    private fun pausePlayer() {
        player.playWhenReady = false
        player.playbackState
        pbPlayer.visibility = View.GONE

    }

    /**
     * Plays one direct stream in the shared ExoPlayer: type becomes selectedResolution and
     * duration is the start position in milliseconds, so a quality change passes the current
     * position and a new video passes 0.
     */
    fun playSingleVideo(mp4VideoUri: Uri, type: Int, duration: Long) {

        selectedResolution = type
        // Setting Media Source
        val httpDataSourceFactory: DataSource.Factory = DefaultHttpDataSource.Factory()
        val mediaSource =
            ProgressiveMediaSource.Factory(httpDataSourceFactory)
                .createMediaSource(MediaItem.fromUri(mp4VideoUri))
        // Replacing the media source, preparing and seeking in this order starts the new stream at
        // the requested position.
        player.setMediaSource(mediaSource)
        player.prepare()
        player.seekTo(duration)
        player.playWhenReady = true
        player.addListener(object : Player.EventListener {

            override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                super.onPlayerStateChanged(playWhenReady, playbackState)
                // The spinner follows buffering and loading, and is hidden again on errors.
                if (playbackState == Player.STATE_BUFFERING) {
                    pbPlayer.visibility = View.VISIBLE
                } else {
                    pbPlayer.visibility = View.GONE
                }
                pbPlayer.visibility = View.GONE
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                Toast.makeText(this@ViewCourseActivity, error.localizedMessage, Toast.LENGTH_SHORT)
                    .show()

                pbPlayer.visibility = View.GONE
            }

            override fun onLoadingChanged(isLoading: Boolean) {
                if (isLoading) {
                    pbPlayer.visibility = View.VISIBLE
                } else {
                    pbPlayer.visibility = View.GONE
                }

            }

            override fun onTracksChanged(
                trackGroups: TrackGroupArray,
                trackSelections: TrackSelectionArray
            ) {
            }

            override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}
            override fun onRepeatModeChanged(repeatMode: Int) {}
        })
        myExoPlayerView.setPlayer(player)
    }

    /**
     * Pauses while the dialog is open; picking row i applies speed[i] with pitch 1.0, so row 4
     * plays at 1.5x, and dismissing the dialog by any route resumes playback.
     */
    private fun setSpeed() {
        player.playWhenReady = false
        val items: Array<CharSequence> = arrayOf("", "", "", "","","")
        val speed: FloatArray = floatArrayOf(0.25f, 0.50f, 1.0f, 1.25f, 1.50f, 2.0f)
        var playbacSpeed = 1.0F
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Select Video Speed")
            .setSingleChoiceItems(items, selectedIndex) { dialog, i ->
                selectedIndex = i
                playbacSpeed = speed[i]
                val playbackParameters =
                    PlaybackParameters(playbacSpeed, 1.0f)
                player.setPlaybackParameters(playbackParameters)
                player.playWhenReady = true
                dialog.dismiss()
            }.setOnDismissListener {
                player.playWhenReady = true
            }.show()

    }

    /**
     * Runs on the UI thread so the blinking timer can call it safely from any thread; 0 hides the
     * user id label, anything else shows it.
     */
    private fun viewToggle(v: Int) {
        runOnUiThread {
            if (v == 0) {
                findViewById<TextView>(R.id.tvVideoUserIDStore).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tvVideoUserIDStore).visibility = View.VISIBLE
            }
        }

    }

    /**
     * Shows the user id over the video and blinks it with a self-reposting 1 s timer: the count
     * reaches 3000 on the third run, about 2 s in, which shows the label, and every third run
     * after that flips it again.
     */
    private fun showUserID() {
        findViewById<TextView>(R.id.tvVideoUserIDStore).text =
            Prefs.getString("user_id", "User ID")
        var currentPosition = 0
        var vPosition = false
        val handler = Handler()
        var runnable: Runnable? = null
        runnable = Runnable {
            // The runnable reposts itself before doing anything else, so the timer keeps running
            // until the handler's queue is cleared.
            handler.postDelayed(runnable!!, 1000)
            currentPosition += 1000
            if (currentPosition == 3000) {
                if (!vPosition) {
                    viewToggle(1)
                }
                else {
                    viewToggle(0)
                }
                vPosition = !vPosition
                currentPosition=0
            }
        }
        handler.postDelayed(runnable, 0)
    }

    val userService: UserService = ApiUtils.userService

    var cid = ""
    /**
     * Last link given to extractYoutubeUrl; the fullscreen button passes it on as the video id.
     */
    var url = ""
    val key = "YOUR_VIDEO_DECRYPTION_KEY"
    val cryptLib = CryptLib()
    /**
     * Asks the server for direct stream URLs for a video link. A 200 response with items plays the
     * first quality in ExoPlayer; an empty list, another status or a network failure falls back to
     * the YouTube player.
     */
    private fun extractYoutubeUrl(link: String?) {
        if (link != null) {
            url = link
        }
        // The stored token is sent as a Bearer header.
        val token = "Bearer " + Prefs.getString("token", " ")
        val requestBody = ReqExtractUrl().also {
            it.link = link
        }

        userService.extractDirectUrl(token, requestBody)
            .enqueue(object : Callback<List<RespExtractUrlItem>> {
                override fun onResponse(
                    call: Call<List<RespExtractUrlItem>>, response: Response<List<RespExtractUrlItem>>
                ) {
                    if (response.code() == 200) {
                        // On a 200 response the body is asserted non-null.
                        val decryptedLink = response.body()!!
                        if (decryptedLink.isNotEmpty()) {
                            // The quality list and map are rebuilt from scratch for each video,
                            // keyed by itag, with every URL decrypted through cryptLib.
                            availableResloutions.clear()
                            resolutionMap.clear()
                            for (i in decryptedLink.indices) {
                                availableResloutions.add(decryptedLink[i].itag.toString())
                                resolutionMap.put(
                                    decryptedLink[i].itag.toString(),
                                    cryptLib.decryptCipherTextWithRandomIV(
                                        decryptedLink[i].url.toString(),
                                        key
                                    ).toString()
                                )

                            }
                            myExoPlayerView.visibility = View.VISIBLE
                            findViewById<RelativeLayout>(R.id.rlYtbPlayer).visibility =
                                View.GONE
                            isYtbPlaying = false
                            // The first item in the response becomes the initial quality, started
                            // at position 0 with index 0.
                            videoQualityButton!!.text = decryptedLink[0].itag.toString()
                            val uri =
                                Uri.parse(resolutionMap[availableResloutions[0]])
                            playSingleVideo(uri, 0, 0L)
                            Toast.makeText(this@ViewCourseActivity, "Video Streaming in progress!!", Toast.LENGTH_SHORT)
                                .show()

                        } else {
                            // YouTube links carry the id after the last '='; for example
                            // ...watch?v=abc123 gives abc123.
                            if (link!!.contains("youtube")) {
                                val lastIndex: Int = link.lastIndexOf('=')
                                val code = link.substring(lastIndex + 1, link.length)
                                Toast.makeText(this@ViewCourseActivity, "Video Streaming in progress!!", Toast.LENGTH_SHORT).show()
                                myExoPlayerView.visibility = View.GONE
                                findViewById<RelativeLayout>(R.id.rlYtbPlayer).visibility =
                                    View.VISIBLE
                                isYtbPlaying = true
                                // If the YouTube player has not reported ready yet, initYtPlayer
                                // adds another ready listener that loads this id once it is.
                                if (ytPlayer != null) {
                                    playOnYTBplayer(code)
                                } else {
                                    initYtPlayer(code)
                                }
                            } else if (link.contains("")) {
                                // Other links drop their first 17 characters to get the id.
                                val code = link.substring(17)
                                Toast.makeText(this@ViewCourseActivity, "Video Streaming in progress!!", Toast.LENGTH_SHORT).show()
                                myExoPlayerView.visibility = View.GONE
                                findViewById<RelativeLayout>(R.id.rlYtbPlayer).visibility =
                                    View.VISIBLE
                                isYtbPlaying = true
                                if (ytPlayer != null) {
                                    playOnYTBplayer(code)
                                } else {
                                    initYtPlayer(code)
                                }
                            }
                        }
                    } else {
                        // Non-200 responses use the same YouTube fallback as an empty list.
                        if (link!!.contains("youtube")) {
                            val lastIndex: Int = link.lastIndexOf('=')
                            val code = link.substring(lastIndex + 1, link.length)
                            Toast.makeText(this@ViewCourseActivity, "Video Streaming in progress!!", Toast.LENGTH_SHORT).show()
                            myExoPlayerView.visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.rlYtbPlayer).visibility =
                                View.VISIBLE
                            isYtbPlaying = true
                            if (ytPlayer != null) {
                                playOnYTBplayer(code)
                            } else {
                                initYtPlayer(code)
                            }
                        } else if (link.contains("")) {
                            val code = link.substring(17)
                            Toast.makeText(this@ViewCourseActivity, "Video Streaming in progress!!", Toast.LENGTH_SHORT).show()
                            myExoPlayerView.visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.rlYtbPlayer).visibility =
                                View.VISIBLE
                            isYtbPlaying = true
                            if (ytPlayer != null) {
                                playOnYTBplayer(code)
                            } else {
                                initYtPlayer(code)
                            }
                        }
                    }


                }

                // Network failures use the same fallback, so a link always ends up in one of the
                // two players.
                override fun onFailure(call: Call<List<RespExtractUrlItem>>, t: Throwable) {
                    if (link!!.contains("youtube")) {
                        val lastIndex: Int = link.lastIndexOf('=')
                        val code = link.substring(lastIndex + 1, link.length)
                        Toast.makeText(this@ViewCourseActivity, "Video Streaming in progress!!", Toast.LENGTH_SHORT).show()
                        myExoPlayerView.visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.rlYtbPlayer).visibility =
                            View.VISIBLE
                        isYtbPlaying = true
                        if (ytPlayer != null) {
                            playOnYTBplayer(code)
                        } else {
                            initYtPlayer(code)
                        }
                    } else if (link.contains("")) {
                        val code = link.substring(17)
                        Toast.makeText(this@ViewCourseActivity, "Video Streaming in progress!!", Toast.LENGTH_SHORT).show()
                        myExoPlayerView.visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.rlYtbPlayer).visibility =
                            View.VISIBLE
                        isYtbPlaying = true
                        if (ytPlayer != null) {
                            playOnYTBplayer(code)
                        } else {
                            initYtPlayer(code)
                        }
                    }

                }
            })


    }

    /**
     * Attaches a ready listener to the YouTube view; on ready it stores the player, wires the
     * custom controls and loads videoId unless it is blank, which is how onCreate prepares the
     * player without playing.
     */
    fun initYtPlayer(videoId: String) {
        youTubePlayerView!!.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
            override fun onReady(youTubePlayer: YouTubePlayer) {
                ytPlayer = youTubePlayer
                ViewUtils.hide(pbPlayer)

                val customPlayerUiController = CustomPlayerUiController(
                    this@ViewCourseActivity, customPlayerUi, ytPlayer, youTubePlayerView,
                    object : EventListeners {

                        override fun onFullScreen(videoId: String, second: Float) {
                        }
                    })

                ytPlayer!!.addListener(customPlayerUiController)
                youTubePlayerView!!.addFullScreenListener(customPlayerUiController)




                // loadOrCueVideo is given the lifecycle so it can decide between loading and only
                // cueing, and starts at 0.
                if (videoId.isNotBlank()) {
                    ytPlayer!!.loadOrCueVideo(
                        lifecycle,
                        videoId,
                        0F
                    )
                }
            }
        })

    }

    /**
     * Plays a hosted video through JW Player from its manifest URL, with autostart and speeds 0.5,
     * 1 and 2, then hides the other players, the view button and the title.
     */
    private fun showJwPlayer(mediaId: String) {




        val playlistItem =
            PlaylistItem.Builder()
                .file("https://cdn.jwplayer.com/manifests/$mediaId")
                .build()


        jwPlayer.load(playlistItem)
        val playList = ArrayList<PlaylistItem>().apply { add(playlistItem) }
        val playerConfig =
            PlayerConfig.Builder()
                .playlist(playList)
                .autostart(true)
                .playbackRates(PlaybackRateConfig.Factory.createPlaybackRateConfig(floatArrayOf(0.5f, 1.0f, 2.0f)))

                .build()
        jwPlayer.addOnCompleteListener (object: VideoPlayerEvents.OnCompleteListener {
             override fun onComplete(p0:
                                     CompleteEvent)

             {
                isJwPlayerPlaying = false
            }
        })
        // setup receives the playlist from the config, after load has already been called with the
        // same item.
        jwPlayer.setup(playerConfig)
        findViewById<RelativeLayout>(R.id.rlYtbPlayer).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rlVideoPlayer).visibility = View.GONE
        findViewById<TextView>(R.id.btMarketplaceViewContent).visibility = View.GONE
        findViewById<TextView>(R.id.tvMarketplaceLectName).visibility = View.GONE
        ViewUtils.show(jwPlayer)
        // Marks JW Player as active, which changes rotation and back-button handling until the
        // video completes.
        isJwPlayerPlaying = true

    }


    /**
     * Only purchasers get a resume entry: course id, title, image and item name are saved, with
     * the name falling back to extras.name when the title is null or empty.
     */
    private fun saveLastContentInfo(content: Content?) {
        if (content != null) {
            if (isPurchased) {
                Prefs.putBoolean("is_LAST_LECT_AVAILABLE", true)
                Prefs.putString("last_lecture_course_id", courseId)
                Prefs.putString("LAST_LECT_CPURSE_NAME", courseTitle)
                Prefs.putString("last_lecture_image_url", courseImage)
                val title = content.extras.title
                val isEmpty = title.isNullOrEmpty()
                val name = if (isEmpty) content.extras.name else content.extras.title
                Prefs.putString("last_lecture_name", name)
            }
        }
    }

    /**
     * The server response lands in updateProgressLiveData, which may open the review sheet.
     */
    private fun updateProgress(contentId: String) {
        viewCourseViewModel.updateContentProgress(courseId, contentId)
    }


    /**
     * Pauses the active inline player, always pauses JW Player, then calls stop on the JW web
     * view.
     */
    fun pauseVideo() {
        if (!isYtbPlaying) {
            pausePlayer()
        } else {
            ytPlayer?.pause()
        }
        jwPlayer.pause()
        val webView = findViewById<WebView>(R.id.webViewJwplayer)
        stop(webView)
    }




    /**
     * While JW Player is active and fullscreen, back only leaves fullscreen; otherwise it closes
     * the activity as usual.
     */
    override fun onBackPressed() {
        if(isJwPlayerPlaying){
            if(jwPlayer.fullscreen){
                jwPlayer.setFullscreen(false, false)
                return
            }else {
                super.onBackPressed()
            }
        }else {
            super.onBackPressed()
        }
    }
    override fun onStart() {
        super.onStart()
        jwPlayer.onStart()
    }

    /**
     * After returning from fullscreen, the inline player resumes at the position reported back in
     * onActivityResult.
     */
    override fun onResume() {
        super.onResume()
        val webView = findViewById<WebView>(R.id.webViewJwplayer)
        webView.onResume()
        jwPlayer.onResume()
        if (isFullscreenEnabled) {
            isFullscreenEnabled = false
            player.seekTo(currentVideoPlaybackPosition)
            player.playWhenReady = true
        }
    }

    /**
     * Pausing the activity pauses every player so nothing plays in the background.
     */
    override fun onPause() {
        super.onPause()
        jwPlayer.onPause()
        if (!isYtbPlaying) {
            pausePlayer()
        } else {
            ytPlayer?.pause()
        }
        val webView = findViewById<WebView>(R.id.webViewJwplayer)
        stop(webView)
    }

    override fun onStop() {
        super.onStop()
        jwPlayer.onStop()
        if (!isYtbPlaying) {
            player.playWhenReady = false
        } else {
            ytPlayer?.pause()
        }
        val webView = findViewById<WebView>(R.id.webViewJwplayer)
        stop(webView)
    }

    /**
     * Releases the shared ExoPlayer; it must not be used after this point.
     */
    override fun onDestroy() {
        super.onDestroy()
        jwPlayer.onDestroy()
        player.release()
        if (isYtbPlaying) {
            ytPlayer?.pause()
        }

    }

    /**
     * Tints the back arrow with the stored store colour, defaulting to #0088ff; Color.parseColor
     * throws on a malformed stored value.
     */
    private fun setTheme() {
        val primaryColor = Prefs.getString("publicstorethemecolor", "#0088ff")
        val colorInt = Color.parseColor(primaryColor)
        findViewById<ImageView>(R.id.bt_downarrow_back).setColorFilter(colorInt)
    }

    /**
     * Runs the action once on the next global layout and then removes its own listener, so later
     * layouts do not repeat the scroll.
     */
    fun RecyclerView.runWhenReady(action: () -> Unit) {
        val globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                action()
                viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        }
        viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
    }

    class JwPlayerListener(val activity: Activity) {

        @JavascriptInterface
        fun onFullScreen(time: Double, isFullscreen: Boolean, mediaId: String = "") {
            Log.d("JWPLAYER", "onFullScreen: $time")
            if (isFullscreen) {
                val i = Intent(activity, JwFullscreenActivity::class.java)
                i.putExtra("time", time)
                i.putExtra("mediaId", mediaId)
                activity.startActivityForResult(i, 120)
            }
        }

        @JavascriptInterface
        public fun onStop() {
        }

        @JavascriptInterface
        public fun onPause() {
        }
    }

}
