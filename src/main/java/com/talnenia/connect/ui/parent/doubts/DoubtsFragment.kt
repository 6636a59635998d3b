/*
 * Builds the doubts screen as a tabbed pager with fixed Ask and Browse pages, a My Doubts page,
 * then one page for each subject that has an id. Loading is chained: fetchMyDoubts is called at
 * view creation, each myDoubtsData emission requests all subjects, and the subjects result
 * replaces the first pager adapter and renames the subject tabs. The subject list is also saved in
 * Hawk under "subject_list". The announcement and ask-doubt screens open from click listeners, and
 * a DoubtsAskEvent received while started also opens the ask-doubt screen.
 */
package com.talnenia.connect.ui.parent.doubts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.tabs.TabLayout
import com.ogaclejapan.smarttablayout.utils.v4.Bundler
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.orhanobut.hawk.Hawk
import com.talnenia.connect.customviews.SquareButton
import com.talnenia.connect.data.model.courses.Subjects
import com.talnenia.connect.ui.parent.announcements.AnnouncementActivity
import com.talnenia.connect.ui.parent.doubts.askdoubts.AskDoubtActivity
import com.talnenia.connect.ui.parent.doubts.mydoubts.MyDoubtsFragment
import com.talnenia.connect.ui.parent.doubts.subjectdoubt.SubjectDoubtFragment
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.DoubtsAskEvent
import com.talnenia.connect.utils.events.FabEvent
import com.talnenia.connect.views.doubt.BrowseDoubtsFragment
import com.talnenia.connect.views.doubt.NewAskDoubtFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

class DoubtsFragment : Fragment() {

    private val toolbarHelper: ToolbarHelper by inject()
    private val utils: Utils by inject()
    private val doubtsViewModel: DoubtsViewModel by inject()
    /**
     * This pager is set before the subjects arrive; once they do, the ViewPager gets a
     * FragmentPagerItemAdapter and this field no longer matches it.
     */
    internal lateinit var viewPagerAdapter: DoubtsPager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_doubts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any subject load error shows one fixed connection message; the error value itself is
        // ignored.
        doubtsViewModel.subjectError().observe(viewLifecycleOwner){
            utils.showError("Your internet connection seems lost or weak.Please check.")
        }

        var list=ArrayList<Subjects>()
        var subjects=Subjects()
        subjects.name="MY DOUBTS"
        subjects.id=""

        list.add(0,subjects)
        viewPagerAdapter= DoubtsPager(childFragmentManager,2)
        requireView().findViewById<ViewPager>(ViewIds.viewpager).adapter=viewPagerAdapter
        // Links the tab strip to the ViewPager so the tabs follow whichever adapter it holds,
        // including the one set later.
        requireView().findViewById<TabLayout>(ViewIds.viewpagertab).setupWithViewPager(requireView().findViewById(ViewIds.viewpager))

        doubtsViewModel.myDoubtsData().observe(viewLifecycleOwner){

            doubtsViewModel.getAllSubjects()
            // Clearing earlier observers first leaves one subjects observer even when myDoubtsData
            // emits several times, so the pages are not rebuilt once per stale observer.
            doubtsViewModel.allSubjectResult().removeObservers(viewLifecycleOwner)
            doubtsViewModel.allSubjectResult().observe(viewLifecycleOwner) { list ->
                val pages = FragmentPagerItems.with(context)
                    .add("Ask a doubt",NewAskDoubtFragment::class.java)
                    .add("Browse Doubts",BrowseDoubtsFragment::class.java)
                // Page order is Ask (0), Browse (1), My Doubts (2), then subjects from 3 on; the
                // "not_important" titles are replaced in the posted block below.
                pages.add("not_important", MyDoubtsFragment::class.java, Bundler().putString("subjectId","MY DOUBTS").get())
                // A null list changes nothing, and the first pager stays in place.
                if(list!=null){
                    Hawk.put("subject_list",list)
                    for(subjects in list){
                        // A subject with a null or empty id gets no page, so the tab renaming
                        // below must skip it too to keep titles lined up.
                        if(subjects.id.orEmpty().isNotEmpty()){
                            pages.add("not_important",SubjectDoubtFragment::class.java, Bundler().putString("subjectId",subjects.id).get())
                        }
                    }
                    val adapter = FragmentPagerItemAdapter(childFragmentManager,pages.create())
                    requireView().findViewById<ViewPager>(ViewIds.viewpager).adapter=adapter

                    // The limit is at least the page count minus one, so every page stays loaded.
                    // Three subjects with ids give six pages and a limit of five.
                    requireView().findViewById<ViewPager>(ViewIds.viewpager).offscreenPageLimit =
                        list.size + 2
                    val subjectList = list.toMutableList()
                    val subjects = Subjects()
                    subjects.name = "MY DOUBTS"
                    subjects.id = ""

                    subjectList.add(0, subjects)
                    // Runs after the current main-thread work, once the tabs for the new adapter
                    // are in place.
                    requireView().findViewById<TabLayout>(ViewIds.viewpagertab).post {
                        // The pages after "ask" and "browse" are named: my doubts, then each subject that has a page.
                        val tabs = view.findViewById<TabLayout>(ViewIds.viewpagertab)
                        // Example: Math (id "m"), Art (id ""), Physics (id "p") filter to [MY
                        // DOUBTS, Math, Physics], naming tabs 2, 3 and 4 to match the pages added
                        // above.
                        subjectList.filterIndexed { i, s -> i == 0 || s.id.isNotEmpty() }
                            .forEachIndexed { i, s -> tabs.getTabAt(i + 2)?.text = s.name }
                    }
                }

            }

        }
        // The subject pages are built once the student's own doubts have arrived; ask for them here.
        doubtsViewModel.fetchMyDoubts()

        requireView().findViewById<ImageView>(ViewIds.imgAnnoncement).setOnClickListener {
            utils.startNewActivity(
                context!!,
                null, AnnouncementActivity::class.java
            )
        }

        requireView().findViewById<SquareButton>(ViewIds.floating_action_button).setOnClickListener {
            utils.startNewActivity(
                context!!,
                null, AskDoubtActivity::class.java
            )
        }
    }


    override fun onResume() {
        super.onResume()
        // When set, the subjects are requested again, and the observer attached in the
        // myDoubtsData callback rebuilds the pager; the flag is not cleared here.
        if (Constants.RELOAD_DOUBTS) {
            doubtsViewModel.getAllSubjects()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: DoubtsAskEvent) {
        utils.startNewActivity(
            context!!,
            null, AskDoubtActivity::class.java
        )
    }

    override fun onStart() {
        super.onStart()
        // Paired with unregister in onStop, so DoubtsAskEvent opens the ask screen only while the
        // fragment is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: FabEvent) {
    }
}
