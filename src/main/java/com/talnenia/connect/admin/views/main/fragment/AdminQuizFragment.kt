/*
 * Runs the admin quiz screen, which has a batch spinner, a five-tab pager of quiz lists and an
 * expandable group of create-quiz buttons. When the view is created it asks the batch view model
 * to load batches by the stored user role. Whichever LiveData then fires rebuilds batchList and
 * the spinner adapter together, so spinner position N maps to batchList[N]. Picking a batch saves
 * its id in Prefs and posts a BatchEvent on EventBus, and the fragment is registered there from
 * onStart to onStop. Each create option first toggles the button group through onAddButtonClicked,
 * then opens QuizCreateInfoActivity with an "incoming" mode string.
 */
package com.talnenia.connect.admin.views.main.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.connect.talnenia.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.attendance.BatchesItem
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.admin.views.quiz.adapter.AdminQuizPagerAdapter
import com.talnenia.connect.admin.views.quiz.viewmodel.AdminQuizViewModel
import com.talnenia.connect.quiz.route.RouteManager
import com.talnenia.connect.quizrevamp.create.activity.QuizCreateInfoActivity
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.BatchEvent
import com.talnenia.connect.utils.events.RefreshQuiz
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

class AdminQuizFragment : Fragment() {

    private val adminQuizViewModel: AdminQuizViewModel by inject()
    var adminQuizPagerAdapter: AdminQuizPagerAdapter? = null
    var batchAdpater: ArrayAdapter<String>? = null
    /**
     * False while the create options are hidden. onAddButtonClicked passes the old value to
     * setVisibility and setAnimation and only then flips it.
     */
    var clicked = false
    private val batchViewModel: BatchViewModel by inject()
    private val utils: Utils by inject()

