/*
 * Lets an admin choose a Zoom license and a date, then fetches and lists that license's meeting
 * history through the shared view model. onResume requests all licenses. Their observer fills
 * emailList and the spinner. Picking a spinner item maps the chosen email back to a license `_id`
 * in zoomCredentialId. Search sends that id plus the date field's text, and the success observer
 * toggles the empty view and rebuilds the list. Both values are empty until a license is selected
 * and a date picked.
 */
package com.talnenia.connect.admin.views.golive.activity

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.talnenia.connect.admin.model.zoom.RespFetchLicense
import com.talnenia.connect.admin.model.zoom.RespZoomMeetingList
import com.talnenia.connect.admin.views.golive.adapter.ZoomMeetingHistoryAdapter
import com.talnenia.connect.admin.views.golive.viewmodel.AdminLiveClassViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import org.koin.android.ext.android.inject

class ZoomMeetingHistoryActivity : AppCompatActivity() {

    /**
     * Lazily injected through Koin; the same instance both starts the requests and exposes the
     * LiveData observed below.
     */
    private val adminLiveClassViewModel by inject<AdminLiveClassViewModel>()
    /**
     * Written by the date picker listener with the chosen day; the search reads the text field,
     * not this calendar.
     */
    private val startCalendar: Calendar = Calendar.getInstance()
    /**
     * Today's year, zero-based month and day, captured each time the dialog opens and passed to it
     * as the initial selection.
     */
    var yr = 0
    var mth = 0
    var day = 0

    var licenseAdapter: ArrayAdapter<String>? = null
    /**
     * Index i here matches index i in licenseList because both are rebuilt from the same response.
     */
    var emailList: ArrayList<String> = arrayListOf()
    var email = ""
    var licenseList: ArrayList<RespFetchLicense> = arrayListOf()
    /**
     * The `_id` of the license whose email is selected in the spinner; sent as the first argument
     * of each search.
     */
    var zoomCredentialId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zoom_meeting_history)

        findViewById<TextView>(com.connect.talnenia.R.id.tvAdminToolbarHeading).text = "Live Class Attendance"

        findViewById<LinearLayout>(com.connect.talnenia.R.id.btAdminToolbarBack).setOnClickListener(View.OnClickListener {
            super.onBackPressed()
        })

        findViewById<TextInputEditText>(com.connect.talnenia.R.id.etDateRangeMeetingHistory).setOnClickListener(View.OnClickListener {
            showDateTimeDialog_one(findViewById<TextInputEditText>(com.connect.talnenia.R.id.etDateRangeMeetingHistory))
        })

        findViewById<MaterialButton>(com.connect.talnenia.R.id.btSearch).setOnClickListener(View.OnClickListener {
            adminLiveClassViewModel.getZoomMeetingHistoryList(
                zoomCredentialId,
                findViewById<TextInputEditText>(com.connect.talnenia.R.id.etDateRangeMeetingHistory).text.toString()
            )
        })

        // An empty result shows llNoMeetings and still goes to setRv, so earlier rows are replaced
        // by an empty list.
        adminLiveClassViewModel.zoomMeetingHistoryListSuccess()
            .observe(this, Observer { it ->
                if (it.isEmpty()) findViewById<LinearLayout>(com.connect.talnenia.R.id.llNoMeetings).visibility = View.VISIBLE else
                    findViewById<LinearLayout>(com.connect.talnenia.R.id.llNoMeetings).visibility = View.GONE

                setRv(it)
            })

        adminLiveClassViewModel.zoomMeetingHistoryListError().observe(this, Observer {
            Toast.makeText(this, "Failed to fetch records", Toast.LENGTH_SHORT).show()
        })



        adminLiveClassViewModel.getAllZoomLicenseSuccess().observe(this, Observer {
            // Cleared first because onResume refetches on every resume, and appending would
            // duplicate entries.
            licenseList.clear()
            licenseList.addAll(it)
            // On an empty response, emailList and the spinner keep whatever they held before.
            if (licenseList.isEmpty()) {
                Toast.makeText(this, "No license available at the moment", Toast.LENGTH_SHORT)
                    .show()
            } else {
                emailList.clear()
                for (j in 0 until it.size) {
                    // Throws if any license has a null email.
                    emailList.add(it[j].email!!)
                }
                licenseAdapter =
                    ArrayAdapter(this, android.R.layout.simple_spinner_item, emailList)
                licenseAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                findViewById<Spinner>(com.connect.talnenia.R.id.spZoomLicense).adapter = licenseAdapter
            }
        })


        findViewById<Spinner>(com.connect.talnenia.R.id.spZoomLicense).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                email = emailList[position]
                // Case-sensitive match across all licenses; if two share an email, the later one's
                // id wins. Example: [a@x→id1, b@x→id2] with position 1 gives id2.
                for (j in licenseList.indices) {
                    if (licenseList[j].email
                            .equals(email, false)
                    ) {
                        zoomCredentialId = licenseList[j]._id!!
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

    }

    private fun showDateTimeDialog_one(dateTimeIn: TextInputEditText) { // dateTimeIn receives the picked date
        val calender = Calendar.getInstance()
        // The picker's month is zero-based like Calendar's, so month index 2 and day 5 end up as
        // "-03-05" in the formatted text.
        val datePickerDialog = DatePickerDialog.OnDateSetListener{ view, year, month, dayOfMonth ->
            calender[Calendar.YEAR] = year
            calender[Calendar.MONTH] = month
            calender[Calendar.DAY_OF_MONTH] = dayOfMonth

            startCalendar[Calendar.YEAR] = year
            startCalendar[Calendar.MONTH] = month
            startCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth

            // Produces the yyyy-MM-dd text that the search sends unchanged.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
            dateTimeIn.setText(simpleDateFormat.format(calender.time))
        }
        // A fresh calendar is used, so the dialog opens on today rather than on the last picked
        // date.
        yr = calender.get(Calendar.YEAR)
        mth = calender.get(Calendar.MONTH)
        day = calender.get(Calendar.DAY_OF_MONTH)
        DatePickerDialog(this, datePickerDialog, yr, mth, day).show()
    }



    /**
     * Installs a new layout manager and a new adapter on each call instead of updating the
     * existing adapter.
     */
    fun setRv(list: List<RespZoomMeetingList>) {
        findViewById<RecyclerView>(com.connect.talnenia.R.id.rvMeetingHistory).layoutManager = LinearLayoutManager(this)
        val adapter = ZoomMeetingHistoryAdapter(this, list)
        findViewById<RecyclerView>(com.connect.talnenia.R.id.rvMeetingHistory).adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // Runs on first start too (after onCreate has registered the observers), so the spinner is
        // filled each time the screen returns.
        adminLiveClassViewModel.getAllZoomLicense()
    }

}
