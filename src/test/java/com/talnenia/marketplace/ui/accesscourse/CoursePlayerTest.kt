/*
 * Each test signs the student in during start, seeds the backend store directly, drives the player
 * by clicks, and stops the backend in stop. Recycler rows exist only after a measure and layout
 * pass, so rows() forces one before reading children. revisionCourse inserts a product and its
 * purchase before building the player, because the player loads them as it starts. content builds
 * one section entry, and done reads the progress array that the player writes back. The shared
 * controller lets a test drive the player's lifecycle after setup.
 */
package com.talnenia.marketplace.ui.accesscourse

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.quizrevamp.student.activity.QuizInstructionActivity
import com.talnenia.connect.ui.parent.quiz.ShowAttemptsActivity
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.TimeUtility
import com.talnenia.connect.views.ViewPdfActivity
import com.talnenia.connect.views.content.FullScreenVideoActivity
import com.talnenia.connect.zoom.ZoomCallActivity
import com.talnenia.marketplace.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.android.controller.ActivityController
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.Backend
import server.Store

/**
 * As the seeded student who bought the physics course: the course player lists the sections, plays a
 * video content and records the progress (then asks for a review; its locked content, open to the buyer and leading one
 * who has not bought it to the package, is in DashBoardNewFragmentTest); a bought revision course's videos with direct
 * streams (played on once back from the app's full-screen player), pdf, quiz and live class open what each needs; the full-screen web player opens the media at the given time
 * and hands the time back when fullscreen ends.
 */
