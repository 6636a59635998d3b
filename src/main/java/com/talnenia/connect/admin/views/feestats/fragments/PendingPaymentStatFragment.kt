/*
 * Lists one batch's unpaid fee items, either pending payments or defaulters, with a total amount
 * and count, filtered by an optional date range. Data flows from onViewCreated into the batch
 * request, then the batch observer, then setupBatchSpinner. The spinner sets batchId and calls
 * makePendingFeeApiCall, whose two view-model requests come back through the LiveData observers
 * that fill the list and the totals. The fragment's methods share startDate and endDate (0 means
 * no range), batchId, showingPending, the cached respPendingFees and notify. Report downloads skip
 * the view model and go straight through Retrofit.
 */
package com.talnenia.connect.admin.views.feestats.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.button.MaterialButton
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.textfield.TextInputEditText
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.batch.RespBatchesInOrganisation
import com.talnenia.connect.admin.model.download.ReqCollectedFeeReport
import com.talnenia.connect.admin.model.download.RespCollectedFeeReport
import com.talnenia.connect.admin.model.fees.PendingItem
import com.talnenia.connect.admin.model.fees.ReqPendingFees
import com.talnenia.connect.admin.model.fees.ReqPendingFeesTotal
import com.talnenia.connect.admin.model.fees.RespPendingFees
import com.talnenia.connect.admin.utility.DownloadUtils
import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.fees.fragment.FilterDialog
import com.talnenia.connect.admin.views.fees.fragment.ModifyFeeCollectionDateBottomFragment
import com.talnenia.connect.admin.views.feestats.adapter.PaymentDataAdapter
import com.talnenia.connect.admin.views.feestats.viewmodel.AdminFeeStatViewModel
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.MyOnlyPastDatesValidator
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.getDate_yyyy_MM_dd
import com.talnenia.connect.utils.getFormattedDate
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Calendar

class PendingPaymentStatFragment : Fragment() {

