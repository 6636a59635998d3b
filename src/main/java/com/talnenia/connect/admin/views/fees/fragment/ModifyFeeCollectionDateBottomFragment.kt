/*
 * Lets an admin move the payment date of one pending fee and choose a reminder offset of 1 to 31
 * days, then submits it through AdminFeeStatViewModel. The date picker fills myCalendar and the
 * date fields derived from it, and the spinner sets days. The extend button merges these with the
 * pendingItem fields into a ReqModifyFeesDate. A success result calls click(0) and closes; a
 * message result only toasts and closes.
 */
package com.talnenia.connect.admin.views.fees.fragment

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.chirm.connect.R
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.model.fees.PendingItem
import com.talnenia.connect.admin.model.fees.ReqModifyFeesDate
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.feestats.viewmodel.AdminFeeStatViewModel
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.utils.TimeUtility
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import org.koin.android.ext.android.inject

class ModifyFeeCollectionDateBottomFragment() : DialogFragment() {
    lateinit var ctx: Context
    lateinit var pendingItem: PendingItem
    lateinit var mListener: EventListeners

    constructor(
        ctx: Context,
        pendingItem: PendingItem,
        mListener: EventListeners
    ) : this() {
        this.ctx = ctx
        this.pendingItem = pendingItem
        this.mListener = mListener
    }

    private val feeStatViewModel: AdminFeeStatViewModel by inject()
    /**
     * Starts at the current date and time, and the picker replaces only year, month and day, so
     * the time of day stays from when the fragment was created.
     */
    private val myCalendar = Calendar.getInstance()
    /**
     * newDate (yyyy-MM-dd) is what gets sent, and startDate holds the UTC timestamp from
     * convertDate; both stay empty until a date is picked.
     */
    var startDate = ""
    var newDate = ""
    var reminderDate = ""
    /**
     * Reminder offset taken from the spinner, 1 to 31.
     */
    var days = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation through the no-argument constructor, none of ctx, pendingItem or mListener
        // are set, so the dialog closes.
        if (!::mListener.isInitialized) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_modify_fee_collection_date_bottom, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged; month index 2
        // prints as 03 in both formats.
        val date = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            myCalendar[Calendar.YEAR] = year
            myCalendar[Calendar.MONTH] = monthOfYear
            myCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth


            updateStartDate(requireView().findViewById(com.connect.talnenia.R.id.tvNewDate))
            val myFormat = "yyyy-MM-dd"
            val sdf = SimpleDateFormat(myFormat, Locale.US)
            newDate = sdf.format(myCalendar.time)
            startDate = convertDate()
        }

        // Both observers use the fragment as lifecycle owner; a success toasts the returned
        // message and tells the listener with code 0 before closing.
        feeStatViewModel.modifyFeesSuccess.observe(this) {
            Toast.makeText(ctx, it.message, Toast.LENGTH_SHORT).show()
            mListener.click(0)
            dismiss()
        }

        // Any message from the view model closes the dialog without notifying the listener.
        feeStatViewModel.messageLiveData.observe(this) {
            Toast.makeText(ctx, it, Toast.LENGTH_SHORT).show()
            dismiss()
        }
        requireView().findViewById<RegularTextView>(com.connect.talnenia.R.id.tvNewDate).setOnClickListener {
            // The picker opens on the date held in myCalendar, so reopening it starts from the
            // last pick.
            DatePickerDialog(
                ctx, date, myCalendar
                    .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        }

        requireView().findViewById<ImageView>(com.connect.talnenia.R.id.ivClose).setOnClickListener { dialog!!.dismiss() }

        requireView().findViewById<MaterialButton>(com.connect.talnenia.R.id.btExtend).setOnClickListener {
            // newDate stays blank until a date is picked, so nothing is sent before then.
            if (newDate.isNotBlank()) {
                reminderDate = TimeUtility.getDateFewDaysAgo(newDate, "yyyy-MM-dd", days)
                // All fields except the two dates are copied unchanged from pendingItem, with the
                // item's id as studentFeeId.
                val date = ReqModifyFeesDate()
                date.amount = pendingItem.amount
                date.description = pendingItem.description
                date.paymentDate = newDate
                date.reminderDate = reminderDate
                date.paymentType = pendingItem.paymentType
                date.status = pendingItem.status
                date.studentFeeId = pendingItem.id
                feeStatViewModel.modifyFees(date)
            } else {
                Toast.makeText(ctx, "Select a valid date", Toast.LENGTH_SHORT).show()
            }

        }

        val dataList = ArrayList<String?>()
        for (i in 1..31) {
            dataList.add(i.toString())
        }

        val daysAdapter: ArrayAdapter<String?> = ArrayAdapter(
            ctx,
            R.layout.admin_spinner_item, dataList
        )
        daysAdapter.setDropDownViewResource(R.layout.admin_spinner_dropdown_item)
        val spDays = requireView().findViewById<Spinner>(com.connect.talnenia.R.id.spDays)

        spDays.adapter = daysAdapter


        spDays.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {

                // Entries are the strings 1 to 31 in order, so position 4 holds "5" and sets days
                // to 5.
                days = position + 1
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
            }
        }



    }

    private fun updateStartDate(textView: RegularTextView) {
        val myFormat = "dd-MM-yyyy"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        textView.text = sdf.format(myCalendar.time)
    }

    private fun convertDate(): String {
        // ISO-8601 timestamp in UTC
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        // Converting the local time of myCalendar to UTC can move the date part one day away from
        // newDate when the offset crosses midnight.
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")

        return dateFormat.format(myCalendar.time)
    }


}