    /**
     * These animations are loaded on first use, which needs an attached context. setAnimation is
     * the first place that touches them, and it only runs from click handlers after the view
     * exists.
     */
    private val rotateOpen: Animation by lazy {
        AnimationUtils.loadAnimation(context, com.chirm.connect.R.anim.rotate_open_anim)
    }
    private val rotateClose: Animation by lazy {
        AnimationUtils.loadAnimation(context, com.chirm.connect.R.anim.rotate_close_anim)
    }
    private val fromBottom: Animation by lazy {
        AnimationUtils.loadAnimation(context, com.chirm.connect.R.anim.from_bottom_anim)
    }
    private val toBottom: Animation by lazy {
        AnimationUtils.loadAnimation(context, com.chirm.connect.R.anim.to_bottom_anim)
    }
    /**
     * Holds the batches behind the spinner, in the same order as its entries. Each observer
     * replaces the whole list instead of adding to it, so stale batches from an earlier load never
     * stay.
     */
    var batchList: ArrayList<BatchesItem>? = ArrayList<BatchesItem>()
    /**
     * The id of the last selected batch. On the faculty path, picking the synthetic All entry sets
     * it to "1".
     */
    var batchid: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(com.chirm.connect.R.layout.fragment_admin_quiz, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // role 2 loads all batches of the organisation, role 3 only the faculty's own batches
        when (Prefs.getInt("user_role", 2)) {

            2 -> {
                batchViewModel.fetchAllBatchesInOrg()
            }
            3 -> {
                batchViewModel.fetchFacultyBatches()
            }
        }
        utils.sendDataToSegment(
            null, "Click on Manage Quiz in Dashboard", requireContext()
        )
        // Faculty path: a synthetic "All" entry with _id "1" goes first. For batches A and B the
        // spinner shows All, A, B, and position 0 selects id "1". Only name and id are copied into
        // new BatchesItem objects.
        batchViewModel.facultyBatches.observe(viewLifecycleOwner) {
            batchList = ArrayList<BatchesItem>()

            val batchesItem = BatchesItem()
            batchesItem.name = "All"
            batchesItem._id = "1"
            batchList!!.add(batchesItem)
            var i = 0
            while (i < it.size) {
                val batchesItemItem = BatchesItem()
                batchesItemItem.name = it.get(i).name
                batchesItemItem._id = it.get(i).id
                batchList!!.add(batchesItemItem)
                i++
            }
            // Names are copied in batchList order, so adapter positions line up with batchList
            // indices. A null name throws at the !! here.
            val batchNames = ArrayList<String>()
            batchNames.add(batchList!![0].name!!)
            var j = 1
            while (j < batchList!!.size) {
                batchNames.add(batchList!![j].name!!)
                j++
            }
            batchAdpater = ArrayAdapter(
                requireContext(),
                android.R.layout.simple_spinner_item,
                batchNames
            )
            batchAdpater!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            requireView().findViewById<Spinner>(R.id.spQuizBatches).setAdapter(batchAdpater)
        }

        // Org path: there is no All entry, and only batches whose deletedAt is null are kept. Each
        // kept batch is added to both lists in the same step, so the indices stay paired. For
        // example, [A, B (deleted), C] gives spinner entries A, C and batchList [A, C].
        batchViewModel.orgBatches.observe(viewLifecycleOwner) {
            batchList = ArrayList<BatchesItem>()
            val name = ArrayList<String>()
            for (i in it.batches!!.indices) {
                if (it.batches!![i]!!.deletedAt == null) {
                    batchList!!.add(it.batches!![i]!!)
                    name.add(it.batches!![i]!!.name!!)
                }
            }
            batchAdpater = ArrayAdapter(
                requireContext(),
                android.R.layout.simple_spinner_item,
                name
            )
            batchAdpater!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            requireView().findViewById<Spinner>(R.id.spQuizBatches).setAdapter(batchAdpater)
        }


        // The selected position is used as an index into batchList. This works only because both
        // observers build the names and batchList in the same order. The id is saved under
        // "current_batch_id" in Prefs and then broadcast as a BatchEvent.
        requireView().findViewById<Spinner>(R.id.spQuizBatches)
            .setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    batchid = batchList?.get(position)?._id!!
                    Prefs.putString("current_batch_id", batchid)
                    EventBus.getDefault().post(BatchEvent(batchid))
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            })



        // The main button only opens or closes the option group. The option handlers below also
        // call onAddButtonClicked before they navigate, so choosing an option flips the group
        // back.
        requireView().findViewById<FloatingActionButton>(R.id.btCreateQuiz).setOnClickListener(View.OnClickListener { v: View? ->
            onAddButtonClicked()
        })


        // Each creation mode has both a row and a small button, and both do the same thing. The
        // "incoming" extra tells QuizCreateInfoActivity which mode to start: BULKUPLOAD,
        // AUTOGENERATE or MANUAL.
        requireView().findViewById<RelativeLayout>(R.id.rlBulkUpload).setOnClickListener(View.OnClickListener { v: View? ->
            onAddButtonClicked()
            val bundle = Bundle()
            bundle.putString("incoming", "BULKUPLOAD")
            RouteManager.startNewActivity(requireContext(), bundle, QuizCreateInfoActivity::class.java)
        })

        requireView().findViewById<RelativeLayout>(R.id.rlAutoGenerate).setOnClickListener(View.OnClickListener { v: View? ->
            onAddButtonClicked()
            val bundle = Bundle()
            bundle.putString("incoming", "AUTOGENERATE")
            RouteManager.startNewActivity(requireContext(), bundle, QuizCreateInfoActivity::class.java)
        })

        requireView().findViewById<RelativeLayout>(R.id.rlAddManually).setOnClickListener(View.OnClickListener { v: View? ->
            onAddButtonClicked()
            val bundle = Bundle()
            bundle.putString("incoming", "MANUAL")
            RouteManager.startNewActivity(requireContext(), bundle, QuizCreateInfoActivity::class.java)
        })

        requireView().findViewById<FloatingActionButton>(R.id.btBulkUpload).setOnClickListener(View.OnClickListener { v: View? ->
            onAddButtonClicked()
            val bundle = Bundle()
            bundle.putString("incoming", "BULKUPLOAD")
            RouteManager.startNewActivity(requireContext(), bundle, QuizCreateInfoActivity::class.java)
        })

        requireView().findViewById<FloatingActionButton>(R.id.btAutoGenerate).setOnClickListener(View.OnClickListener { v: View? ->
            onAddButtonClicked()
            val bundle = Bundle()
            bundle.putString("incoming", "AUTOGENERATE")
            RouteManager.startNewActivity(requireContext(), bundle, QuizCreateInfoActivity::class.java)
        })

        requireView().findViewById<FloatingActionButton>(R.id.btAddManually).setOnClickListener(View.OnClickListener { v: View? ->
            onAddButtonClicked()
            val bundle = Bundle()
            bundle.putString("incoming", "MANUAL")
            RouteManager.startNewActivity(requireContext(), bundle, QuizCreateInfoActivity::class.java)
        })


        // The progress bar is hidden here without any condition, at the same moment the listeners
        // are set up.
        requireView().findViewById<ProgressBar>(R.id.pbQuiz).visibility = View.GONE

        setQuizAdapter()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Builds the pager with the hosting activity as its owner and links it to the tab strip.
     * Titles are set for positions 0 to 4 in the order Ongoing, Upcoming, Completed, Deleted,
     * Draft. Any other position would get no title.
     */
    fun setQuizAdapter() {
        adminQuizPagerAdapter =
            AdminQuizPagerAdapter(activity)
        requireView().findViewById<ViewPager2>(R.id.quizViewPager).adapter = adminQuizPagerAdapter

        TabLayoutMediator(
            requireView().findViewById<TabLayout>(R.id.quizTab),
            requireView().findViewById<ViewPager2>(R.id.quizViewPager)
        ) { tab, position ->
            when (position) {
                0 -> {
                    tab.text = "Ongoing"
                }
                1 -> tab.text = "Upcoming"

                2 -> tab.text = "Completed"

                3 -> tab.text = "Deleted"
                4 -> tab.text = "Draft"
             }
        }.attach()

        // With five tabs, an offscreen limit of 4 means every other page is within reach of
        // whichever page is shown. So all five pages stay created, not just the neighbours.
        requireView().findViewById<ViewPager2>(R.id.quizViewPager).setOffscreenPageLimit(4)
    }


    /**
     * Applies the visibility and animations for the current state, then flips clicked. The first
     * call (clicked false) expands the group, and the next call collapses it. Calls from the
     * option handlers follow the same alternation.
     */
    fun onAddButtonClicked() {
        setVisibility(clicked)
        setAnimation(clicked)
        clicked = !clicked
    }

    /**
     * When clicked is false, the three option rows and the overlay are shown. When true, the rows
     * become INVISIBLE, which keeps their layout space, and the overlay becomes GONE, which gives
     * its space up.
     */
    fun setVisibility(clicked: Boolean) {
        if (!clicked) {
            requireView().findViewById<RelativeLayout>(R.id.rlBulkUpload).visibility =
                View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rlAutoGenerate).visibility =
                View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rlAddManually).visibility =
                View.VISIBLE
            requireView().findViewById<View>(R.id.vOverlay).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rlBulkUpload).visibility =
                View.INVISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rlAutoGenerate).visibility =
                View.INVISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rlAddManually).visibility =
                View.INVISIBLE
            requireView().findViewById<View>(R.id.vOverlay).visibility = View.GONE
        }
    }

    /**
     * Uses the same flag as setVisibility. False slides the three option buttons up from the
     * bottom and rotates the main button open. True plays the matching slide-down and rotate-close
     * animations.
     */
    fun setAnimation(clicked: Boolean) {
        if (!clicked) {
            requireView().findViewById<FloatingActionButton>(R.id.btBulkUpload).startAnimation(
                fromBottom
            )
            requireView().findViewById<FloatingActionButton>(R.id.btAutoGenerate).startAnimation(
                fromBottom
            )
            requireView().findViewById<FloatingActionButton>(R.id.btAddManually).startAnimation(
                fromBottom
            )
            requireView().findViewById<FloatingActionButton>(R.id.btCreateQuiz).startAnimation(
                rotateOpen
            )
        } else {
            requireView().findViewById<FloatingActionButton>(R.id.btBulkUpload).startAnimation(
                toBottom
            )
            requireView().findViewById<FloatingActionButton>(R.id.btAutoGenerate).startAnimation(
                toBottom
            )
            requireView().findViewById<FloatingActionButton>(R.id.btAddManually).startAnimation(
                toBottom
            )
            requireView().findViewById<FloatingActionButton>(R.id.btCreateQuiz).startAnimation(
                rotateClose
            )
        }
    }

    /**
     * EventBus delivers to an object only while it is registered. Events posted after onStop and
     * before the next onStart do not reach this fragment's subscriber.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RefreshQuiz) {
    }
}
