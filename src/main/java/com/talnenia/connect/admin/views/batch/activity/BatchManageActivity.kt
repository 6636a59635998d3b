/*
 * Shows the management screen for one batch. It reads the batch, its id and a deleted flag from
 * the launching intent, links the toolbar and option icons to other screens, and fills a two-tab
 * student/faculty pager. Data arrives in a chain. onResume requests the students. The students
 * observer filters them to this organisation, stores them in userList and only then requests the
 * faculty. The faculty observer filters those and rebuilds the pager. onResume also requests the
 * organisation's courses, whose observer shows the courses linked to this batch, and an edit
 * result swaps in the edited batch and reruns setupUI and the course request.
 */
package com.talnenia.connect.admin.views.batch.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.chirm.connect.R
import com.google.android.material.tabs.TabLayoutMediator
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.batch.ReqRestoreBatch
import com.talnenia.connect.admin.model.batch.ReqStudentsInBatch
import com.talnenia.connect.admin.model.batch.RespBatchesInOrganisation
import com.talnenia.connect.admin.model.batch.RespStudentsInBatch
import com.talnenia.connect.admin.model.enquiry.CourseOfferedItem
import com.talnenia.connect.admin.model.enquiry.ReqFetchOrgCourses
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.assignment.activity.AssignmentActivity
import com.talnenia.connect.admin.views.batch.adapter.UserListViewpagerAdapter
import com.talnenia.connect.admin.views.batch.fragment.AddFacultyBottomSheet
import com.talnenia.connect.admin.views.batch.fragment.CourseBottomFragment
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.admin.views.fees.activity.CreateBatchInstallmentActivity
import com.talnenia.connect.admin.views.main.fragment.AdminDeleteConfirmationFragment
import com.talnenia.connect.admin.views.notification.activity.CreateNotificationActivity
import com.talnenia.connect.utils.Utils

import kotlinx.android.synthetic.main.activity_batch_manage.*
import org.koin.android.ext.android.inject

class BatchManageActivity : AppCompatActivity(){

    /**
     * Set from the "is_deleted" extra; setupUI uses it to turn the archive icon into a restore
     * action.
     */
    private var isDeleted: Boolean = false
    private val batchViewModel: BatchViewModel by inject()
    private val utils: Utils by inject()
    /**
     * Tracks whether the bottom options container is shown; it is flipped after every tap on
     * btnExpandOptions.
     */
    private var isExpanded : Boolean = false
    private var batchId = ""
    private var currentBatch : RespBatchesInOrganisation.Batche? = null
    /**
     * Read from Prefs once, when the activity object is built; both user observers compare
     * organisation entries against it, so entries for other organisations are ignored.
     */
    private val orgID = Prefs.getString("my_organization", "")
    /**
     * Reused for every students response: it is cleared, refilled with the users that pass the
     * organisation check, then handed to userList.
     */
    private var studentsList : ArrayList<RespStudentsInBatch.User> = ArrayList()
    private var filteredList : ArrayList<RespStudentsInBatch.User> = ArrayList()
    /**
     * Holds every course returned for the organisation; only those whose ids are listed in
     * currentBatch.courseOffered are shown.
     */
    private val courseList: ArrayList<CourseOfferedItem> = ArrayList()
    /**
     * Indexed by tab position inside the TabLayoutMediator, so its order must match the pages
     * created by UserListViewpagerAdapter.
     */
    private val tabTitles = listOf("Student", "Faculty")
    /**
     * Kept so the previous mediator can be detached before each faculty response installs a new
     * adapter.
     */
    private var tabLayoutMediator: TabLayoutMediator? = null
    /**
     * The listener this activity put into the shared eventListenerInterface; onDestroy compares by
     * identity, so it clears the shared field only while the field still holds this instance's
     * listener.
     */
    private var eventListenerHook: EventListeners? = null

    companion object {
        /**
         * Shared across instances and first assigned when the archive icon is tapped on a batch
         * that is not deleted; onDestroy checks eventListenerHook first, so it reads this field
         * only after it has been set.
         */
        lateinit var eventListenerInterface : EventListeners
        /**
         * Request code for the edit screen; onActivityResult acts on it only together with
         * RESULT_OK.
         */
        val EDIT_BATCH_CODE = 1020
    }

