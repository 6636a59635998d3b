package com.talnenia.connect.views.doubt

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.row
import com.talnenia.connect.ui.parent.doubts.DoubtsFragment
import com.talnenia.connect.ui.parent.doubts.DoubtsPager
import com.talnenia.connect.ui.parent.doubts.mydoubts.MyDoubtsFragment
import com.talnenia.connect.views.homepage.HomepageActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.Backend
import server.Store

/**
 * On the home's doubts tab the student picks course, subject and chapter and posts a doubt, which the server
 * stores under that subject and chapter and which then shows among the student's doubts, on the ask page and on the
 * MY DOUBTS and Browse Doubts tabs; a doubt without text is not sent. The tab first lays out a stand-by pager (in its
 * own fragments) whose ask page the subjects' answer removes; a test holding that page finds no context to open
 * the course picker in. So the test waits for the ask page of the subjects' pager, then for each picker's list from
 * the server.
 */
@RunWith(RobolectricTestRunner::class)
class NewAskDoubtFragmentTest {
    private lateinit var backend: Backend

    /** The tab's pager holds the subjects' pages, not the two stand-by pages shown until they load. */
    private fun showsSubjects(tab: DoubtsFragment) = tab.view?.findViewById<ViewPager>(ViewIds.viewpager)?.adapter !is DoubtsPager

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    private fun all(fragments: List<Fragment>): List<Fragment> =
        fragments + fragments.flatMap { if (it.isAdded) all(it.childFragmentManager.fragments) else emptyList() }

    /** Opens the picker behind [button] and picks its first row. */
    private fun pickFirst(button: View) {
        button.performClick()
        val rows = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(ViewIds.batches_recycler)
        rows.measure(0, 0)
        rows.layout(0, 0, 1000, 1000)
        rows.getChildAt(0).performClick()
    }

    private fun doubts() = backend.store.where("doubts") { Store.str(it, "description") == "Why is the sky blue?" }

    @Test
    fun aDoubtIsPostedUnderItsChapterAndListedAmongMine() {
        val home = Robolectric.buildActivity(HomepageActivity::class.java).setup().visible().get()
        lateinit var ask: NewAskDoubtFragment
        waitUntil("the subjects' ask page") {
            all(home.supportFragmentManager.fragments).filterIsInstance<DoubtsFragment>().firstOrNull()?.takeIf(::showsSubjects)?.let { tab ->
                tab.childFragmentManager.fragments.filterIsInstance<NewAskDoubtFragment>().firstOrNull { it.view != null }
            }?.let { ask = it } != null
        }
        val view = ask.requireView()
        val text = view.findViewById<EditText>(ViewIds.etDoubtText)
        view.findViewById<View>(ViewIds.btPostDoubt).performClick()
        assertEquals("Description cannot be empty", text.error.toString())

        waitUntil("the courses") { ask.coursesList.isNotEmpty() }
        pickFirst(view.findViewById(ViewIds.btCourse))
        waitUntil("the course's subjects") { ask.subjectList.isNotEmpty() }
        pickFirst(view.findViewById(ViewIds.btSub))
        waitUntil("the subject's chapters") { ask.chapterList.isNotEmpty() }
        pickFirst(view.findViewById(ViewIds.btChapter))
        text.setText("Why is the sky blue?")
        view.findViewById<View>(ViewIds.btPostDoubt).performClick()
        val mine = view.findViewById<RecyclerView>(ViewIds.rvAskedDoubt)
        waitUntil("my doubts with the new one") {
            (mine.adapter as? NewAskedDoubtsAdapter)?.list.orEmpty().any { it.description == "Why is the sky blue?" }
        }
        assertEquals("Doubt posted successfully", ShadowToast.getTextOfLatestToast())
        val doubt = doubts().single()
        assertEquals("subject-1", Store.str(doubt, "subject"))
        assertEquals("chapter-1", Store.str(doubt, "chapter"))
        assertEquals("user-student", Store.str(doubt, "askedBy"))


        // Its tabs were made before the post: MY DOUBTS and Browse Doubts fetch again when shown, and list it.
        val tab = all(home.supportFragmentManager.fragments).filterIsInstance<DoubtsFragment>().single()
        val pager = tab.requireView().findViewById<ViewPager>(ViewIds.viewpager)
        pager.currentItem = 2
        val own = tab.childFragmentManager.fragments.filterIsInstance<MyDoubtsFragment>().single().requireView()
            .findViewById<RecyclerView>(ViewIds.doubts_recycler)
        waitUntil("MY DOUBTS with the new one") {
            (0 until (own.adapter?.itemCount ?: 0)).any { own.row(it).findViewById<TextView>(ViewIds.doubt_desc).text == "Why is the sky blue?" }
        }
        pager.currentItem = 1
        val browse = tab.childFragmentManager.fragments.filterIsInstance<BrowseDoubtsFragment>().single().requireView()
            .findViewById<RecyclerView>(ViewIds.rvBrowseDoubts)
        waitUntil("Browse Doubts with the new one") {
            (browse.adapter as? NewAskedDoubtsAdapter)?.list.orEmpty().any { it.description == "Why is the sky blue?" }
        }
    }

