/*
 * Shows a fee collection summary (a transaction list, a transaction count and a rounded rupee
 * total) for a period picked from a spinner, and can download a PDF fee report for that same
 * period. The spinner position is stored in `filter` and drives both the view-model fetches and
 * the report request; the custom option instead uses the `startDate`/`endDate` millisecond fields,
 * which `setDefaultDate` and the date-range picker fill. Results come back through view-model
 * LiveData observed in `onViewCreated`. The report call goes directly through Retrofit and hands
 * the returned URL to `DownloadUtils`.
 */
package com.talnenia.connect.admin.views.feestats.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.core.util.Pair
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.download.ReqCollectedFeeReport
import com.talnenia.connect.admin.model.download.RespCollectedFeeReport
import com.talnenia.connect.admin.model.fees.LatestTransactionsItem
import com.talnenia.connect.admin.utility.DownloadUtils
import com.talnenia.connect.admin.views.fees.adapter.FeeTransactionAdapter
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
import java.util.ArrayList
import java.util.Calendar

class  CollectedPaymentStatFragment  : Fragment() {
    /**
     * Spinner position 0 to 4, read by the initial fetch, the spinner listener and the download
     * button: 0 today, 1 this week, 2 this month, 3 this year, 4 custom range.
     */
    var filter = 0

    var no = 99999

    /**
     * Only `getReport` uses this service; list and total data go through `feeStatViewModel`
     * instead.
     */
    val userService: UserService = ApiUtils.getUserService()


    /**
     * Koin-injected; its `feeTransactionSuccess` and `totalRevenueSuccess` LiveData feed `setRv`
     * and the total text.
     */
    private val feeStatViewModel: AdminFeeStatViewModel by inject()
    private val utils: Utils by inject()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_confirmend_payment_stat, container, false)
    }

    /**
     * Blank arguments are left unset on the request, so a preset period sends only `dateRange` and
     * the custom case sends only `startDate` and `endDate`; the token and organisation id are read
     * from `Prefs` on each call.
     */
    fun getReport(
        dateRange: String,
        startDate: String,
        endDate: String,
    ) {
        val token = "Bearer ${Prefs.getString("token", " ")}"
        val req = ReqCollectedFeeReport()
        if (dateRange.isNotBlank()) req.dateRange = dateRange
        if (endDate.isNotBlank())req.endDate = endDate
        if (startDate.isNotBlank()) req.startDate = startDate
        req.orgId = Prefs.getString("my_organization", "")
        // The callback runs asynchronously and may arrive after the fragment has detached, so
        // `activity` and `context` are reached through `let`, which silently skips the download or
        // toast when they are null.
        userService.getFeeReport(token,req).enqueue(object :
            Callback<RespCollectedFeeReport>{
            override fun onResponse(call: Call<RespCollectedFeeReport>, response: Response<RespCollectedFeeReport>) {
                // Only status 200 starts a download; any other code, including other 2xx codes,
                // shows the error toast.
                if (response.code()==200){
                    val res = response.body()!!
                    val uri = arrayListOf<String>()
                    // When `pdfUrl` is null the list stays empty, but `downloadFiles` and the
                    // "Downloading" toast still run.
                    res.pdfUrl?.let { uri.add(it) }

                    activity?.let { DownloadUtils.downloadFiles(uri, "Fee Report", it) }
                    context?.let { Toast.makeText(it, "Downloading Report...", Toast.LENGTH_SHORT).show() }

                }else{
                    context?.let { Toast.makeText(it, "Error downloading report", Toast.LENGTH_SHORT).show() }

                }
            }

            override fun onFailure(call: Call<RespCollectedFeeReport>, t: Throwable) {
                context?.let { Toast.makeText(it, "Error downloading report", Toast.LENGTH_SHORT).show() }

            }
        })

    }
    /**
     * Epoch milliseconds for the custom range, where 0 means not yet chosen; the values persist
     * across spinner changes, so returning to Custom reuses the last range.
     */
    private var startDate: Long = 0
    private var endDate: Long = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs the fetch for whatever `filter` holds when the view is created, before the spinner
        // listener exists; the same index-to-period mapping is repeated in the listener and the
        // download button.
        when (filter) {
            0 -> {
                feeStatViewModel.fetchFeeTransactions("today")
                feeStatViewModel.fetchTotalFeeRevenue("today")
                requireView().findViewById<TextInputLayout>(ViewIds.tilBgDate).isVisible = false
            }
            1 -> {
                feeStatViewModel.fetchFeeTransactions("thisWeek")
                feeStatViewModel.fetchTotalFeeRevenue("thisWeek")
                requireView().findViewById<TextInputLayout>(ViewIds.tilBgDate).isVisible = false

            }
            2 -> {
                feeStatViewModel.fetchFeeTransactions("thisMonth")
                feeStatViewModel.fetchTotalFeeRevenue("thisMonth")
                requireView().findViewById<TextInputLayout>(ViewIds.tilBgDate).isVisible = false

            }
            3 -> {

                feeStatViewModel.fetchFeeTransactions("thisYear")
                feeStatViewModel.fetchTotalFeeRevenue("thisYear")
                requireView().findViewById<TextInputLayout>(ViewIds.tilBgDate).isVisible = false

            }
            4 -> {
                requireView().findViewById<TextInputLayout>(ViewIds.tilBgDate).isVisible = true
                setDefaultDate()
            }
        }
        setupDatePicker()