    private var sList = arrayListOf<RespStudentsInBatch.User>()
    private var fList = arrayListOf<RespStudentsInBatch.User>()
    /**
     * Both backing lists go to the pager adapter through this holder; setStudentList and
     * setFacultyList update it before setupViewPager runs.
     */
    private val userList = UserList(sList,fList)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_batch_manage)
        isDeleted = intent.getBooleanExtra("is_deleted",false)
        batchId = intent.getStringExtra("batchID") ?: ""
        currentBatch = intent.getParcelableExtra("current_batch")

        // Must run after the extras are read, because the title, the archive behaviour and every
        // intent built here depend on currentBatch, batchId and isDeleted.
        setupUI()

        //get observers
        val loaderObserver = batchViewModel.batchLoader()
        loaderObserver.observe(this) {

        }

        batchViewModel.batchError().observe(this) {

        }

        // When the response or its users list is null, nothing happens and the faculty request is
        // never sent, so the pager keeps its previous contents.
        batchViewModel.getStudentsInBatch().observe(this){
            if (it != null){
                if (it.users != null){
                    studentsList.clear()
                    if (it.users!!.isNotEmpty()) {
                        for (user in it.users!!) {
                            if (user == null) continue

                            val orgList = user.users?.organisations!!.iterator()

                            // the last organisation entry matching this org decides
                            var canAdd = false
                            // Entries for other organisations leave canAdd unchanged. Example:
                            // entries [orgID active and not self-registered, orgID inactive] end
                            // with canAdd false, because the second match overrides the first.
                            while (orgList.hasNext()){
                                val org = orgList.next()
                                if (org?.orgId == orgID){
                                    if (org?.active!! && !org?.isSelfRegistered!!){
                                        canAdd = true
                                    } else {
                                        canAdd = false
                                    }
                                }
                            }

                            if (canAdd){
                                studentsList.add(user!!)
                            }
                        }
                    }

                    // An empty users list still clears the student tab here and still leads to the
                    // faculty request below.
                    userList.setStudentList(studentsList)

                    // The faculty request is chained after the students, so the pager rebuilt by
                    // the faculty observer always carries the student list just stored.
                    batchViewModel.fetchFacultyInBatch(ReqStudentsInBatch(batchId))
                }
            }
        }

        batchViewModel.getLinkedCoursesInOrganisation().observe(this) {
            if (it != null) {
                if (it.courseOffered!!.isNotEmpty()) {
                    courseList.clear()

                    for (course in it.courseOffered) {
                        if (course == null) continue
                        courseList.add(course)
                    }
                }

                val uniqueCourses = ArrayList<CourseOfferedItem>()
                // Without courses on the current batch, the course row is hidden; otherwise the
                // matching courses keep the order in which the organisation response listed them.
                if (currentBatch != null && currentBatch?.courseOffered?.isNotEmpty()!!) {
                    for (course in courseList) {
                        if (currentBatch?.courseOffered?.contains(course._id)!!) {
                            uniqueCourses.add(course)
                        }
                    }

                    // At most two course names are shown and the rest are counted. Example: five
                    // matching courses show the first two names and tvMore reads "3 More".
                    if (uniqueCourses.isEmpty()) {
                        llBatchContainer.visibility = View.GONE
                    } else if (uniqueCourses.size == 1) {
                        llBatchContainer.visibility = View.VISIBLE
                        tvBatchOne.text = uniqueCourses[0].name
                        llBatchOne.visibility = View.VISIBLE
                        llBatchTwo.visibility = View.GONE
                        tvMore.visibility = View.GONE

                    } else if (uniqueCourses.size == 2) {
                        llBatchContainer.visibility = View.VISIBLE
                        tvMore.visibility = View.GONE
                        tvBatchOne.text = uniqueCourses[0].name
                        llBatchOne.visibility = View.VISIBLE
                        tvBatchTwo.text = uniqueCourses[1].name
                        llBatchTwo.visibility = View.VISIBLE

                    } else if (uniqueCourses.size > 2) {
                        llBatchContainer.visibility = View.VISIBLE
                        tvBatchOne.text = uniqueCourses[0].name
                        llBatchOne.visibility = View.VISIBLE
                        tvBatchTwo.text = uniqueCourses[1].name
                        llBatchTwo.visibility = View.VISIBLE
                        tvMore.text = "${uniqueCourses.size - 2} More"
                        tvMore.visibility = View.VISIBLE

                        // The listener is attached only when there are more than two courses, and
                        // the sheet receives the uniqueCourses list of this particular response.
                        tvMore.setOnClickListener {
                            val arg = CourseBottomFragment(currentBatch?.name, uniqueCourses, this)
                            val dialog = arg
                            dialog.show(supportFragmentManager, "Course List")
                        }
                    }
                } else {
                    llBatchContainer.visibility = View.GONE
                }
            }
        }

        // After a restore, the server message is shown and the screen closes through the default
        // back action.
        batchViewModel.restoreBatchResponse().observe(this) {
            Toast.makeText(this,it.message,Toast.LENGTH_SHORT).show()
            super.onBackPressed()
        }

        //get user response
        batchViewModel.getRespFaculty().observe(this) {
            // Built fresh for each response, unlike studentsList.
            val facultyList: ArrayList<RespStudentsInBatch.User> = ArrayList()
            if (it != null) {
                if (!it.users.isNullOrEmpty()) {
                    for (user in it.users!!) {
                        if (!user?.users?.organisations.isNullOrEmpty()){

                            // A user is added once for each active entry that matches this
                            // organisation, so two such entries would list the same user twice.
                            for (org in user?.users?.organisations!!){
                                if (org!!.orgId == orgID && org.active == true){
                                    facultyList.add(user!!)
                                }
                            }
                        }
                    }
                }
                // Set even when users is empty, so the faculty tab empties; the pager is rebuilt
                // whenever the response is not null.
                userList.setFacultyList(facultyList)

                setupViewPager(userList)
            }
        }
    }

    /**
     * Runs from onCreate and again after an edit result; setOnClickListener keeps one listener per
     * view, so a rerun replaces the earlier handlers rather than adding more.
     */
    private fun setupUI() {
        admin_toolbar.findViewById<TextView>(R.id.tvAdminToolbarHeading).text = getString(R.string.manage_batch)
        admin_toolbar.findViewById<TextView>(R.id.tvAdminToolbarHeading).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f)


        llBack.setOnClickListener {
            super.onBackPressed()
        }

        admin_toolbar.findViewById<ImageView>(R.id.imgDelete).visibility = View.GONE
        admin_toolbar.findViewById<ImageView>(R.id.imgEdit).visibility = View.VISIBLE

        admin_toolbar.findViewById<ImageView>(R.id.imgEdit).setOnClickListener {
            val intent = Intent(this,BatchCreateActivity::class.java)
            intent.putExtra("current_batch",currentBatch)
            intent.putExtra("mode","edit")
            // The edited batch comes back through onActivityResult under EDIT_BATCH_CODE.
            startActivityForResult(intent, EDIT_BATCH_CODE)
        }

        tvBatchTitle.text = currentBatch?.name
        btnExpandOptions.setOnClickListener {
            if (isExpanded){
                clOptionsContainerBottom.visibility = View.GONE
                btnExpandOptions.text = getString(R.string.see_more)
            }else{
                clOptionsContainerBottom.visibility = View.VISIBLE
                btnExpandOptions.text = getString(R.string.see_less)
            }
            isExpanded = !isExpanded
        }

        ivAnnounce.setOnClickListener {
            val intent = Intent(this,BatchAnnouncementActivity::class.java)
            intent.putExtra("batchID",batchId)
            startActivity(intent)
        }

        ivFees.setOnClickListener {
            val intent = Intent(this, CreateBatchInstallmentActivity::class.java)
            intent.putExtra("batchID", batchId)
            startActivity(intent)
        }

        cardView.setOnClickListener {
            val intent = Intent(this,BatchAddStudentsActivity::class.java)
            intent.putExtra("batchID",batchId)
            intent.putExtra("course_batch_name",currentBatch?.name)
            startActivity(intent)
        }

        cardViewFac.setOnClickListener {
            // A new sheet instance is made on each tap; its dismiss callback is attached in
            // onAttachFragment, not here.
            val arg = AddFacultyBottomSheet.newInstance(batchId)

            if (!arg.isVisible){
                arg.show(supportFragmentManager,"Add Faculty")
            }
        }

        ivDuplicateBatch.setOnClickListener {
            val intent = Intent(this,BatchDuplicateActivity::class.java)
            intent.putExtra("batchID",batchId)
            startActivity(intent)
        }

        ivPendingRequests.setOnClickListener {
            utils.showMessage("This has been moved to the dashboard")
        }

        imgActiveDevice.setOnClickListener {
            val intent = Intent(this,ActiveDevicesActivity::class.java)
            intent.putExtra("batchID",batchId)
            startActivity(intent)
        }

        ivNotifications.setOnClickListener {
            val intent = Intent(this,CreateNotificationActivity::class.java)
            intent.putExtra("mode","mode_create_batch")
            intent.putExtra("batchID", batchId)
            startActivity(intent)
        }

        // For a deleted batch, the icon sends a restore request instead of opening the delete
        // dialog; the reply is handled by restoreBatchResponse in onCreate.
        if (isDeleted){
            ivArchiveBatch.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_restore))
            textView11.text = getString(R.string.restore_batch)

            ivArchiveBatch.setOnClickListener {
                callRestoreBatchAPI()
            }
        }else {
            ivArchiveBatch.setOnClickListener {
                val dialog = AdminDeleteConfirmationFragment(batchId, this)
                dialog.show(supportFragmentManager,"Delete Batch")
                // Publishes a listener through the shared companion field and remembers it, so
                // onDestroy can tell whether the field still belongs to this activity.
                eventListenerInterface = SetupUIEventListener(this).also { eventListenerHook = it }
            }
        }

        ivHomework.setOnClickListener {
            val intent = Intent(this,AssignmentActivity::class.java)
            intent.putExtra("batchID",batchId)
            intent.putExtra("batch_flag",true)
            startActivity(intent)
        }
    }

    /**
     * Called from onResume and when the faculty sheet is dismissed; its reply starts the chain of
     * students, then faculty, then pager.
     */
    private fun callFetchStudentsAPI(){
        val reqStudentsInBatch = ReqStudentsInBatch(batchId!!)
        batchViewModel.fetchStudentsInBatch(reqStudentsInBatch)
    }

    private fun callRestoreBatchAPI(){
        val req = ReqRestoreBatch(listOf(batchId))
        batchViewModel.restoreBatch(req)
    }

    /**
     * Reads the organisation id from Prefs again at call time rather than reusing orgID.
     */
    private fun callLinkedCoursesAPI() {
        val orgid = Prefs.getString("my_organization", "")
        val reqLinkedCourses = ReqFetchOrgCourses(orgid)
        batchViewModel.fetchLinkedCoursesInOrg(reqLinkedCourses)
    }

    private fun setupViewPager(userList: UserList) {

        //setup viewpager adapter
        tabLayoutMediator?.detach()
        // The previous mediator is detached first, because a TabLayoutMediator is bound to the
        // adapter it was attached with.
        viewPagerUserList.adapter = UserListViewpagerAdapter(this,userList,batchId)

        //setup tablayout
        tabLayoutMediator = TabLayoutMediator(tabLayoutUserList ,viewPagerUserList)
        {tab, position ->
            tab.text = tabTitles[position]

        }
        tabLayoutMediator?.attach()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Other request codes and cancelled edits are ignored, so the batch shown stays unchanged.
        if (requestCode == EDIT_BATCH_CODE && resultCode == Activity.RESULT_OK) {
            currentBatch = data?.getParcelableExtra("current_batch")
            batchId = data?.getStringExtra("batchID").toString()
            // setupUI reruns so the title and all intents use the edited batch and id; the course
            // request refreshes the course row for the new course ids.
            setupUI()
            callLinkedCoursesAPI()
        }
    }

    /**
     * Also called for sheets that the fragment manager restores after the activity is recreated,
     * so the dismiss callback is attached again in that case.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)

        if (fragment is AddFacultyBottomSheet) {
            fragment.setDismissCallback(object :
                AddFacultyBottomSheet.SheetDismissCallBack {
                override fun onDismiss() {
                    callFetchStudentsAPI()
                }
            })
        }
    }

    /**
     * Runs on every return to the foreground, so coming back from add-students, duplicate or other
     * screens refreshes both tabs and the course row.
     */
    override fun onResume() {
        super.onResume()
        callFetchStudentsAPI()
        callLinkedCoursesAPI()
    }

    override fun onDestroy() {
        super.onDestroy()
        batchViewModel.disposeElements()
        // The shared field is reset to an empty EventListeners only when it still holds this
        // instance's listener, so a listener installed later by another instance is kept.
        if (eventListenerHook != null && eventListenerInterface === eventListenerHook) {
            eventListenerInterface = object : EventListeners {}
        }
        eventListenerHook = null
    }
}
