/*
 * Collects a quiz's schedule and sends it through QuizViewModel.updateQuizTiming. The schedule is
 * either one start and end time for every batch of the organization, or separate time windows for
 * groups of picked batches. batchList holds the batches of each group and timingList holds the
 * window at the same index, optionCount counts the groups, and duplicateBatches is the pool of
 * batches not yet placed in a group. The toggle group switches modes and resets this state, and
 * the adapter reports taps through BatchSettingsListener flags that open the batch picker or the
 * date-then-time dialogs. Those dialogs write into the lists before the adapter or the header text
 * views are redrawn, and a successful save opens the publish screen with the same quiz id.
 */
package com.talnenia.connect.quizrevamp.settings.activity

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.abdeveloper.library.MultiSelectDialog
import com.abdeveloper.library.MultiSelectModel
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.textview.MaterialTextView
import com.talnenia.connect.admin.model.attendance.BatchesItem
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.quizrevamp.model.create.BatchTimingsItem
import com.talnenia.connect.quizrevamp.model.create.ReqUpdateQuizTiming
import com.talnenia.connect.quizrevamp.model.create.Timing
import com.talnenia.connect.quizrevamp.model.create.TimingMetaData
import com.talnenia.connect.quizrevamp.settings.adapter.AdapterQuizBatchTiming
import com.talnenia.connect.quizrevamp.utils.BatchSettingsListener
import com.talnenia.connect.quizrevamp.viewmodel.QuizViewModel
import com.talnenia.connect.utils.TimeUtility
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class QuizBatchSettingsActivity : AppCompatActivity() {
    private val quizViewModel: QuizViewModel by inject()
    private val batchViewModel: BatchViewModel by inject()

    /**
     * Every batch of the organization as last delivered by getOrgBatches; the all-batches request
     * sends the ids of all of them.
     */
    var originalBatches = ArrayList<BatchesItem>()
    /**
     * Pool of batches not assigned to any group in specific-batches mode; the picker, tag removal
     * and group removal move batches between this pool and the batchList entries.
     */
    var duplicateBatches = ArrayList<BatchesItem>()

    /**
     * One list of chosen batches per group; index i pairs with timingList[i], and both grow
     * together in setBatchRv and addOption and shrink together when a group is deleted.
     */
    var batchList = ArrayList<ArrayList<BatchesItem>>()
    var timingList = ArrayList<Timing>()
    var adapterQuizBatchTiming: AdapterQuizBatchTiming? = null
    /**
     * Number of groups, so optionCount - 1 indexes the last group, which addOption and the Next
     * button validate. It reaches the adapter only once, as an Int value at construction, so later
     * changes reach the adapter only through addNewItems and remove.
     */
    var optionCount = 1
    /**
     * True in all-batches mode, where only timingList[0] is used and batch ids come from
     * originalBatches.
     */
    var allBatches = true
    var timingData = Timing()
    /**
     * Parent position of the last adapter tap; flags 3 and 4 open their dialogs for this group.
     */
    var position = 0
    /**
     * Quiz being scheduled, read from the "quizid" extra, which defaults to 0 when the extra is
     * absent.
     */
    var quizId: Long = 0
    private val utils: Utils by inject()

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz_batch_settings)


        val tvHeading: TextView = findViewById<TextView>(ViewIds.tvHeading)
        tvHeading.setText("Schedule Batch Timing")

        val btBack: ImageView = findViewById<ImageView>(ViewIds.bt_back)
        btBack.setOnClickListener {
            onBackPressed()
        }

        // The initial layout matches the all-batches button: the single start/end pair is shown,
        // and the group list and add button are hidden.
        val llAllBatchTimimg: LinearLayout = findViewById<LinearLayout>(ViewIds.llAllBatchTimimg)
        llAllBatchTimimg.visibility = View.VISIBLE
        val rvBathcTiming: RecyclerView = findViewById<RecyclerView>(ViewIds.rvBatchTiming)
        rvBathcTiming.visibility = View.GONE
        val btAddOption: LinearLayout = findViewById<LinearLayout>(ViewIds.btAddOption)
        btAddOption.visibility = View.GONE



        // Starts in all-batches mode; setBatchRv further down then adds the first empty group and
        // Timing, so timingList[0] exists before any date is tapped.
        batchList.clear()
        timingList.clear()
        duplicateBatches.clear()
        optionCount = 1
        allBatches = true


        quizId = intent.getLongExtra("quizid", 0)
        // The observer replaces originalBatches and refills the pool with a new list holding the
        // same BatchesItem objects, so the two lists can change size independently but share their
        // items.
        batchViewModel.fetchAllBatchesInOrg()
        batchViewModel.getOrgBatches().observe(this) {
            originalBatches.clear()
            originalBatches = it.batches as ArrayList<BatchesItem>
            duplicateBatches = ArrayList(originalBatches)

        }



        val tvSettingsStartDate: MaterialTextView =
            findViewById<MaterialTextView>(ViewIds.tvSettingsStartDate)
        // After the all-batches button has emptied timingList, this re-creates the single entry
        // that the dialog writes into at index 0.
        tvSettingsStartDate.setOnClickListener {
            //Show Calender
            if (timingList.isEmpty()) timingList.add(Timing())
            val calendarr = Calendar.getInstance()
            showDateTimeDialog_one(0, calendarr)
        }


        //For end date
        val tvSettingsEndDate: MaterialTextView =
            findViewById<MaterialTextView>(ViewIds.tvSettingsEndDate)
        tvSettingsEndDate.setOnClickListener {


            // The end picker needs a start first, because its minimum date comes from the start's
            // Calendar and the end is compared against the start's utc string.
            if (timingList.isNotEmpty() && timingList[0].start_time != null && !timingList[0].start_time?.utc?.isBlank()!!) {
                showDateTimeDialog_Two(0)
            } else {
                Toast.makeText(this, "Please select start date", Toast.LENGTH_SHORT).show()
            }


        }


        //Button Click Listener
        val toggleGroup = findViewById<MaterialButtonToggleGroup>(ViewIds.toggleGroup)
        toggleGroup.addOnButtonCheckedListener(object :
                MaterialButtonToggleGroup.OnButtonCheckedListener {
                override fun onButtonChecked(
                        group: MaterialButtonToggleGroup?, checkedId: Int, isChecked: Boolean
                ) {
                    // Branches on the group's checked button rather than on the callback's
                    // checkedId; when no button is checked, neither branch runs.
                    when (group?.checkedButtonId) {
                        R.id.btOne -> {
                            val tvInfo: MaterialTextView = findViewById<MaterialTextView>(ViewIds.tvInfo)
                            tvInfo.setText("Schedule quiz for all batches")
                            val llAllBatchTimimg: LinearLayout =
                                    findViewById<LinearLayout>(ViewIds.llAllBatchTimimg)
                            llAllBatchTimimg.visibility = View.VISIBLE
                            val rvBathcTiming: RecyclerView =
                                findViewById<RecyclerView>(ViewIds.rvBatchTiming)
                            rvBathcTiming.visibility = View.GONE
                            val btAddOption: LinearLayout =
                                    findViewById<LinearLayout>(ViewIds.btAddOption)
                            btAddOption.visibility = View.GONE

                            // Switching to all batches discards every earlier pick: both header
                            // texts are blanked and all three lists are emptied. timingList stays
                            // empty until the start-date click adds a new entry.
                            val tvSettingsEndDate: MaterialTextView =
                                    findViewById<MaterialTextView>(ViewIds.tvSettingsEndDate)
                            tvSettingsEndDate.setText("")
                            val tvSettingsStartDate: MaterialTextView =
                                    findViewById<MaterialTextView>(ViewIds.tvSettingsStartDate)
                            tvSettingsStartDate.setText("")

                            if (timingList.isEmpty()) timingList.add(Timing())

                            batchList.clear()
                            timingList.clear()
                            duplicateBatches.clear()

                            optionCount = 1
                            allBatches = true
                        }

                        R.id.btTwo -> {
                            val tvInfo: MaterialTextView = findViewById<MaterialTextView>(ViewIds.tvInfo)
                            tvInfo.setText("Schedule quiz for specific batches")
                            val llAllBatchTimimg: LinearLayout =
                                    findViewById<LinearLayout>(ViewIds.llAllBatchTimimg)
                            llAllBatchTimimg.visibility = View.GONE
                            val rvBathcTiming: RecyclerView =
                                findViewById<RecyclerView>(ViewIds.rvBatchTiming)
                            rvBathcTiming.visibility = View.VISIBLE
                            val btAddOption: LinearLayout =
                                    findViewById<LinearLayout>(ViewIds.btAddOption)
                            btAddOption.visibility = View.VISIBLE
                            // Specific mode starts over with the full organization list as the
                            // pool and one empty group, which setBatchRv creates.
                            batchList.clear()
                            timingList.clear()
                            duplicateBatches.clear()
                            duplicateBatches = ArrayList(originalBatches)
                            optionCount = 1
                            allBatches = false
                            setBatchRv()
                        }
                    }
                }
            })


        // The adapter reports taps by flag: 1 opens the batch picker for a group, 2 removes one
        // batch tag, 3 and 4 pick the start and end, and 5 deletes the whole group.
        adapterQuizBatchTiming = AdapterQuizBatchTiming(this, optionCount,
                object : BatchSettingsListener {
                    override fun click(parentPos: Int, childPosition: Int, flag: Int) {

                        position = parentPos
                        when (flag) {
                            1 -> {
                                //way is to check local list for selected id and send correct selected id as props
                                val localList = ArrayList<BatchesItem>()
                                //Based on selection we will have to decide whcih thing goes where
                                if (batchList.isNotEmpty()) {
                                    // The picker list puts the group's current batches first,
                                    // still marked selected from the last submit, so
                                    // getPreSelectedId checks them; unassigned batches follow.
                                    for (batch in batchList[parentPos]) {
                                        localList.add(batch)
                                    }
                                }


                                duplicateBatches.forEach {

                                    // newItem is reassigned to the pool's own object, so
                                    // isSelected is cleared on the shared BatchesItem rather than
                                    // on a copy; this also resets batches that went back to the
                                    // pool still marked selected.
                                    var newItem = BatchesItem()
                                    newItem = it
                                    newItem.isSelected = false
                                    localList.add(newItem)
                                }

                                showMultiSelectDialog(parentPos, localList)
                            }

                            2 -> {
                                // Moves the tapped batch from the group back to the pool; its
                                // isSelected flag stays true until the picker next clears it.
                                duplicateBatches.add(batchList[parentPos].removeAt(childPosition))
                                adapterQuizBatchTiming!!.showTags(parentPos, batchList[parentPos])
                            }

                            3 -> {
                                //Show Calender
                                val calendarr = Calendar.getInstance()
                                showDateTimeDialog_one(position, calendarr)
                            }

                            4 -> {

                                // Same precondition as the header end date, applied to this
                                // group's entry.
                                if (timingList[position].start_time != null && !timingList[position].start_time?.utc?.isBlank()!!) {
                                    showDateTimeDialog_Two(position)
                                } else {
                                    Toast.makeText(
                                        this@QuizBatchSettingsActivity,
                                        "Please select start date",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                            5 -> {
                                // Returns the group's batches to the pool and drops its Timing at
                                // the same index, so batchList and timingList stay aligned; later
                                // groups shift down by one.
                                duplicateBatches.addAll(batchList.removeAt(parentPos))
                                timingList.removeAt(parentPos)
                                --optionCount


                                adapterQuizBatchTiming!!.remove(parentPos)
                            }

                        }
                    }
                })



        // Must run after the adapter is created, since it attaches adapterQuizBatchTiming and
        // calls refreshUi on it through !!.
        setBatchRv()

        if (quizViewModel != null) {
            // Errors from quiz requests, including the save below, are shown as toasts.
            quizViewModel.quizError()?.observe(this) {

                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()

            }
        }



        // Reply to the updateQuizTiming call in storeSetting; each success opens the publish
        // screen with the same quiz id, without finishing this one.
        quizViewModel.respUpdateQuizTimingSuccess().observe(this) {
            Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
            val intent = Intent(this, QuizPublishActivity::class.java)
            intent.putExtra("quizid", quizId)
            startActivity(intent)

        }

        // btAddOption is the view looked up near the top of onCreate.
        btAddOption.setOnClickListener {
            addOption()
        }




        val btNext: MaterialButton = findViewById<MaterialButton>(ViewIds.btFinalStep)
        btNext.setOnClickListener {

            // Only the last entry is checked here; earlier groups passed the same checks in
            // addOption before the next group was added. In all-batches mode the short-circuit on
            // allBatches keeps batchList, which may be empty, from being indexed.
            if (timingList.isNotEmpty()) {
                if (timingList[timingList.size - 1].start_time != null && timingList[timingList.size - 1].end_time != null) {
                    if (!timingList[timingList.size - 1].start_time?.utc.isNullOrBlank() && !timingList[timingList.size - 1].end_time?.utc.isNullOrBlank()) {
                        if (!allBatches && batchList[optionCount - 1].isEmpty()) {
                            Toast.makeText(this, "Select atleast 1 batch", Toast.LENGTH_SHORT).show()
                        } else {
                            storeSetting()
                        }
                    } else {
                        Toast.makeText(this, "Please enter start and end date ", Toast.LENGTH_SHORT).show()
                    }
                } else if (allBatches || batchList[optionCount - 1].isNotEmpty()) { //It means only batches are selected
                    Toast.makeText(this, "Please enter start and end date", Toast.LENGTH_SHORT).show()
                } else if (timingList[timingList.size - 1].start_time == null && timingList[timingList.size - 1].end_time == null) {
                    Toast.makeText(this, "Select atleast 1 batch", Toast.LENGTH_SHORT).show()
                } else {
                    storeSetting()
                }
            } else {
                // timingList is empty only after the all-batches button cleared it and no start
                // has been picked since.
                Toast.makeText(this, "Please enter start and end date", Toast.LENGTH_SHORT).show()
            }
        }


    }

    /**
     * Appends a new group only when the last group has a non-blank start utc, a non-blank end utc
     * and at least one batch, keeping batchList, timingList, optionCount and the adapter's rows in
     * step.
     */
    fun addOption() {
        if (timingList[optionCount - 1].start_time != null && timingList[optionCount - 1].end_time != null && !timingList[optionCount - 1].start_time?.utc.isNullOrBlank() && !timingList[optionCount - 1].end_time?.utc.isNullOrBlank()) {
            if (batchList[optionCount - 1].isNotEmpty()) {

                batchList.add(ArrayList())
                timingList.add(Timing())
                optionCount++

                adapterQuizBatchTiming!!.addNewItems()
            } else {
                Toast.makeText(this, "Select atleast 1 batch", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(this, "Start and end time are mandatory", Toast.LENGTH_SHORT).show()
        }

    }

    @SuppressLint("SuspiciousIndentation")
    fun storeSetting() {
        val storeSettingReq = ReqUpdateQuizTiming()
        storeSettingReq.action = "update_batch_timings"
        storeSettingReq.id = quizId
        val batchTimingRequest = ArrayList<BatchTimingsItem>()
        // Example: with organization batches A, B and C, the request holds one item with ids [A,
        // B, C] and the times from timingList[0].
        if (allBatches) { //All batches scenariop
            val batchTimingItem = BatchTimingsItem()
            //Send ids of all original batches
            val listOfBatchId = ArrayList<String>()
            for (i in originalBatches.indices) {
                // A batch without an _id makes !! throw here, so no request is sent.
                val id = originalBatches[i]._id!!
                listOfBatchId.add(id)
            }
            batchTimingItem.batchIds = listOfBatchId
            batchTimingItem.startTime = timingList[0]?.start_time?.utc
            batchTimingItem.endTime = timingList[0]?.end_time?.utc

            batchTimingRequest.add(batchTimingItem)

            storeSettingReq.batchTimings = batchTimingRequest
        } else {
            //Send ids of selected batches and timings (uptil specific bach)
            for (i in batchList.indices) {
                // One BatchTimingsItem per group, in order. For groups [A, B] and [C], the first
                // item gets ids [A, B] with timingList[0]'s times and the second gets [C] with
                // timingList[1]'s.
                val batchTimingItem = BatchTimingsItem()
                val listOfBatchId = ArrayList<String>()

                for (j in batchList[i].indices) {
                    val id = batchList[i][j]._id!!
                    listOfBatchId.add(id)

                }
                batchTimingItem.startTime = timingList[i]?.start_time?.utc
                batchTimingItem.endTime = timingList[i]?.end_time?.utc

                batchTimingItem.batchIds = listOfBatchId
                batchTimingRequest.add(batchTimingItem)


            }

            storeSettingReq.batchTimings = batchTimingRequest



        }

        // Analytics event: batchesCount is the number of timing items, which is 1 in all-batches
        // mode and the group count otherwise.
        var mapProperties = HashMap<String,String>()
        mapProperties.put("quiz_id",quizId.toString())
        if(storeSettingReq.batchTimings!=null){
            mapProperties.put("batchesCount",storeSettingReq.batchTimings!!.size.toString())

        }
        utils.sendDataToSegment(mapProperties,"Quiz Assign Batch_Timing",this)
        // The result comes back through the respUpdateQuizTimingSuccess or quizError observers
        // registered in onCreate.
        quizViewModel!!.updateQuizTiming(storeSettingReq)


    }


    /**
     * Adds one empty group and its Timing, then attaches the adapter and redraws; both callers
     * clear batchList and timingList first, so afterwards each holds one entry.
     */
    fun setBatchRv() {
        batchList.add(ArrayList())
        timingList.add(Timing())
        val rvBatchTiming: RecyclerView = findViewById<RecyclerView>(ViewIds.rvBatchTiming)
        rvBatchTiming.layoutManager = LinearLayoutManager(this)
        rvBatchTiming.adapter = adapterQuizBatchTiming
        adapterQuizBatchTiming!!.refreshUi()

    }

    /**
     * Dialog ids are positions in the given list, not batch ids, so the ids returned in onSelected
     * index straight back into localList.
     */
    private fun getMultiSelectModelList(fullList: ArrayList<BatchesItem>): ArrayList<MultiSelectModel> {
        val multiSelectModelList = ArrayList<MultiSelectModel>()
        for ((index, item) in fullList.withIndex()) {
            multiSelectModelList.add(MultiSelectModel(index, item.name))
        }
        return multiSelectModelList
    }

    /**
     * Collects the positions whose isSelected is true; a null flag makes !! throw.
     */
    private fun getPreSelectedId(fullList: ArrayList<BatchesItem>): ArrayList<Int> {
        val selectedIds = ArrayList<Int>()
        for ((index, item) in fullList.withIndex()) {
            if (item.isSelected!!) selectedIds.add(index)
        }
        return selectedIds
    }

    private fun showMultiSelectDialog(
        position: Int,
        localList: ArrayList<BatchesItem>
    ) {
        val multiSelectModelList = getMultiSelectModelList(localList)
        MultiSelectDialog()
            .title("Select Batches")
            .titleSize(20f)
            .positiveText("Done")
            .negativeText("Cancel")
            .setMinSelectionLimit(1)
            .preSelectIDsList(getPreSelectedId(localList))
            .multiSelectList(multiSelectModelList)
            .onSubmit(object : MultiSelectDialog.SubmitCallbackListener {
                override fun onSelected(
                    selectedIds: ArrayList<Int>?,
                    selectedNames: ArrayList<String>?,
                    dataString: String?
                ) {
                    //Prepare Batch List
                    if (selectedIds != null) {
                        // Returns the group's current batches to the pool and empties the group,
                        // so the submitted ids alone decide what the group holds.
                        if (!batchList.isNullOrEmpty() && batchList.size > position) {
                            duplicateBatches.addAll(batchList[position])
                            batchList[position].clear()

                        }

                        // Example: group [A] and pool [B, C] give localList [A, B, C]. Submitting
                        // ids 0 and 2 first makes the pool [B, C, A] with an empty group, then
                        // moves A and C across, leaving group [A, C] and pool [B].
                        for (i in localList.indices) {
                            if (selectedIds.contains(i)) {
                                localList[i].isSelected = true
                                duplicateBatches.remove(localList[i])
                                batchList[position].add(localList[i])
                            }
                        }


                        adapterQuizBatchTiming!!.showTags(position, batchList[position])
                    }

                }

                // Cancel leaves the group and the pool as they were.
                override fun onCancel() {
                }
            })
            .show(this.supportFragmentManager, "TAG")
    }


    /**
     * Picks a start date and then a time for timingList[position]; the minimum date is the current
     * moment, so earlier days cannot be chosen.
     */
    private fun showDateTimeDialog_one(position: Int, startCalendar: Calendar) {

        val calendar = Calendar.getInstance()

        // The date callback opens the time picker, so the entry is written only after both are
        // chosen; cancelling either dialog leaves timingList unchanged.
        val dateSetListener =
            DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                calendar.set(Calendar.YEAR, year)
                calendar.set(Calendar.MONTH, month)
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)

                //To set calendar for pickdate
                startCalendar.set(Calendar.YEAR, year)
                startCalendar.set(Calendar.MONTH, month)
                startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)


                val timeSetListener =
                    TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
                        calendar.set(Calendar.MINUTE, minute)

                        // Only the utc format sets a locale. Display text uses the device zone, while
                        // utc is forced to UTC so the literal 'Z' is correct. Example: picking
                        // 10:00 on a device at UTC+5:30 gives display "…10:00" and utc
                        // "…T04:30:…Z". Seconds and milliseconds come from when the dialog was
                        // opened, since only date, hour and minute are set.
                        val sdf_output = SimpleDateFormat("dd-MM-yy HH:mm")
                        val output_format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                        output_format.timeZone = TimeZone.getTimeZone("UTC")


                        val timingMetaData_start_time = TimingMetaData()
                        timingMetaData_start_time.utc = output_format.format(calendar.time)
                        timingMetaData_start_time.displayTime = sdf_output.format(calendar.time)
                        // The Calendar is kept so that showDateTimeDialog_Two can use it for the
                        // end picker's minimum date.
                        timingMetaData_start_time.calendar = calendar


                        // A new Timing with an empty end replaces the entry, so picking a new
                        // start drops any end already chosen and the end must be picked again.
                        val timing = Timing()
                        timing.start_time = timingMetaData_start_time
                        timing.end_time = (TimingMetaData())

                        timingList[position] = timing



                        if (allBatches) {
                            //Normal and perform ui oper
                            val tvSettingsStartDate: MaterialTextView =
                                findViewById<MaterialTextView>(ViewIds.tvSettingsStartDate)
                            // In all-batches mode the header fields show the times; otherwise the
                            // adapter redraws the group's row.
                            tvSettingsStartDate.setText(timingList[position]?.start_time?.displayTime)
                            val tvSettingsEndDate: MaterialTextView =
                                findViewById<MaterialTextView>(ViewIds.tvSettingsEndDate)
                            tvSettingsEndDate.setText("")
                        } else {

                            adapterQuizBatchTiming!!.showStartTiming(timingList[position], position)
                        }


                    }

                // Opens at the current hour and minute; false asks for the 12-hour picker.
                TimePickerDialog(
                    this, timeSetListener,
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    false
                ).show()


            }



        val d = DatePickerDialog(
            this, dateSetListener,
            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )

        d.datePicker.minDate = System.currentTimeMillis()
        d.show()


    }

    /**
     * Picks the end for timingList[position]; callers check the start first, and the start's
     * stored Calendar must be non-null or startDate!! throws.
     */
    private fun showDateTimeDialog_Two(position: Int) {

        val startDate = timingList[position].start_time?.calendar
        val calendar = Calendar.getInstance()

        val dateSetListener =
            DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                calendar.set(Calendar.YEAR, year)
                calendar.set(Calendar.MONTH, month)
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)

                val timeSetListener =
                    TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
                        calendar.set(Calendar.MINUTE, minute)

                        val sdf_output = SimpleDateFormat("dd-MM-yy HH:mm")
                        val output_format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                        output_format.timeZone = TimeZone.getTimeZone("UTC")

                        // compareDates receives the start utc and the candidate end utc in the
                        // same format; when it returns false, only a toast is shown and the entry
                        // keeps its previous end.
                        val timingMetaData_end_time = TimingMetaData()
                        //Check end date is always grater than start date
                        if (!TimeUtility.compareDates(
                                timingList[position].start_time!!.utc!!,
                                output_format.format(calendar.time)
                            )
                        ) { //end date is lessthan or equal to startdare
                            Toast.makeText(
                                this,
                                "End time should be more than start time",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            timingMetaData_end_time.utc =
                                output_format.format(calendar.time)
                            timingMetaData_end_time.displayTime =
                                sdf_output.format(calendar.time)
                            timingMetaData_end_time.calendar = calendar


                            // Keeps the existing start metadata object and attaches the new end to
                            // it.
                            val timing = Timing()
                            timing.start_time = timingList[position].start_time
                            timing.end_time = timingMetaData_end_time

                            timingList[position] = timing

                            if (allBatches) {
                                //Normal and perform ui oper
                                val tvSettingsEndDate: MaterialTextView =
                                    findViewById<MaterialTextView>(ViewIds.tvSettingsEndDate)
                                tvSettingsEndDate.setText(timingList[position]?.end_time?.displayTime)
                            } else {
                                adapterQuizBatchTiming!!.showEndTiming(
                                    timingList[position],
                                    position
                                )
                            }

                        }
                    }

                // The time picker opens at the current time, not at the start's time.
                TimePickerDialog(
                    this, timeSetListener,
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    false
                ).show()


            }


        val d = DatePickerDialog(
            this, dateSetListener,
            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )

        // Days before the start's day are disabled; times on the same day are checked by
        // compareDates instead.
        d.datePicker.minDate = startDate!!.timeInMillis
        d.show()
    }
}