    /** Taps row [index] of a list in a dialog, laid out first as [pickFirst] does. */
    private fun tap(list: RecyclerView, index: Int) {
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        list.getChildAt(index).performClick()
    }

    @Test
    fun anotherSubjectInTheFilterDropsTheChapterOfTheFirst() {
        val home = Robolectric.buildActivity(HomepageActivity::class.java).setup().visible().get()
        waitUntil("the subjects' ask page") {
            all(home.supportFragmentManager.fragments).filterIsInstance<DoubtsFragment>().firstOrNull()?.takeIf(::showsSubjects)
                ?.childFragmentManager?.fragments.orEmpty().any { it is NewAskDoubtFragment && it.view != null }
        }
        val tab = all(home.supportFragmentManager.fragments).filterIsInstance<DoubtsFragment>().single()
        tab.requireView().findViewById<ViewPager>(ViewIds.viewpager).currentItem = 1
        lateinit var browse: BrowseDoubtsFragment
        waitUntil("the browse page") {
            tab.childFragmentManager.fragments.filterIsInstance<BrowseDoubtsFragment>().firstOrNull { it.view != null }?.let { browse = it } != null
        }
        browse.requireView().findViewById<View>(ViewIds.btFilterDoubts).performClick()
        lateinit var sheet: FilterDoubtsBottomSheet
        waitUntil("the filter with Mechanics' chapters") {
            (browse.childFragmentManager.findFragmentByTag("filter") as FilterDoubtsBottomSheet?)
                ?.takeIf { it.view != null && it.subjectList.size == 2 && it.chapterList.size == 2 }?.let { sheet = it } != null
        }
        val subjects = sheet.requireView().findViewById<RecyclerView>(ViewIds.rvSub)
        val chapters = sheet.requireView().findViewById<RecyclerView>(ViewIds.rvChap)
        // Optics and its chapter Reflection, then Mechanics: its doubts are in another chapter.
        tap(subjects, 1)
        waitUntil("Optics' chapters") { sheet.chapterList.map { it.id } == listOf("chapter-3") }
        tap(chapters, 0)
        tap(subjects, 0)
        waitUntil("Mechanics' chapters") { sheet.chapterList.size == 2 }
        sheet.requireView().findViewById<View>(ViewIds.btDone).performClick()

        val list = browse.requireView().findViewById<RecyclerView>(ViewIds.rvBrowseDoubts)
        waitUntil("the filtered doubts") { browse.requireView().findViewById<View>(ViewIds.pbBrowseDoubts).visibility == View.GONE }
        assertEquals(setOf("doubt-1", "doubt-2"), (list.adapter as NewAskedDoubtsAdapter).list.map { it.id }.toSet())
    }
}