// Observe success
        feeStatViewModel.feeTransactionSuccess.observe(viewLifecycleOwner) {
            // Observing with `viewLifecycleOwner` stops updates once the view is destroyed; every
            // emission rebuilds the list through `setRv`.
            setRv(transactions = it.latestTransactions)
        }
        feeStatViewModel.totalRevenueSuccess.observe(viewLifecycleOwner) {
            // The rounded value is cut at the first dot before rupee formatting, e.g. a string of
            // "1250.75" becomes "1250", so the total is always shown without decimals.
            var totalRevenue = TextUtils.currencyRoundOffDecimal(it.totalRevenue ?: 0.0).toString()
            if (totalRevenue.contains('.')) totalRevenue = totalRevenue.substring(0, totalRevenue.indexOf('.'))
            requireView().findViewById<TextView>(ViewIds.tvTotalCollectedRevenue).text = "₹ ${utils.rupeeFormat(totalRevenue)}"
        }

        // Label order must match the `filter` indexes used in every `when` block; for example
        // position 2, "This month", maps to the "thisMonth" key.
        val type = ArrayList<String>()
        type.add("Today")
        type.add("This week")
        type.add("This month")
        type.add("This year")
        type.add("Custom")

        // Builds the report for the current `filter`; the custom case formats the stored
        // millisecond fields as yyyy-MM-dd strings.
        requireView().findViewById<LinearLayout>(ViewIds.bt_download_statement_collected).setOnClickListener {
            when(filter){
                3->{
                    getReport("thisYear","","")
                }
                2->{
                    getReport("thisMonth","","")
                }
                1->{
                    getReport("thisWeek","","")

                }
                0->{
                    getReport("today","","")

                }
                4->{
                    getReport("",getDate_yyyy_MM_dd(startDate),getDate_yyyy_MM_dd(endDate))

                }
            }

        }
        // The adapter is attached only while a context exists; the listener below is set either
        // way.
        context?.let {context ->
            val arrayAdapter =
                ArrayAdapter(context, R.layout.admin_spinner_item, type)
            arrayAdapter.setDropDownViewResource(R.layout.admin_spinner_dropdown_item)
            requireView().findViewById<Spinner>(ViewIds.spTransactionFilter).adapter = arrayAdapter
        }
        requireView().findViewById<Spinner>(ViewIds.spTransactionFilter).onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                // `filter` is updated before fetching, so a later download-button press uses the
                // newly chosen period.
                filter = position
                when (filter) {
                    0 -> {
                        feeStatViewModel.fetchFeeTransactions("today")
                        feeStatViewModel.fetchTotalFeeRevenue("today")
                        requireView().findViewById<TextInputLayout>(ViewIds.tilBgDate).isVisible = false

                    }
                    1 -> {
                        feeStatViewModel.fetchFeeTransactions("thisWeek")
                        feeStatViewModel.fetchTotalFeeRevenue("thisWeek")
                        requireView().findViewById<TextInputLayout>(ViewIds.tilBgDate).isVisible = false

                    }
                    2 -> {
                        feeStatViewModel.fetchFeeTransactions("thisMonth")
                        feeStatViewModel.fetchTotalFeeRevenue("thisMonth")
                        requireView().findViewById<TextInputLayout>(ViewIds.tilBgDate).isVisible = false

                    }
                    3 -> {

                        feeStatViewModel.fetchFeeTransactions("thisYear")
                        feeStatViewModel.fetchTotalFeeRevenue("thisYear")
                        requireView().findViewById<TextInputLayout>(ViewIds.tilBgDate).isVisible = false

                    }
                    4 -> {
                        requireView().findViewById<TextInputLayout>(ViewIds.tilBgDate).isVisible = true

                        // Shows the stored range and refetches; defaults are filled in only when a
                        // bound is still 0.
                        setDefaultDate()
                    }
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {
            }

        }
    }


    /**
     * Toggles between the empty-state layout and the list, writes the count, then installs a fresh
     * layout manager and adapter on each call instead of updating the existing ones.
     */
    fun setRv(transactions: List<LatestTransactionsItem>?) {
        if (transactions!!.isEmpty()){
        requireView().findViewById<LinearLayout>(ViewIds.llNoCollectedItemError).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(ViewIds.rvFeeTransactions).visibility = View.GONE}
        else {
            requireView().findViewById<LinearLayout>(ViewIds.llNoCollectedItemError).visibility = View.GONE
            requireView().findViewById<RecyclerView>(ViewIds.rvFeeTransactions).visibility = View.VISIBLE

        }
        requireView().findViewById<TextView>(ViewIds.tvTotalTransactions).text = transactions.size.toString()
        requireView().findViewById<RecyclerView>(ViewIds.rvFeeTransactions).layoutManager = LinearLayoutManager(activity)
        // Without an attached context the adapter is null, which clears the list.
        val adapter = context?.let {
            FeeTransactionAdapter(it, transactions)
        }
        requireView().findViewById<RecyclerView>(ViewIds.rvFeeTransactions).adapter = adapter

    }



    fun setupDatePicker() {
        // The picker is built on each tap of the date field, so it always opens on the current
        // `startDate`/`endDate` selection.
        requireView().findViewById<TextInputEditText>(ViewIds.etCustomDate).setOnClickListener {
            val c = Calendar.getInstance()
            // Uses the same offset as `setDefaultDate`, so both paths produce identical default
            // bounds.
            val today = c.timeInMillis + 19800000
            if (endDate==0L) endDate = today
            if (startDate==0L){
                // Moves the calendar back 30 days from now to give the default start bound.
                c.add(Calendar.DAY_OF_WEEK, -30)

                startDate = c.timeInMillis + 19800000
            }

            // Limits the calendar so it ends at `today`, and uses `MyOnlyPastDatesValidator` with
            // the same bound to accept or reject individual days.
            val constraintsBuilderRange = CalendarConstraints.Builder()

                .setEnd(today)
                .setValidator(MyOnlyPastDatesValidator(today))


            val datePicker =
                MaterialDatePicker.Builder.dateRangePicker()
                    .setSelection(Pair(startDate,endDate))
                    .setCalendarConstraints(constraintsBuilderRange.build())
                    .build()
            // Casting `context` requires the host activity to be a `FragmentActivity`; the tag is
            // just the picker's `toString()`.
            datePicker.show(
                (context as FragmentActivity).supportFragmentManager,
                datePicker.toString(),
            )

            datePicker.addOnPositiveButtonClickListener {
                // A missing end of the selection becomes 0, the same value that marks an unset
                // bound.
                startDate = it.first ?: 0
                endDate = it.second ?: 0
                // A single-day pick shows one date; otherwise the label is "start - end", e.g. two
                // different days produce "A - B".
                if (startDate == endDate){
                    val dateString: String = getFormattedDate(startDate)
                    requireView().findViewById<TextInputEditText>(ViewIds.etCustomDate).setText(dateString)

                }else{
                    val dateString: String =
                        getFormattedDate(startDate) +
                                " - " + getFormattedDate(endDate)
                    requireView().findViewById<TextInputEditText>(ViewIds.etCustomDate).setText(dateString)

                }


                // Fetches the custom range; results arrive through the same observers as the
                // preset periods.
                feeStatViewModel.fetchCustomFeeTransactions(getDate_yyyy_MM_dd(startDate),getDate_yyyy_MM_dd(endDate))
                feeStatViewModel.fetchCustomTotalFeeRevenue(getDate_yyyy_MM_dd(startDate),getDate_yyyy_MM_dd(endDate))



            }
        }
    }

    /**
     * Unlike the picker's confirm handler, this always writes the "start - end" form, even when
     * both bounds fall on the same day.
     */
    fun setDefaultDate() {
        val c = Calendar.getInstance()
        val today = c.timeInMillis + 19800000
        if (endDate==0L) endDate = today
        if (startDate==0L){
            c.add(Calendar.DAY_OF_WEEK, -30)
            startDate = c.timeInMillis + 19800000
        }
        val dateString: String =
            getFormattedDate(startDate) +
                    " - " + getFormattedDate(endDate)
        requireView().findViewById<TextInputEditText>(ViewIds.etCustomDate).setText(dateString)
        feeStatViewModel.fetchCustomFeeTransactions(getDate_yyyy_MM_dd(startDate),getDate_yyyy_MM_dd(endDate))
        feeStatViewModel.fetchCustomTotalFeeRevenue(getDate_yyyy_MM_dd(startDate),getDate_yyyy_MM_dd(endDate))
    }

}
