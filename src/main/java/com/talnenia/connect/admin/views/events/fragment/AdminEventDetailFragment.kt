/*
 * Bottom sheet that shows one event's title, local start and end times and description, plus the
 * faculty join link when there is one. It also lets the admin delete the event. The event and an
 * EventListeners come in through the second constructor and are kept only in fields, not in
 * arguments. EventsViewModel is injected by Koin. The delete runs through that view model, and the
 * listener learns of success from the LiveData returned by eventDeleteSuccess.
 */
package com.talnenia.connect.admin.views.events.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView


import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.talnenia.connect.admin.model.event.RespViewEvents
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.events.viewmodel.EventsViewModel
import com.talnenia.connect.utils.TimeUtility

import org.koin.android.ext.android.inject

class AdminEventDetailFragment() :
    RoundedBottomSheetDialogFragment() {
    lateinit var detail: RespViewEvents
    lateinit var mListener: EventListeners

    constructor(detail: RespViewEvents, mListener: EventListeners) : this() {
        this.detail = detail
        this.mListener = mListener
    }

    private val eventsViewModel by inject<EventsViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A sheet made through the empty constructor, as when the system rebuilds it, has neither
        // listener nor detail, so it closes itself instead of showing.
        if (!::mListener.isInitialized) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_admin_event_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().apply {

            findViewById<TextView>(ViewIds.tvEventName).text = detail.title
            findViewById<TextView>(ViewIds.tvEventDuration).text =
                "From ${TimeUtility.getLocalFromUTC(detail.scheduleStart!!)} To ${
                    TimeUtility.getLocalFromUTC(detail.scheduleEnd!!)
                }"
            findViewById<TextView>(ViewIds.tvEventDetail).text = detail.description

            // The link header and text keep the visibility the layout gives them unless forFaculty
            // is non-null and not blank; a null descriptionLink or an empty or spaces-only link
            // skips this block.
            if (detail.descriptionLink?.forFaculty?.isNotBlank() == true) {
                findViewById<TextView>(ViewIds.tvFacultyJoinUrlHeader).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.tvFacultyJoinUrl).visibility = View.VISIBLE

                findViewById<TextView>(ViewIds.tvFacultyJoinUrl).text = detail.descriptionLink!!.forFaculty

            }



            // The delete request is issued and the sheet closes; the listener is told with the
            // fixed value 1 once the server has deleted the event.
            findViewById<TextView>(ViewIds.tvEventDelete).setOnClickListener {
                // The observer is tied to the activity lifecycle, not the sheet, so it can still
                // fire after dismiss(). It is attached before deleteEvents, so it is already in
                // place when the result arrives.
                eventsViewModel.eventDeleteSuccess().observe(requireActivity()) { mListener.click(1) }
                eventsViewModel.deleteEvents(detail._id!!)
                dismiss()

            }

            findViewById<ImageView>(ViewIds.imgClose).setOnClickListener {
                dismiss()
            }
        }
    }

}