@RunWith(RobolectricTestRunner::class)
class CoursePlayerTest {
    private lateinit var backend: Backend
    /**
     * A getter, so the application is read on each use and not captured when the test instance is
     * built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        // The returned backend serves the seeded data that the tests read and add to, and it is
        // stopped after every test.
        backend = AppSession.signIn(AppSession.STUDENT)
        // The store colour the splash screen keeps from the institute's settings (seed.json).
        Prefs.putString("publicstorethemecolor", "#1E3A8A")
    }

    @After
    fun stop() = backend.stop()

    /**
     * The exact 1080 width and the at-most 4000 height give every row of these short lists room to
     * be bound, so childCount covers them all; calling this again lays the list out afresh after a
     * click has changed it.
     */
    private fun RecyclerView.rows(): List<View> {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, 4000)
        return (0 until childCount).map { getChildAt(it) }
    }

    @Test
    fun aVideoIsPlayedAndRecorded() {
        // The purchase marks the course as bought. Its generated _id is read back below to find
        // the record that progress is written to.
        val purchase = backend.store.insert("purchases", JsonObject().apply {
            addProperty("userId", "user-student"); addProperty("productId", "prod-physics")
        })
        // setup runs the activity through create, start and resume, but the sections arrive
        // asynchronously, so they are waited for.
        controller = Robolectric.buildActivity(ViewCourseActivity::class.java, Intent(app, ViewCourseActivity::class.java)
            .putExtra("course id", "prod-physics").putExtra(Constants.IS_COURSE_PURCHASED, true)).setup()
        val player = controller.get()
        val sections = player.findViewById<RecyclerView>(R.id.rv_marketplace_viewCourse)
        waitUntil("the sections") { sections.adapter?.itemCount == 1 }
        assertEquals("Physics Crash Course", player.findViewById<TextView>(R.id.tvViewCourseName).text.toString())
        // A lambda and not a value: each call lays the nested content list out again, so the rows
        // reflect the state after earlier clicks.
        val contents = { sections.rows()[0].findViewById<RecyclerView>(R.id.rvSectionContents).rows() }
        assertEquals(listOf("Newton's laws", "Formula sheet"), contents().map { it.findViewById<TextView>(R.id.tvContentName).text.toString() })

        // Selecting a content shows its name as the lecture title and starts recording progress on
        // the purchase.
        contents()[0].performClick()
        assertEquals("Newton's laws", player.findViewById<TextView>(R.id.tvMarketplaceLectName).text.toString())
        // Progress is kept in the purchase's done array, and the wait passes once that array
        // mentions the first content's id.
        waitUntil("the progress") {
            backend.store.first("purchases", "_id", Store.str(purchase, "_id"))!!.getAsJsonArray("done").toString().contains("cnt-1")
        }
        waitUntil("the review prompt") { player.supportFragmentManager.findFragmentByTag("Review") != null }
        // The toast marks the start of the web video player, whose container must then be visible.
        waitUntil("the video player") { ShadowToast.getTextOfLatestToast() == "Video Streaming in progress!!" }
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.rlYtbPlayer).visibility)
        // The student leaves before the YouTube player is ready; the app's own player is let go all the same.
        controller.pause().stop().destroy()
        // The app's own player runs playback on its own looper thread, which ends only once
        // destroy has released the player.
        waitUntil("the player released") { !player.player.playbackLooper.thread.isAlive }
    }

    /**
     * Assigned by aVideoIsPlayedAndRecorded and by revisionCourse. Tests use it to pause, stop,
     * restart and destroy the player.
     */
    private lateinit var controller: ActivityController<ViewCourseActivity>

    /** The course player on a bought course "prod-revision" of one section holding [contents] (JSON objects). */
    private fun revisionCourse(vararg contents: String): Pair<ViewCourseActivity, () -> List<View>> {
        // The product must exist before the activity starts. The contents are spliced raw into the
        // sections array, so each argument must be a complete JSON object, and joinToString
        // separates them with commas.
        backend.store.insert("storeProducts", JsonParser().parse("""{"_id": "prod-revision", "orgId": "org-1",
            "title": "Physics Revision", "type": "online_course", "category": "Science", "slug": "physics-revision",
            "image_gallery": {"cover_image": ""}, "price": 499.0, "payable_cost": 499.0,
            "sections": [{"_id": "sec-r", "name": "Revision", "contents": [${contents.joinToString()}]}]}""").asJsonObject)
        backend.store.insert("purchases", JsonObject().apply {
            addProperty("userId", "user-student"); addProperty("productId", "prod-revision")
        })
        controller = Robolectric.buildActivity(ViewCourseActivity::class.java, Intent(app, ViewCourseActivity::class.java)
            .putExtra("course id", "prod-revision").putExtra(Constants.IS_COURSE_PURCHASED, true)).setup()
        val sections = controller.get().findViewById<RecyclerView>(R.id.rv_marketplace_viewCourse)
        waitUntil("the sections") { sections.adapter?.itemCount == 1 }
        return controller.get() to { sections.rows()[0].findViewById<RecyclerView>(R.id.rvSectionContents).rows() }
    }

    /**
     * Builds one unlocked content entry. extras is appended raw after the fixed members, so it
     * must be valid JSON object members with no trailing comma; for example, a video's extras is
     * just its url member.
     */
    private fun content(id: String, type: String, extras: String) =
        """{"_id": "$id", "name": "$id", "type": "$type", "isLocked": false,
            "extras": {"name": "$id", "title": "$id", "hosted": false, "hosted_meeting": false, "mediaID": "", $extras}}"""

    /**
     * Returns the purchase's done array as text, or an empty string while the player has not
     * written it, so waits can call contains without a null check.
     */
    private fun done() = backend.store.first("purchases", "productId", "prod-revision")!!.getAsJsonArray("done")?.toString() ?: ""

    @Test
    fun aVideoWithDirectStreamsPlaysInTheAppsOwnPlayer() {
        // The stream is served by the test backend, so the player opens a URL that really answers.
        // Each videoStreams entry ties a content link and an itag to one stream URL.
        val stream = backend.url() + "media/waves-720.mp4"
        backend.store.insert("videoStreams", JsonParser().parse(
            """{"link": "https://videos.example/waves", "itag": "22", "url": "$stream"}""").asJsonObject)
        backend.store.insert("videoStreams", JsonParser().parse(
            """{"link": "https://videos.example/sound", "itag": "18", "url": "${backend.url()}media/sound-360.mp4"}""").asJsonObject)
        val (player, contents) = revisionCourse(content("Waves", "video", "\"url\": \"https://videos.example/waves\""),
            content("Sound", "video", "\"url\": \"https://videos.example/sound\""))
        contents()[0].performClick()
        // The app's own player gets a media item only after the stream lookup for the content's
        // link returns.
        waitUntil("the stream") { player.player.currentMediaItem != null }
        assertEquals(stream, player.player.currentMediaItem!!.playbackProperties!!.uri.toString())
        // The quality button shows the itag of the stream being played.
        assertEquals("22", player.videoQualityButton!!.text.toString())
        assertEquals(View.GONE, player.findViewById<View>(R.id.rlYtbPlayer).visibility)
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.myExoPlayerStore).visibility)
        waitUntil("the progress") { done().contains("Waves") }

        // a second such video plays its own stream, and the quality list holds its qualities alone
        contents()[1].performClick()
        // Waits for the item to change from the first stream, because an item is already set.
        waitUntil("the second stream") { player.player.currentMediaItem!!.playbackProperties!!.uri.toString() != stream }
        assertEquals(backend.url() + "media/sound-360.mp4", player.player.currentMediaItem!!.playbackProperties!!.uri.toString())
        assertEquals("18", player.videoQualityButton!!.text.toString())
        player.videoQualityButton!!.performClick()
        // Only the second video's single stream is offered, so the first video's qualities do not
        // carry over.
        assertEquals(1, (ShadowDialog.getLatestDialog() as AlertDialog).listView.adapter.count)

        // back from full screen the video plays on; coming back later from elsewhere leaves it paused
        player.fullscreenButton!!.performClick()
        // The fullscreen button starts the full-screen activity and does not switch the view in
        // place.
        val full = shadowOf(player).nextStartedActivity
        assertEquals(FullScreenVideoActivity::class.java.name, full.component?.className)
        // The player is paused and stopped as it would be under the full-screen screen. Finishing
        // that screen then brings it back through restart and resume.
        controller.pause().stop()
        Robolectric.buildActivity(FullScreenVideoActivity::class.java, full).setup().get().finish()
        controller.restart().resume()
        assertTrue(player.player.playWhenReady)
        // A round trip that does not go through full screen leaves playback paused.
        controller.pause().stop().restart().resume()
        assertFalse(player.player.playWhenReady)
        controller.pause().stop().destroy()
    }

    @Test
    fun aPdfOpensInTheViewerEvenWhileAVideoIsStillLoading() {
        // A YouTube-style link opens the web player and not the stream player, so this video stays
        // loading when the pdf is picked.
        val (player, contents) = revisionCourse(content("Optics", "video", "\"url\": \"https://www.youtube.com/watch?v=opticsvideo\""),
            content("Formulae", "file", "\"url\": \"https://files.example/formulae.pdf\", \"fileType\": \"application/pdf\""))
        contents()[0].performClick()
        waitUntil("the video player") { ShadowToast.getTextOfLatestToast() == "Video Streaming in progress!!" }
        // Switching to the file while the video loads must still update the action button.
        contents()[1].performClick()
        val view = player.findViewById<TextView>(R.id.btMarketplaceViewContent)
        assertEquals("View PDF", view.text.toString())
        view.performClick()
        val pdf = shadowOf(player).nextStartedActivity
        assertEquals(ViewPdfActivity::class.java.name, pdf.component?.className)
        assertEquals("https://files.example/formulae.pdf", pdf.getStringExtra("url"))
        // The viewer's title is the fixed text asserted here and not the content's name.
        assertEquals("PDF Lecture", pdf.getStringExtra("fileName"))
        waitUntil("the progress") { done().contains("Formulae") }
    }

    @Test
    fun aQuizOpensItsInstructionsAndItsAttempts() {
        val (player, contents) = revisionCourse(content("Test 1", "quiz", "\"qId\": 101"))
        contents()[0].performClick()
        val take = player.findViewById<TextView>(R.id.btMarketplaceViewContent)
        assertEquals("Take Quiz", take.text.toString())
        take.performClick()
        val instructions = shadowOf(player).nextStartedActivity
        assertEquals(QuizInstructionActivity::class.java.name, instructions.component?.className)
        // The qId JSON number arrives as a long extra, and the same id goes to both quiz screens.
        assertEquals(101L, instructions.getLongExtra("quiz_id", 0))
        assertTrue(instructions.getBooleanExtra("IS_MARKET_PLACE_CALL", false))

        // For a quiz, the skip-lecture control opens the attempts screen.
        player.findViewById<TextView>(R.id.tvMarketplaceSkipLecture).performClick()
        val attempts = shadowOf(player).nextStartedActivity
        assertEquals(ShowAttemptsActivity::class.java.name, attempts.component?.className)
        assertEquals(101L, attempts.getLongExtra("quiz_id", 0))
        waitUntil("the progress") { done().contains("Test 1") }
    }

    @Test
    fun aLiveClassJoinsTheMeetingWithItsKeys() {
        // Ten minutes after the device time, so the class is upcoming and its description says it
        // starts; for example, 12:00:00.000 gives 12:10:00.000. The time is then written as an ISO
        // UTC string with milliseconds.
        val start = TimeUtility.getCurrentDeviceTime().let { TimeUtility.convertTimeToMillisec(it) + 10 * 60_000 }
        val iso = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US)
            .apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }.format(java.util.Date(start))
        val (player, contents) = revisionCourse(content("Live doubts", "live-class", "\"start_time\": \"$iso\", \"is_zoom\": true, " +
            "\"zoom_id\": \"meeting-1\", \"zoom_meeting_id\": \"81234567\", \"zoom_password\": \"motion\""))
        contents()[0].performClick()
        assertTrue(player.findViewById<TextView>(R.id.tvMarketplacelectDecription).text.contains("Starts"))
        val join = player.findViewById<TextView>(R.id.btMarketplaceViewContent)
        assertEquals("Join", join.text.toString())
        join.performClick()
        lateinit var meeting: Intent
        // The call screen starts only after the meeting keys arrive, so started intents are polled
        // until one appears, and it is captured.
        waitUntil("the meeting") { shadowOf(player).nextStartedActivity?.let { meeting = it } != null }
        assertEquals(ZoomCallActivity::class.java.name, meeting.component?.className)
        // The keys that the backend holds for the meeting id must reach the call screen unchanged.
        val keys = backend.store.first("meetingTokens", "meetingId", "meeting-1")!!
        assertEquals(Store.str(keys, "tokenKey"), meeting.getStringExtra("apikey"))
        assertEquals(Store.str(keys, "tokenSecret"), meeting.getStringExtra("secretkey"))
        assertEquals("81234567", meeting.getStringExtra("meetingno"))
        assertEquals("motion", meeting.getStringExtra("password"))
        assertEquals("meeting-1", meeting.getStringExtra("zoomMeetingId"))
        waitUntil("the progress") { done().contains("Live doubts") }
    }

    @Test
    fun theFullScreenPlayerStartsAtTheTimeAndReturnsWhereItStopped() {
        // The media id and a start time in seconds are passed as extras.
        val full = Robolectric.buildActivity(JwFullscreenActivity::class.java, Intent(app, JwFullscreenActivity::class.java)
            .putExtra("mediaId", "media-7").putExtra("time", 42.0)).setup().get()
        val web = full.findViewById<WebView>(R.id.jwFullScreenWebView)
        val page = shadowOf(web)
        assertEquals("https://player.example/?mediaId=media-7", page.lastLoadedUrl)
        // The client's onPageFinished is called by hand. The activity then loads the fullscreen
        // and seek scripts, using the time from the extra.
        page.webViewClient.onPageFinished(web, page.lastLoadedUrl)
        assertEquals("javascript:setFullscreen();javascript:seekTo(42.0);", page.lastLoadedUrl)

        (page.getJavascriptInterface("app") as JwFullscreenActivity.JwPlayerListener).onFullScreen(75.5, false, "media-7")
        assertTrue(full.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(full).resultCode)
        assertEquals(75.5, shadowOf(full).resultIntent.getDoubleExtra("seek", 0.0), 0.0)

        // With no media id extra, the activity only shows the error toast.
        Robolectric.buildActivity(JwFullscreenActivity::class.java).setup()
        assertEquals("Invalid media!", ShadowToast.getTextOfLatestToast())
    }
}