    /**
     * Set to true before sending a notification and false before deleting an installment; the
     * feeActionSuccess observer reloads the list only while it is false, so a deletion refreshes
     * the data but a notification does not.
     */
    var notify: Boolean = false
    private val feeStatViewModel: AdminFeeStatViewModel by inject()
    /**
     * Epoch milliseconds picked in the range picker; 0 means no range chosen, and requests leave
     * dates out whenever startDate is 0.
     */
    private var startDate = 0L
    private var endDate = 0L
    private var batchNameList: ArrayList<String> = arrayListOf()
    /**
     * Empty until setupBatchSpinner picks a batch, then always the _id of the batch selected in
     * the spinner.
     */
    var batchId = ""
    var batchList = arrayListOf<RespBatchesInOrganisation.Batche>()
    /**
     * Selects which half of respPendingFees is shown and is passed on to the adapter and the
     * filter dialog.
     */
    var showingPending = true
    private val utils: Utils by inject()
    /**
     * Keeps the last response so switching between pending and defaulters redisplays data without
     * a new request.
     */
    var respPendingFees = RespPendingFees()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        // Inflate the layout for this fragment
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_payment_stat, container, false)

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The first pending-fee load depends on this request: it starts only after the batch
        // observer builds the spinner.
        feeStatViewModel.getAllBatches()
        setupDatePicker()


        feeStatViewModel.batchListLiveData.observe(viewLifecycleOwner) {
            // An empty batch list sets up no spinner, so no pending-fee request is ever made.
            if (it.isNotEmpty()) {
                val notDeletedEvent = arrayListOf<RespBatchesInOrganisation.Batche>()
                it.forEach { event ->
                    if (event.deletedAt == null) {
                        notDeletedEvent.add(event)

                    }
                }
                setupBatchSpinner(notDeletedEvent)

            }
        }

        // Caches the whole response but renders only the list chosen by showingPending at that
        // moment.
        feeStatViewModel.fetchPendingFeesSuccess.observe(viewLifecycleOwner) {it ->

            respPendingFees=it
            if (showingPending) {
                setRv(it.pending)
            } else {
                setRv(it.defaulters)
            }

        }

        requireView().findViewById<LinearLayout>(ViewIds.bt_download_statement)
            .setOnClickListener{
                // With no range picked, empty strings are passed, and getReport leaves those
                // fields unset in the request.
                if (startDate==0L)
                    getReport("","",batchId)
                else
                    getReport(startDate.getDate_yyyy_MM_dd(),endDate.getDate_yyyy_MM_dd(),batchId)

            }
        feeStatViewModel.getPendingFeeTotalSuccess.observe(viewLifecycleOwner){

          // The rounded value is turned into a string and cut at the first '.', so "1234.5"
          // becomes "1234"; a null total shows as 0.
          val amoutString =  TextUtils.roundOffDecimal(it.totalAmount?: 0.0).toString().let {
                if (it.contains('.')) it.substring(0, it.indexOf('.')) else it
            }
            requireView().findViewById<TextView>(ViewIds.tvTotalRevenue).text = "\u20B9 "+utils.rupeeFormat(amoutString)

            requireView().findViewById<TextView>(ViewIds.tvTransactionCount).text = (it.transactionCount?: 0).toString()
        }

        feeStatViewModel.feeActionSuccess.observe(viewLifecycleOwner){
            Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
            // Only a completed deletion (notify false) triggers a reload with the current range
            // and batch.
            if(!notify)
            makePendingFeeApiCall(startDate,endDate,batchId)

        }
        feeStatViewModel.messageLiveData.observe(viewLifecycleOwner){
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()

        }

        requireView().findViewById<MaterialButton>(ViewIds.btnFilter).setOnClickListener {
            // Handle the button click event here
            val dialog = FilterDialog(object : EventListeners {
                override fun click(pos: Int) {
                    // The dialog sends 2 from the Pending Payments card and 1 from the Defaulters
                    // card.
                    showingPending = pos == 2
                    // Redraws from the cached response, so the filter switch makes no network
                    // call.
                    if (showingPending) {
                        setRv(respPendingFees.pending)
                    } else {
                        setRv(respPendingFees.defaulters)
                    }
                }
            },showingPending)
            context?.let { it1 -> dialog.showDialog(it1) }
        }


    }
    fun setRv(items:List<PendingItem>?){
        // items must be non-null, because the !! throws otherwise; an empty list shows the
        // no-items panel instead of the list.
        if (items!!.isEmpty()){
            requireView().findViewById<LinearLayout>(ViewIds.llNoPendingItemError).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(ViewIds.rv_admin_payment_statFrag_data).visibility = View.GONE
        }
        else{

            requireView().findViewById<LinearLayout>(ViewIds.llNoPendingItemError).visibility = View.GONE
            requireView().findViewById<RecyclerView>(ViewIds.rv_admin_payment_statFrag_data).visibility = View.VISIBLE
        }
        // The layout manager and adapter are rebuilt on every call, which also resets the scroll
        // position.
        requireView().findViewById<RecyclerView>(ViewIds.rv_admin_payment_statFrag_data).layoutManager = LinearLayoutManager(activity)
        // If the fragment has no context, the adapter is set to null and the list shows nothing.
        requireView().findViewById<RecyclerView>(ViewIds.rv_admin_payment_statFrag_data).adapter =context?.let { it ->
            PaymentDataAdapter(
                it, items , showingPending,object : DualEventListeners {
                    override fun click(pos: Int, flag: Int) {
                        // The adapter reports flag 1 to notify, 2 to change the collection date
                        // and 3 to delete; pos indexes into the same items list given to the
                        // adapter.
                        when(flag){
                            1->{
                                notify=true
                               feeStatViewModel.sendStudentFeesNotification(items[pos].id!!)
                            }
                            2->{
                                // The bottom sheet's callback reloads the data with the range and
                                // batch current when it fires.
                                ModifyFeeCollectionDateBottomFragment(context!!,items[pos],object : EventListeners {
                                    override fun click(pos: Int) {
                                        makePendingFeeApiCall(startDate, endDate, batchId)
                                    }
                                }).show((context as FragmentActivity).supportFragmentManager,"Action Content")

                            }
                            3->{
                                notify=false
                                feeStatViewModel.deleteStudentInstallment(items[pos].id!!)
                            }
                        }
                    }

                })

        }

    }

    private fun setupBatchSpinner(data:List<RespBatchesInOrganisation.Batche>) {

        // List of strings for the spinner
        batchNameList.clear()
        // Both lists are refilled in the same order, so a spinner position is also an index into
        // batchList.
        batchList.clear()
        for (eachBatch in data) {
            // Every batch must have a non-null name, because the !! throws otherwise.
            batchNameList.add(eachBatch.name!!)
            batchList.add(eachBatch)

        }

        // Create an ArrayAdapter using the string array and a default spinner layout
        val adapter = ArrayAdapter(context!!, R.layout.admin_spinner_item, batchNameList)
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.admin_spinner_dropdown_item)
        // Apply the adapter to the spinner
        requireView().findViewById<Spinner>(ViewIds.spinner_fee_stat_batch).adapter = adapter

        // Defaults to the first batch so the initial load below has a batch to query.
        if (batchList.isNotEmpty())
            batchId = batchList[0]._id!!

        requireView().findViewById<Spinner>(ViewIds.spinner_fee_stat_batch).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {
                    Log.i("klcdn", "ivncs")
                    // Get the selected item from the spinner
                    val selectedItem = batchList[position]
                    // position maps directly into batchList because of the parallel fill above.
                    batchId = selectedItem._id!!
                    makePendingFeeApiCall(startDate, endDate, batchId)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }

        // Passes 0 for both dates, so this first load for the batch carries no date range.
        makePendingFeeApiCall(0,0,batchId)
    }

     /**
      * Created once per fragment instance and used only by getReport.
      */
     val userService: UserService = ApiUtils.getUserService()
    fun getReport(
        startDate:String,
        endDate:String,
        batchId: String
    ) {

        // If no token is stored, the header becomes "Bearer " followed by a single space.
        val token ="Bearer " +Prefs.getString("token", " ")
        val apiCall =
            userService.getPendingFeeReport(token,
                ReqCollectedFeeReport().apply {
                    // Only non-blank values overwrite the request's fields; blank arguments leave
                    // its defaults in place.
                    endDate.let {
                        if(it.isNotBlank())
                            this.endDate = it}
                    startDate.let {
                        if(it.isNotBlank())
                            this.startDate = it}
                    batchId.let {
                        if(it.isNotBlank())
                            this.batchId = it}
                    this.orgId = Prefs.getString("my_organization", "")
                })
        apiCall.enqueue(object : Callback<RespCollectedFeeReport> {
            override fun onResponse(
                call: Call<RespCollectedFeeReport>,
                response: Response<RespCollectedFeeReport>,
            ) {

                // Only status 200 counts as success; any other code, including other 2xx codes,
                // shows the error toast.
                if (response.code() == 200) {
                    val responseBody = response.body()!!

                    val listOfFiles = arrayListOf<String>()
                    // The list holds zero or one URL; with a null pdfUrl the download gets an
                    // empty list, but the "Downloading" toast still appears.
                    responseBody.pdfUrl?.let { pdfUrl -> listOfFiles.add(pdfUrl) }
                    activity?.let { DownloadUtils.downloadFiles(listOfFiles, "Fee Report", it) }
                    // context ?: return leaves the callback silently when the fragment is no
                    // longer attached.
                    Toast.makeText(
                        context ?: return, "Downloading Report...", Toast.LENGTH_SHORT
                    ).show()

                } else {
                    Toast.makeText(
                        context ?: return, "Error downloading report", Toast.LENGTH_SHORT
                    ).show()
                }
            }

            override fun onFailure(call: Call<RespCollectedFeeReport>, t: Throwable) {
                Toast.makeText(
                    context ?: return, "Error downloading report", Toast.LENGTH_SHORT
                ).show()

            }
        })
    }

    fun setupDatePicker() {
        requireView().findViewById<com.google.android.material.textfield.TextInputEditText>(ViewIds.etDateRangeAdminFeesStat)
            .setOnClickListener {

                // Create a calendar instance
                val calendar = Calendar.getInstance()

                // Get the current timestamp in milliseconds
                val currentTimestamp = calendar.timeInMillis

                // Fixed +05:30 offset in milliseconds
                val timezoneOffset = 19800000L

                // Now plus the fixed offset is used both as the default end date and as the latest
                // date the picker allows.
                val newTimestamp = currentTimestamp + timezoneOffset

                // Defaults are filled only while a date is still 0, so reopening the picker keeps
                // the previous selection.
                if (endDate == 0L) {
                    endDate = newTimestamp
                }

                if (startDate == 0L) {
                    // Steps the calendar back 30 days, so the default range covers the last 30
                    // days up to now.
                    calendar.add(Calendar.DAY_OF_WEEK, -30)
                    var newTimestamp2 = calendar.timeInMillis

                    newTimestamp2 += timezoneOffset

                    startDate = newTimestamp2
                }

                // setEnd and the validator both use the same offset timestamp, which keeps
                // selections from going past it.
                val constraintBuilder = CalendarConstraints.Builder()
                    .setEnd(newTimestamp)
                    .setValidator(MyOnlyPastDatesValidator(newTimestamp))

                val builder = MaterialDatePicker.Builder.dateRangePicker()
                    .setSelection(
                        androidx.core.util.Pair(
                            startDate,
                            endDate
                        )
                    )
                    .setCalendarConstraints(constraintBuilder.build())
                val picker = builder.build()
                // The listener is added after show, but it only runs when the user confirms, so
                // the order does not matter.
                picker.show((context as FragmentActivity).supportFragmentManager, picker.toString())

                picker.addOnPositiveButtonClickListener {
                    // A missing half of the selection becomes 0, and for startDate that later
                    // means no date filter at all.
                    startDate = it.first ?: 0L
                    endDate = it.second ?: 0L

                    // A one-day range shows a single date, not "d - d".
                    if (startDate == endDate) {
                        val date = startDate.getFormattedDate()
                        requireView().findViewById<TextInputEditText>(ViewIds.etDateRangeAdminFeesStat)
                            .setText(date)
                    } else {
                        val date = "${startDate.getFormattedDate()} - ${endDate.getFormattedDate()}"
                        requireView().findViewById<TextInputEditText>(ViewIds.etDateRangeAdminFeesStat)
                            .setText(date)
                    }
                    // A confirmed range reloads both the list and the totals for the current
                    // batch.
                    makePendingFeeApiCall(startDate, endDate, batchId)
                }
            }
    }

    /**
     * Sends two independent requests, one for the item list and one for the totals; each result
     * reaches its own observer in onViewCreated.
     */
    fun makePendingFeeApiCall(st: Long, end: Long, batch:String) {
        feeStatViewModel.getPendingStudentsFee(ReqPendingFees().apply {

            // Only st is checked; when it is set, end is formatted too, even if end is 0.
            if (st != 0L) {
                this.endDate = end.getDate_yyyy_MM_dd()
                this.startDate = st.getDate_yyyy_MM_dd()
            }
            this.batchId = batch
            this.orgId = Prefs.getString("my_organization", "")

        })


        feeStatViewModel.fetchTotalPendingFee(ReqPendingFeesTotal().apply {
            this.batchId = batch
            if (st != 0L) {
                this.endDate = end.getDate_yyyy_MM_dd()
                this.startDate = st.getDate_yyyy_MM_dd()
            }else {
                this.endDate = ""
                this.startDate = ""
            }
            this.orgId = Prefs.getString("my_organization", "")

        })
    }
}
