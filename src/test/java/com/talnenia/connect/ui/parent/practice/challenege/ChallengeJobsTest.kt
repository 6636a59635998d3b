/*
 * Covers the challenge flow from creation to the statistics screen in one long test, plus a short
 * one for a sub-topic challenge. Setup signs in as the student, points Prefs "chapter_id" at
 * chapter-1 and inserts an accepted follow, so the creator's follower list holds one row. Intents
 * pass from screen to screen through the activity shadows. Results are checked both in the views
 * and in the store's "challenges" and "practiceResponses" collections.
 */
package com.talnenia.connect.ui.parent.practice.challenege

import com.talnenia.connect.AppSession
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.views.profile.MyStatisticsActivity
import com.xw.repo.BubbleSeekBar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.Backend

/**
 * A challenge on a chapter against a followed student (none picked is refused), taken question by
 * question, its analysis, the student's list of challenges and the challenge counts of "My Stats".
 */
@RunWith(RobolectricTestRunner::class)
class ChallengeJobsTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
        Prefs.putString("chapter_id", "chapter-1")
        // The follow runs from the signed-in student to user-student-3 with status accepted; that
        // student is the single follower the tests pick.
        backend.store.insert("follows", com.google.gson.JsonParser().parse(
            """{"by": "user-student", "to": "user-student-3", "status": "accepted"}""").asJsonObject)
    }

    @After
    fun stop() = backend.stop()

    /**
     * Gives the list exact 1000 by 2000 specs and a layout, so its rows are bound. Before that,
     * findViewHolderForAdapterPosition returns null and the !! below would throw.
     */
    private fun layOut(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
    }

    private fun page(activity: AppCompatActivity, number: Int): View {
        lateinit var fragment: Fragment
        waitUntil { activity.supportFragmentManager.fragments.firstOrNull { it.arguments?.getInt("no") == number && it.view != null }?.also { fragment = it } != null }
        return fragment.requireView()
    }

    @Test
    fun createTakeAndSeeAChallenge() {
        val creator = Robolectric.buildActivity(ChallengeCreatorActivity::class.java).setup().get()
        val followers = creator.findViewById<RecyclerView>(ViewIds.rvMyFollowersList)
        waitUntil { followers.adapter?.itemCount == 1 }
        // Set to 2, the number of pages the challenge pager is then expected to hold.
        creator.findViewById<BubbleSeekBar>(ViewIds.fluidSlider).progress = 2

        creator.findViewById<TextView>(ViewIds.tvCreate).performClick()
        // Checked with no wait: with no follower ticked, the create press must store nothing.
        assertTrue(backend.store.all("challenges").isEmpty())

        layOut(followers)
        followers.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<CheckBox>(ViewIds.cbFollower).performClick()
        creator.findViewById<TextView>(ViewIds.tvCreate).performClick()
        // peekNextStartedActivity leaves the intent in place, so it can still be taken for
        // ChallengeActivity below.
        waitUntil { shadowOf(creator).peekNextStartedActivity() != null }
        val challenge = backend.store.all("challenges").single()
        // The users array lists the creator first and the picked follower second.
        assertEquals(listOf("user-student", "user-student-3"), challenge.getAsJsonArray("users").map { it.asJsonObject.get("userId").asString })

        val play = Robolectric.buildActivity(ChallengeActivity::class.java, shadowOf(creator).nextStartedActivity).setup().get()
        waitUntil { play.findViewById<ViewPager>(ViewIds.vpChallenge).adapter?.count == 2 }
        val first = page(play, 1)
        first.findViewById<LinearLayout>(ViewIds.option1_click_web).performClick()
        first.findViewById<Button>(ViewIds.challenge_submit_answer).performClick()
        // The submit button is relabelled once an answer is scored: Next part-way through, Finish
        // on the last question. The press after Finish opens the analysis.
        assertEquals("Next", first.findViewById<Button>(ViewIds.challenge_submit_answer).text.toString())
        first.findViewById<Button>(ViewIds.challenge_submit_answer).performClick()
        assertEquals(1, play.findViewById<ViewPager>(ViewIds.vpChallenge).currentItem)
        val second = page(play, 2)
        second.findViewById<LinearLayout>(ViewIds.option1_click_web).performClick()
        second.findViewById<Button>(ViewIds.challenge_submit_answer).performClick()
        assertEquals("Finish", second.findViewById<Button>(ViewIds.challenge_submit_answer).text.toString())
        second.findViewById<Button>(ViewIds.challenge_submit_answer).performClick()
        assertEquals(ChallengeAnalysisActivity::class.java.name, shadowOf(play).nextStartedActivity.component!!.className)
        // users[0] is the creator, by the order asserted above. The two stored responses are then
        // matched by the challenge's _id, one per question.
        waitUntil { challenge.getAsJsonArray("users")[0].asJsonObject.has("acceptedAt") }
        assertEquals(2, backend.store.where("practiceResponses", "challengeId", challenge.get("_id").asString).size)

        val analysis = Robolectric.buildActivity(ChallengeAnalysisActivity::class.java).setup().get()
        val rows = analysis.findViewById<LinearLayout>(ViewIds.llChallengeResults)
        waitUntil { rows.childCount == 2 }
        // substringBeforeLast drops everything after a row's last comma and keeps a row with no
        // comma whole. The creator picked option 1 both times, giving one right and one wrong; the
        // follower has not played.
        assertEquals(listOf("Sara Student: 1 right, 1 wrong", "Meera Student: not finished yet"),
            rows.children.map { (it as TextView).text.toString().substringBeforeLast(",") }.toList())

        val mine = Robolectric.buildActivity(MyChallengeNewActivity::class.java).setup().get()
        // first throws if no fragment of that type was added by the activity's setup, so the tab
        // must be there without any wait.
        val completed = mine.supportFragmentManager.fragments.first { it.arguments?.getString("type") == "completed" }
        waitUntil { completed.requireView().findViewById<RecyclerView>(ViewIds.rvMychallenge).adapter?.itemCount == 1 }

        val stats = Robolectric.buildActivity(MyStatisticsActivity::class.java).setup().get()
        // created and taken to the end; no plain practice
        waitUntil("the stats") { listOf(ViewIds.tvCreated, ViewIds.tvAccepted, ViewIds.tvAttempts).map { stats.findViewById<TextView>(it).text.toString() } == listOf("1", "1", "0") }
    }

    @Test
    fun aChallengeOnASubtopicIsStoredAsOne() {
        // as a sub-topic row's challenge button leaves them
        Prefs.putString("chapter_id", "subtopic-2")
        // Overrides the chapter-1 id written in setup. With "chtype" set to Subtopic, the stored
        // challenge's practicableType is expected to read Subtopic too.
        Prefs.putString("chtype", "Subtopic")
        val creator = Robolectric.buildActivity(ChallengeCreatorActivity::class.java).setup().get()
        val followers = creator.findViewById<RecyclerView>(ViewIds.rvMyFollowersList)
        waitUntil { followers.adapter?.itemCount == 1 }
        creator.findViewById<BubbleSeekBar>(ViewIds.fluidSlider).progress = 2
        layOut(followers)
        followers.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<CheckBox>(ViewIds.cbFollower).performClick()
        creator.findViewById<TextView>(ViewIds.tvCreate).performClick()
        waitUntil("the challenge") { shadowOf(creator).peekNextStartedActivity() != null }
        assertEquals("Subtopic", backend.store.all("challenges").single().get("practicableType").asString)
    }
}
