/*
 * Shows a practice screen that loads the user's batches and the courses and subjects of the
 * selected batch. Each time the fragment is reported visible it fetches batches over Retrofit,
 * keeps the chosen batch id and name in Prefs, and asks DashBoardViewModel for that batch's
 * courses. Course results fill one RecyclerView, and tapping a course requests its subjects, which
 * are mapped into Courses items for a second list. A CourseBatchEvent received while the fragment
 * is started reloads courses for another batch. onViewCreated clears the stored batch, so the next
 * fetch after the view is created selects the first batch returned.
 */
package com.talnenia.connect.ui.parent.practice

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.chirm.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.customviews.CircularTextView
import com.talnenia.connect.customviews.CourseBatchCustomDialog
import com.talnenia.connect.data.model.courses.Courses
import com.talnenia.connect.data.model.courses.Subject
import com.talnenia.connect.data.model.courses.UserCourses
import com.talnenia.connect.data.model.user.Batche
import com.talnenia.connect.model.batch.ReqUserBatches
import com.talnenia.connect.model.batch.RespUserBatches
import com.talnenia.connect.model.course.CourseOfferedItem
import com.talnenia.connect.model.course.RespBatchWiseCourse
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.ui.parent.practice.courses.CoursesAdapter
import com.talnenia.connect.ui.parent.practice.viewmodel.DashBoardViewModel
import com.talnenia.connect.utils.FirebaseHelper
import com.talnenia.connect.utils.ImageHelper
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.cardlibrary.CardFragmentPagerAdapter
import com.talnenia.connect.utils.events.CourseBatchEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PracticeFragment : Fragment(){

    /**
     * Bound by ButterKnife in onCreateView, shown while batches or courses load and hidden again
     * by the result and error paths.
     */
    @BindView(R.id.pb)
    lateinit var pb:ProgressBar

    private val toolbarHelper by inject<ToolbarHelper>()
    private  var mCardAdapter: CardFragmentPagerAdapter?= null
    private lateinit var mAdapter: CoursesAdapter
    /**
     * Reused across subject results: it is cleared and refilled on each non-null list and then
     * handed to setUpRv.
     */
    private val courseList: MutableList<Courses> = mutableListOf()
    private val dashBoardViewModel: DashBoardViewModel by inject()
    internal val utils: Utils by inject()
    private val myViewModel by inject<DashBoardViewModel>()
    private val imageHelper by inject<ImageHelper>()
    /**
     * Batches from the last successful non-empty fetch; until then it stays empty and the chooser
     * button only shows an error.
     */
    private var batchList:List<Batche> = emptyList()
    /**
     * Created when the fragment is constructed, from ApiUtils rather than through Koin.
     */
    val userService: UserService = ApiUtils.getUserService()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_main, container, false)
        ButterKnife.bind(this,view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Clear the previously selected batch before the batches are fetched again
        Prefs.putString("course_batch_id","")
        Prefs.putString("course_batch_name","")
        // Opens the batch chooser dialog with the currently held batches, and only when a context
        // is still attached.
        requireView().findViewById<CircularTextView>(com.connect.talnenia.R.id.select_course_batch).setOnClickListener {
            if (batchList.isNotEmpty()){
                val courseBatchCustomDialog = CourseBatchCustomDialog()
                context?.let { courseBatchCustomDialog.showDialog(it, batchList) }
            }else {
                utils.showError("No other batches available")
            }
        }

        // Runs for each course result: it hides progress, shows the empty placeholder only when
        // courseOffered is null or empty, and builds a new CoursesAdapter. A tap on a course
        // passes its modelId to getSubjectList, and the result arrives in the subjects observer
        // below.
        val batchListObserver= Observer<RespBatchWiseCourse> { response->
            pb.visibility = View.GONE
            requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.ll_noCourse).visibility = View.GONE
            if (response.courseOffered.isNullOrEmpty()) requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.ll_noCourse).visibility = View.VISIBLE
            mAdapter = CoursesAdapter((response?.courseOffered ?: mutableListOf<CourseOfferedItem>()) as MutableList<CourseOfferedItem>, activity!!, imageHelper, utils.courseId) { item, _ ->
                dashBoardViewModel.getSubjectList(item.modelId)
            }
            // The layout manager and adapter are replaced on every result, so the list always
            // shows only the latest batch's courses.
            requireView().findViewById<RecyclerView>(com.connect.talnenia.R.id.courses_recycler).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            requireView().findViewById<RecyclerView>(com.connect.talnenia.R.id.courses_recycler).adapter = mAdapter
        }
        dashBoardViewModel.courseBatchResult.observe(viewLifecycleOwner,batchListObserver)

        // Any course error shows the placeholder and the same connection message, whatever the
        // error text says.
        val errorObserver = Observer<String?>{error->
            pb.visibility = View.GONE
            requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.ll_noCourse).visibility = View.VISIBLE
            utils.showError("Your internet connection seems lost or weak.Please check.")
        }
        dashBoardViewModel.courseBatchError.observe(viewLifecycleOwner,errorObserver)

        // Each Subject becomes a Courses item with the subject's id and name plus a fixed
        // description, percentage 74 and a fixed image URL. A null list leaves the previous items
        // in courseList. For example, two subjects give two rows, while a non-null empty list
        // clears courseList and takes the empty branch.
        dashBoardViewModel.subjectResultData().observe(viewLifecycleOwner,
                Observer<List<Subject>> {
                    if (it != null){
                        this.courseList.clear()
                        for (sub in it){
                            val courses =Courses()
                            courses.id = sub.id
                            courses.courseName = sub.name
                            courses.desc = "How the universe behaves with"
                            courses.percentage = 74
                            courses.imageUrl = "https://images.pexels.com/photos/1108812/pexels-photo-1108812.jpeg?auto=compress&cs=tinysrgb&dpr=2&h=750&w=1260x"
                            this.courseList.add(courses)
                        }
                    }
                    // setUpRv still runs on the empty path, so the old subject rows are replaced
                    // by an empty adapter rather than left on screen.
                    if (courseList.isEmpty()){
                        requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.ll_noCourse).visibility = View.VISIBLE
                        setUpRv(courseList)
                        utils.showMessage("No subjects found")
                    }else{
                        setUpRv(courseList)
                    }

                })
        // Unlike the course error, this shows the error text itself and logs it under the tag
        // error1.
        dashBoardViewModel.subjectError().observe(viewLifecycleOwner,
                Observer<String> {
                    if (it!=null){
                        Log.i("error1",it)
                        utils.showError(it)
                    }

                })
        myViewModel.courseResultData().observe(viewLifecycleOwner,
                Observer<UserCourses> {

                })
        // Logs under the tag error2 and shows the generic connection message, not the received
        // text.
        myViewModel.subjectError().observe(viewLifecycleOwner,
                Observer<String> {
                    Log.i("error2",it)
                    utils.showError("Your internet connection seems lost or weak.Please check.")
                })
    }

    private fun resetViews(position: Int){
        for (i in 0 until mAdapter.list.size){
            if (position==i){
                mAdapter.list[i].visibility = View.VISIBLE
            }else{
                mAdapter.list[i].visibility = View.GONE
            }
        }
    }

    /**
     * Each time the fragment is reported visible, progress is shown and the batch list is fetched
     * again.
     */
    override fun setMenuVisibility(visible: Boolean) {
        super.setMenuVisibility(visible)
        if (visible){
            pb.visibility = View.VISIBLE
            callFetchBatchesApi()
        }
    }

    /**
     * Builds a fresh SubjectAdapter and listener over the given list on rv_chList each call.
     */
    private fun setUpRv(courseList: List<Courses>) {
        this.requireView().findViewById<RecyclerView>(com.connect.talnenia.R.id.rv_chList).layoutManager = LinearLayoutManager(context)
        this.requireView().findViewById<RecyclerView>(com.connect.talnenia.R.id.rv_chList).adapter = SubjectAdapter(context, courseList, SetUpRvChapterListener(courseList, this))
    }


    private fun dpToPixels(dp: Int, context: Context): Float {
        return dp * context.resources.displayMetrics.density
    }

    /**
     * The request carries the org id from utils and the stored user id, and the header is "Bearer
     * " plus the stored token, which falls back to a single space.
     */
    fun callFetchBatchesApi(){
        val reqUserBatches = ReqUserBatches()
        reqUserBatches.orgId = utils.orgId
        reqUserBatches.userId =    Prefs.getString("user_id","")
        val token = "Bearer "+Prefs.getString("token"," ")
        userService.fetchBatchByOrgId(token,reqUserBatches).enqueue(object : Callback<List<RespUserBatches>>{
            // The toast is wrapped so an exception from it, such as when no context is attached,
            // is printed instead of thrown from the callback.
            override fun onFailure(call: Call<List<RespUserBatches>>, t: Throwable) {
                pb.visibility = View.GONE
                try {
                    Toast.makeText(context, "Your internet connection seems lost or weak.Please check.", Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onResponse(call: Call<List<RespUserBatches>>, response: Response<List<RespUserBatches>>) {
                // This local list shadows the field and is copied into the field only when at
                // least one batch came back.
                val batchList: MutableList<Batche> = ArrayList()
                // Only HTTP 200 is handled, and any other code just hides progress.
                if (response.code()==200){

                    // A null body or a null batch id or name throws here through the !!
                    // assertions.
                    val resp = response.body()!!
                    for (i in 0 until resp.size){
                        val batche =Batche()
                        batche.id= resp[i].batches?._id!!
                        batche.name = resp[i].batches?.name!!
                        batchList.add(batche)
                    }
                    if (batchList.isEmpty()){
                        pb.visibility = View.GONE
                        utils.showMessage("No Batch Found")
                    }else {
                        // Each returned batch id is subscribed as a notification topic of type
                        // "Batch".
                        for (b in batchList) FirebaseHelper.subscribeUserToNotifications("Batch", b.id)
                        // An empty stored id makes the first batch the selection and stores its id
                        // and name. Otherwise the earlier selection is kept. For example, with
                        // batches [A, B] and nothing stored, A is stored and A's courses load; if
                        // B was stored, B's courses load. Progress stays visible until the course
                        // observer hides it.
                        val batch_Id = Prefs.getString("course_batch_id","")
                        if (batch_Id.isEmpty()){
                            Prefs.putString("course_batch_id",batchList[0].id)
                            this@PracticeFragment.batchList =batchList
                            dashBoardViewModel.getBatchWiseCourseList(batchList[0].id)
                            Prefs.putString("course_batch_name",batchList[0].name)
                        }else{
                            this@PracticeFragment.batchList =batchList
                            // The first batch id is used only when the key is absent altogether,
                            // not when it holds an empty string.
                            dashBoardViewModel.getBatchWiseCourseList(Prefs.getString("course_batch_id",batchList[0].id))
                        }
                    }
                } else {
                    pb.visibility = View.GONE
                }
            }

        })
    }

    /**
     * Delivered on the main thread. It shows progress, hides the placeholder and loads courses for
     * the event's batch id without updating the stored batch in Prefs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CourseBatchEvent) {
        pb.visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.ll_noCourse).visibility = View.GONE
        dashBoardViewModel.getBatchWiseCourseList(event.id)
    }


    override fun onStart() {
        super.onStart()
        // Registering here and unregistering in onStop means batch events are delivered only while
        // the fragment is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
}
